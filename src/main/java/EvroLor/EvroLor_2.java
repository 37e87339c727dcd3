/*
 * Runs the game as a MIDlet. The first startApp builds a GameCanvas, shows it and runs it on its
 * own thread. Later starts only set the canvas's wakePending flag, or end the app once gamestart
 * is true. pauseApp stops both sounds and moves GameState.state from 1 to 14, marking the canvas
 * paused.
 */
package EvroLor;

import javax.microedition.lcdui.Display;
import javax.microedition.media.MediaException;
import javax.microedition.midlet.MIDlet;

public class EvroLor_2 extends MIDlet {

    private GameCanvas gameCanvas;
    /**
     * Set after the first start attempt even if construction failed, so later startApp calls take
     * the resume branch.
     */
    private boolean gameCreated = false;
    public boolean gamestart = false;

    public void startApp() {

        // Once gamestart is true, any further startApp call ends the MIDlet instead of resuming.
        if (gamestart) {
            notifyDestroyed();
            return;
        }

        if (!gameCreated) {
            try {
                gameCanvas = null;
                try{
                    gameCanvas = new GameCanvas(this);
                }catch(Exception e){
                    e.printStackTrace();
                }
                Display.getDisplay(this).setCurrent(gameCanvas);
                Thread gameThread = new Thread(gameCanvas);
                gameThread.start();
            } catch (Exception e) {
            }
            gameCreated = true;
        } else {
            // Resume path: the canvas and its thread already exist, so the canvas is only flagged.
            gameCanvas.wakePending = 1;
        }
        
    }

    public void pauseApp() {
            try {
                // Each stop has its own try, so a MediaException from one sound still lets the
                // other stop and the state change run.
                gameCanvas.takingSound.stop();
            } catch (MediaException e) {
                e.printStackTrace();
            }
            try {
                gameCanvas.bounceSound.stop();
            } catch (MediaException e) {
                e.printStackTrace();
            }
            // Only state 1 moves to 14; any other state is left unchanged on pause.
            if (GameState.state == 1) {
                GameState.state = 14;
                gameCanvas.paused = true;
            }
    }

    public void destroyApp(boolean unconditional) {
    }


    public void inneractiveOnReceiveAd() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void inneractiveOnFailedToReceiveAd() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void inneractiveOnClickAd() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void inneractiveOnSkipAd() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void inneractiveOnReceiveDefaultAd() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
