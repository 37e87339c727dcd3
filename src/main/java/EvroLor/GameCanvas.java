/*
 * Runs a falling-ball phone game on a full-screen canvas: a background thread sleeps 50 ms and
 * calls repaint, and paint both advances the current state and draws it, so game logic runs on the
 * paint path. The shared static GameState.state selects the screen (splash, ad screens, menu,
 * play, game over, high score, scroll back, about, help, paused), and touch and key handlers
 * mostly change that state, menuSelection, homePressed and steer. In play, updateGame lifts eight
 * gapped strips past the ball, applies speed-scaled gravity, handles clock pick-ups and moves to
 * game over when the ball leaves the screen. startNewGame allocates the ball, power-up and hazard
 * arrays and calls layoutWorld, and both must run before paint touches them. The best distance is
 * kept as decimal text in the record store "db1".
 */
package EvroLor;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable
{
    /**
     * Host MIDlet, used to ask the platform to open a link through platformRequest and to end the
     * application through notifyDestroyed.
     */
    private MIDlet midlet;
    /**
     * Record store "db1", opened in the constructor; it stays null if opening fails, and saveScore
     * and readBestScore then fall into their catch blocks.
     */
    private RecordStore recordStore = null;
    private Random random = new Random();
    /**
     * Set when play moves to state 14 or the canvas is hidden; while true, run stops both players
     * on every tick.
     */
    boolean paused = false;
    /**
     * Chooses which sound-button image paint shows; it is toggled together with muteFlag, which is
     * what actually gates the sounds.
     */
    private boolean muted = false;
    /**
     * Steering direction, only ever assigned 1 or -1: at 1 updateGame moves the ball toward
     * smaller x and advances animFrame, at -1 it moves toward larger x and rewinds animFrame. It
     * is not reset to zero, so the ball keeps drifting the last chosen way until a screen edge
     * stops it.
     */
    private float steer;
    /**
     * Frame counter that sets cadences: in play, distance and animFrame change every 2nd frame and
     * boostTimer every 5th; on the menu the ball frame advances every 3rd frame.
     */
    private int frameCount;
    /**
     * Index into bounceFrames taken modulo 4; when steering drives it below zero it jumps to 2000,
     * keeping the modulo non-negative.
     */
    private int animFrame;
    /**
     * Floor the menu ball bounces on; layoutWorld derives it from the real canvas height and the
     * menu background height.
     */
    private int groundY;
    /**
     * When 1, the next key press clears it and unpauses; a touch anywhere also unpauses but leaves
     * it at 1.
     */
    int wakePending = 0;
    /**
     * Value drawn on the high-score screen, reloaded from the record store on every paint in state
     * 3.
     */
    private int score;
    /**
     * Logical screen size used for layout and hit tests, set to 128 by 160 in the constructor;
     * background images are centred on the real getWidth and getHeight instead.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Counts down by scrollStep through scrollWorld; layoutScrollBack sets it to screenHeight and
     * state 4 ends when it drops below zero.
     */
    private int scrollOffset;
    private int startHover;
    private int scoreHover;
    private int helpHover;
    private int exitHover;
    /**
     * 1 while a press rests on the home button, making paint overlay its highlighted image;
     * pointerReleased clears it.
     */
    private int homePressed;
    private int pendingTicks;
    /**
     * Base y of each menu button; paint and both pointer handlers subtract the same fixed offsets
     * (45, 35, 25, 15 and 5 for start, score, help, about and exit), so a change to one offset
     * must be made in all three places.
     */
    private int startY;
    private int scoreY;
    private int helpY;
    private int moreY;
    private int exitY;
    /**
     * Top of the menu background, scrolled upward together with the buttons by scrollWorld.
     */
    private int backgroundY;
    /**
     * Set one and two screens down by layoutWorld, then lowered by scrollStep in state 4 and by
     * half the strip step in play.
     */
    private int hillScrollA;
    private int hillScrollB;
    /**
     * Score of the current run: updateGame adds one every second frame, so 200 frames of play give
     * 100.
     */
    private int distance = 0;
    /**
     * Last record parsed by readBestScore; it keeps its previous value when the store is empty or
     * a read fails.
     */
    private int bestScore = 0;
    /**
     * Speed factor: 2 normally, 4 after a kind 0 clock and 1 after a kind 1 clock. It multiplies
     * the steering step, is doubled into the strip step and is subtracted from the ball's vertical
     * velocity each frame as gravity.
     */
    private int speed = 2;
    /**
     * Boost length counted in steps of five frames: a pick-up sets it to 0 and updateGame adds one
     * every 5th frame, so speed returns to 2 after 250 frames. Starting at 50 means no boost at
     * first.
     */
    private int boostTimer = 50;
    /**
     * Highlighted menu entry: 1 start, 2 score, 3 help, 4 about, 5 exit, 0 none. Keys wrap it
     * between 1 and 5, and a touch release resets it.
     */
    private int menuSelection = 0;
    /**
     * Fixed 128 by 160 area that touch steering splits in half at x 64, independent of
     * screenWidth.
     */
    private int initialWidth;
    private int initialHeight;
    private Image background;
    private Image[] bounceFrames;
    private Image[] rollFrames;
    private Image stripImage;
    private Image scoreBox;
    private Image menuBackground;
    private Image scoreIcon;
    private Image[] pauseButtons;
    private Image[] startButtons;
    private Image[] scoreButtons;
    private Image[] moreButtons;
    private Image[] exitButtons;
    private Image[] homeButtons;
    private Image[] clockIcons;
    private Image[] speedButtons;
    private Image gameOverImage;
    private Image[] soundButtons;
    private Image fontStrip;
    private Image[] aboutButtons;
    private Image[] helpButtons;
    private Image helpScreen;
    private Image aboutScreen;
    /**
     * In play updateGame subtracts vy from y, so a negative vy moves the ball down the screen; on
     * the menu paint adds vy to y instead.
     */
    private Sprite ball;
    public static Player bounceSound;
    public static Player takingSound;
    private String scoreText;
    /**
     * Icon showing the picked clock's speed image: parked at -screenHeight, moved to mid-screen on
     * a pick-up and then flown off the top.
     */
    private Sprite powerUp;
    /**
     * Eight moving strips, each with a gap of hazardSpan between its left and right pieces; each
     * is re-placed below the previous strip in array order once it leaves the top.
     */
    private Hazard[] strips;
    /**
     * Five floating hazards laid out by layoutWorld and lifted during the scroll back.
     */
    private Hazard[] floaters;
    /**
     * Set by startNewGame and cleared on each menu or high-score paint; a touch exit on the menu
     * acts only while it is false.
     */
    private boolean gameReady;
    /**
     * Sound gate read by playBounceSound and the clock pick-up: 0 lets sounds play, 1 stops them.
     */
    private int muteFlag = 0;
    private boolean keyLatch = false;
    private Image skipButton;
    private Image introLogo;
    private Image splashImage;
    /**
     * Paints spent on the splash; paint explains how it climbs past 100.
     */
    private int splashTicks = 0;
    private MenuScene menuScene = new MenuScene();
	private Image downloadButton;
	private Image exitImage;
	private Image addImage;

    /**
     * Called by the platform when the canvas leaves the screen. Each player is stopped in its own
     * try so an error from one still lets the other stop, and a running game is moved to the
     * paused state 14 so it comes back paused.
     */
    protected final void hideNotify() 
    {  
    	System.out.println("---------------------inside hideNOtify------------------------");
    	try{
    	 takingSound.stop();
    	}catch (MediaException e) {
    		e.printStackTrace();
		}
    	try{
         bounceSound.stop();
    	}catch (MediaException e) {
    		e.printStackTrace();
		}
         if(GameState.state==1)
         {
         	paused=true;
         	GameState.state=14;
         }
    }
                
    /**
     * Asks the platform through the MIDlet to open a fixed link; any exception, including a
     * refused request, is swallowed.
     */
    private void openStore() 
    {
		try {
				midlet.platformRequest("http://store.ovi.com/content/390033");
			} catch (Exception e) {
			}
		
	}

	/**
	 * Loads an image from the root of the application's resources by prefixing "/"; it returns
	 * null rather than throwing when the resource cannot be loaded.
	 */
	private static Image loadImage(final String imgName) {
	        try {
	                return Image.createImage("/" + imgName);
	        } catch (Exception e) {
	                return null;
	        }
	}
	/**
	 * Draws with the top-left anchor so x and y name the image's top-left corner.
	 */
	private static void drawTopLeft(final Graphics g, final Image img, final int x,
	        final int y) {
	        g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
	}

	// states: 12 splash, 9/10 ad screens, 0 menu, 1 playing, 2 game over, 3 high score,
	// 4 scrolling back to the menu, 7 about, 8 help, 14 paused
	protected final void paint(final Graphics g) 
    {
    	menuScene.update();
        // Splash timing: splashTicks grows by one per paint up to 51, after which the white splash
        // branch adds one more per paint. From 52 it climbs 54, 56 and so on to 100, and the paint
        // that reaches 101 then 102 leaves the splash, so the second image shows for about 25
        // paints.
        if(GameState.state == 12)
        {
        	 g.setColor(0x000000);
             g.fillRect(0, 0,getWidth(), getHeight());
        	g.drawImage(introLogo,getWidth()/2,getHeight()/2, Graphics.VCENTER | Graphics.HCENTER);
        	splashTicks++;
        	if(splashTicks > 50)
        	{    
        	 g.setColor(0xffffff);
             g.fillRect(0, 0,getWidth(), getHeight());
        	 g.drawImage(splashImage,getWidth()/2,getHeight()/2, Graphics.VCENTER | Graphics.HCENTER);
        	 splashTicks++;
        	 if(splashTicks > 100)
         	{    
        		 // Only the second assignment survives, so the splash hands over to the menu;
        		 // startNewGame then rebuilds the ball and hazards, and its layoutWorld sets state
        		 // 0 again.
        		 GameState.state=9;
        		 GameState.state=0;
        		 startNewGame();
        	}
         	}
        }
        // Ad screens: the ad image is centred, the download button sits at the left and the
        // right-hand button is skip in state 9 or the exit image in state 10, both placed by the
        // skip image's size.
        if(GameState.state==9||GameState.state==10)
    	{
        	g.setColor(0x000000);
            g.fillRect(0, 0,screenWidth, screenHeight);
        	g.drawImage(addImage, screenWidth/2, screenHeight/2, Graphics.VCENTER | Graphics.HCENTER);
             drawTopLeft(g, downloadButton, 0, screenHeight / 2 + downloadButton.getHeight()+30);
             if(GameState.state==9)
             {
            	 drawTopLeft(g,skipButton,screenWidth-skipButton.getWidth(),screenHeight/2+skipButton.getHeight()+30);  
             }
             if(GameState.state==10)
             {
            	 drawTopLeft(g,exitImage,screenWidth-skipButton.getWidth(),screenHeight/2+skipButton.getHeight()+30);  
             }
    	}
        
    // The remaining screens share one pipeline: background, world update, menu buttons, strips,
    // ball, power-up, then the overlay for the state.
    if(GameState.state==14 || GameState.state==0 ||
    		GameState.state==1 || GameState.state==2 ||
    		GameState.state==3 || GameState.state==4 ||
    		GameState.state==5 || GameState.state==6 ||
    		GameState.state==7 || GameState.state==8)
    {
        	g.drawImage(background,getWidth()/2,getHeight()/2, Graphics.VCENTER | Graphics.HCENTER);
            
        // The world is advanced before drawing, so each frame shows positions after this tick;
        // updateGame may also switch to state 2 here, and the same paint then draws the game-over
        // overlay.
        if(GameState.state!=0&&GameState.state!=3)
        {   
            if(GameState.state==1)
            {                              
              updateGame();
            }
            else if(GameState.state==4)
            {
                // Scroll back: the ball is parked above the screen, strips and floaters still on
                // screen rise with the menu, and once scrollOffset, started at screenHeight by
                // layoutScrollBack, falls below zero after about screenHeight / scrollStep frames,
                // layoutWorld rebuilds the round and returns to the menu.
                this.ball.vy = 0;
                this.ball.y = -this.bounceFrames[0].getHeight();
                this.hillScrollA = this.hillScrollA - GameState.scrollStep;
                this.hillScrollB = this.hillScrollB - GameState.scrollStep;
                for(int i = 0; i < 8; ++i)
                {
                    if(strips[i].y < this.screenHeight)
                        strips[i].y = strips[i].y - GameState.scrollStep;
                }
                for(int i = 0; i < 5; ++i)
                {
                    if(floaters[i].y < this.screenHeight)
                        floaters[i].y = floaters[i].y - GameState.scrollStep;
                }
                this.scrollWorld();
                if(this.scrollOffset < 0)
                    this.layoutWorld();
            }
        }else if(GameState.state==0||GameState.state==3) 
        {
        	// Menu and high-score screens animate an idle ball: gravity adds one to vy each paint
        	// and vy is added to y, and when the ball passes groundY minus its frame width it is
        	// snapped onto the floor, given GameState.resetVelocity and the bounce sound plays.
        	if(GameState.state==0)
        	{
                keyLatch=true;
                keyLatch=false;
        	}
            frameCount++;
            gameReady = false;
            // The roll frame climbs to 3 every third paint and is held there until a landing
            // resets it to 0.
            if(ball.frame < 3 && frameCount % 3 == 0)
                ball.frame++;
            ball.bouncing = false;
            ball.y += ball.vy;
            ball.vy++;
            if(ball.y > (groundY - bounceFrames[0].getWidth()))
            {
                ball.frame = 0;
                ball.vy = GameState.resetVelocity;
                ball.y = groundY - bounceFrames[0].getWidth();
                playBounceSound();
            }
        }	  
            // The menu is drawn in every state of this block; during play scrollWorld keeps
            // lifting it, so it slides off the top and stays out of view.
            g.drawImage(menuBackground,0,backgroundY,Graphics.LEFT|Graphics.TOP);
            g.drawImage(startButtons[0],screenWidth/2-startButtons[0].getWidth()/2,startY-45,Graphics.LEFT|Graphics.TOP);
            g.drawImage(scoreButtons[0],screenWidth/2-scoreButtons[0].getWidth()/2,scoreY-35,Graphics.LEFT|Graphics.TOP);
            g.drawImage(helpButtons[0],screenWidth/2-helpButtons[0].getWidth()/2,helpY-25,Graphics.LEFT|Graphics.TOP);
            g.drawImage(exitButtons[0],screenWidth/2-exitButtons[0].getWidth()/2,exitY-5,Graphics.LEFT|Graphics.TOP);
            g.drawImage(aboutButtons[0],screenWidth/2-aboutButtons[0].getWidth()/2,moreY-15,Graphics.LEFT|Graphics.TOP);
            // The highlighted image is drawn over the normal one at the same spot, aligned by the
            // normal image's width.
            switch(menuSelection)
            {
                case 1:g.drawImage(startButtons[1],screenWidth/2-startButtons[0].getWidth()/2,startY-45,Graphics.LEFT|Graphics.TOP);
                   break;
                case 2:g.drawImage(scoreButtons[1],screenWidth/2-scoreButtons[0].getWidth()/2,scoreY-35,Graphics.LEFT|Graphics.TOP);	
                   break;
                case 3:g.drawImage(helpButtons[1],screenWidth/2-helpButtons[0].getWidth()/2,helpY-25,Graphics.LEFT|Graphics.TOP);	
                   break;
                case 4:g.drawImage(aboutButtons[1],screenWidth/2-aboutButtons[0].getWidth()/2,moreY-15,Graphics.LEFT|Graphics.TOP);
                   break;
                case 5:g.drawImage(exitButtons[1],screenWidth/2-exitButtons[0].getWidth()/2,exitY-5,Graphics.LEFT|Graphics.TOP);
                   break;
                default:
                   break;
            }
         // floaters are read but never drawn
         for (int i=0;i<5;i++)
         {
            if(floaters[i].triggered)
            {
            }
          } 
            
            	// Each strip on screen is drawn as a left piece ending at x and a right piece
            	// starting at x + hazardSpan, leaving a gap of twice the ball width. Kinds 0 and 1
            	// add a clock centred in that gap; kind 20 has no clock.
            	for (int i=0;i<8;i++)
            	{
            		 if(strips[i].y < screenHeight)
                     {
                     	g.drawImage(stripImage, strips[i].x - stripImage.getWidth(), strips[i].y, Graphics.LEFT | Graphics.TOP);
                     	g.drawImage(stripImage, strips[i].x + GameState.hazardSpan, strips[i].y, Graphics.LEFT | Graphics.TOP);
                         g.drawImage(stripImage, strips[i].x + GameState.hazardSpan, strips[i].y, Graphics.LEFT | Graphics.TOP);
                         if(strips[i].kind == 0 || strips[i].kind == 1)
                         g.drawImage(clockIcons[strips[i].kind], strips[i].x + ((GameState.hazardSpan - clockIcons[0].getWidth()) / 2), strips[i].y, Graphics.LEFT | Graphics.TOP);
                     }
            	}
            
            // Roll frames, indexed by ball.frame, are shown while the ball is not resting on a
            // strip; while it rests on one the bounce frames are indexed by animFrame, which
            // steering turns.
            if(!ball.bouncing)
            	g.drawImage(rollFrames[ball.frame % 4], ball.x, ball.y, Graphics.LEFT | Graphics.TOP);
            else
            	g.drawImage(bounceFrames[this.animFrame % 4], this.ball.x, this.ball.y, Graphics.LEFT | Graphics.TOP);
            	// Despite the indentation, this draw runs on every paint, not only in the else
            	// branch; the icon stays out of view while parked at -screenHeight.
            	g.drawImage(speedButtons[this.powerUp.frame % 2], this.powerUp.x, this.powerUp.y, Graphics.LEFT | Graphics.TOP);
            	
                // High-score overlay: background and menu background cover the scene, then the
                // stored best is drawn. Digits are fontStrip width / 10 wide and x is the centred
                // position of one digit minus half the text width; with a 100-pixel strip, width
                // 128 and "42": (128 - 10) / 2 - 2 * 100 / 20 + 5 = 54.
                if(GameState.state == 3)
                {
                	this.scoreText = ""+ readBestScore();
                	score =readBestScore();
                	g.drawImage(background,getWidth()/2,getHeight()/2, Graphics.VCENTER | Graphics.HCENTER);
                	g.drawImage(menuBackground,getWidth()/2,getHeight()/2, Graphics.VCENTER | Graphics.HCENTER);
                    g.drawImage(scoreBox,(screenWidth - scoreBox.getWidth()) / 2,screenHeight/2+(screenHeight/2 - scoreBox.getHeight()) / 2-60,Graphics.LEFT|Graphics.TOP);
                	drawScore(g,score,(screenWidth - fontStrip.getWidth() / 10) / 2 -
                    (this.scoreText.length() * fontStrip.getWidth() / 20) + 5,screenHeight/2+
                    (screenHeight/2 - fontStrip.getHeight()) / 2-15);
                }     
                // Game over: when the run beats the stored best, the store is cleared and the
                // distance appended as text. readBestScore returns the last record, which then
                // equals distance, so later paints in state 2 do not save it again.
                if(GameState.state == 2)
                {
                	 final String distanceText = ""+ distance;
                     {
                         if(distance > readBestScore())
                         {
                             resetRecordStore();
                             saveScore(distanceText);
                         }
                     }
                     // The digits are placed in a scoreBox-sized slot 34 pixels above the bottom,
                     // while gameOverImage takes the spot the scoreBox has on the high-score
                     // screen.
                     int y = screenHeight - scoreBox.getHeight() - 34;
                 	g.drawImage(background,getWidth()/2,getHeight()/2, Graphics.VCENTER | Graphics.HCENTER);
                    g.drawImage(menuBackground,getWidth()/2,getHeight()/2, Graphics.VCENTER | Graphics.HCENTER);
                	g.drawImage(gameOverImage,(screenWidth - scoreBox.getWidth()) / 2,screenHeight/2+(screenHeight/2 - scoreBox.getHeight()) / 2-60,Graphics.LEFT|Graphics.TOP);
                    drawScore(g,distance,(screenWidth - fontStrip.getWidth() / 10) / 2 -
                    (distanceText.length() * fontStrip.getWidth()/ 20) + 5,y+(scoreBox.getHeight() - fontStrip.getHeight()) / 2-5);
                }
                // The about and help screens each cover the scene with one full image centred on
                // the canvas.
                if(GameState.state==7)
                {
                	g.drawImage(background,getWidth()/2,getHeight()/2, Graphics.VCENTER | Graphics.HCENTER);
                	g.drawImage(aboutScreen,getWidth()/2,getHeight()/2, Graphics.VCENTER | Graphics.HCENTER);
                }
                if(GameState.state==8)
                {
                	g.drawImage(background,getWidth()/2,getHeight()/2, Graphics.VCENTER | Graphics.HCENTER);
                	g.drawImage(helpScreen,getWidth()/2,getHeight()/2, Graphics.VCENTER | Graphics.HCENTER);
                }
                // The home button appears in states 14, 3, 1, 2, 7 and 8; homePressed then swaps
                // in its highlighted image.
                if(GameState.state==14||GameState.state==3||
                		GameState.state==1 || GameState.state==2||
                		GameState.state==7||GameState.state==8)
                {	
                	
                	g.drawImage(homeButtons[0],screenWidth-homeButtons[0].getWidth(),screenHeight-homeButtons[0].getHeight(),Graphics.LEFT|Graphics.TOP); 
                }
                switch(homePressed)
                {
                case 1: g.drawImage(homeButtons[1],screenWidth-homeButtons[0].getWidth(),screenHeight-homeButtons[0].getHeight(),Graphics.LEFT|Graphics.TOP);
                     break;
                default:
                     break;
                }
                // In play and pause the HUD shows distance beside the score icon; the pause button
                // draws the play image first and overlays the pause image while running, so a
                // paused game shows the play image.
                if(GameState.state==14||GameState.state==1)
                {
            g.drawImage(scoreIcon,0,0,Graphics.LEFT|Graphics.TOP);
            this.drawScore(g,distance, scoreIcon.getWidth() + 8,10);
            g.drawImage(pauseButtons[0],0,screenHeight-pauseButtons[0].getHeight(),Graphics.LEFT|Graphics.TOP);
            if(!paused)
                g.drawImage(pauseButtons[1],0,screenHeight-pauseButtons[1].getHeight(),Graphics.LEFT|Graphics.TOP);
             else
                g.drawImage(pauseButtons[0],0,screenHeight-pauseButtons[0].getHeight(),Graphics.LEFT|Graphics.TOP);       
                }
            // The sound toggle sits top-right on the menu, in play, pause and game over, showing
            // the second image while muted.
            if(GameState.state==14||GameState.state==2||
            		GameState.state==1 ||GameState.state==0 )
            {
                if(!muted)
                    g.drawImage(soundButtons[0],screenWidth-soundButtons[0].getWidth(),0,Graphics.LEFT|Graphics.TOP);
                else
                    g.drawImage(soundButtons[1],screenWidth-soundButtons[0].getWidth(),0,Graphics.LEFT|Graphics.TOP);
            }
        }
    }
    /**
     * Deletes the whole "db1" store, but only when the suite owns at least one store, since
     * listRecordStores returns null when it owns none; any exception is ignored.
     */
    private static void resetRecordStore() {
        if(RecordStore.listRecordStores() != null) {
            try {
                RecordStore.deleteRecordStore("db1");
            } catch(Exception e) {}
        }
    }
    
    /**
     * Appends the score's text bytes as a new record in the store opened by the constructor;
     * errors, including a null store, are ignored.
     */
    private void saveScore(String text) {
        byte[] data = text.getBytes();
        try {
            recordStore.addRecord(data, 0, data.length);
        } catch(Exception e) {}
    }

    /**
     * Walks record IDs 1 through getNumRecords, widening the buffer when a record exceeds its
     * size, and parses each as an integer; the last record read wins, not the largest. Any
     * exception, such as a gap in the IDs or non-numeric text, ends the walk and keeps the value
     * parsed so far.
     */
    private int readBestScore()
    {try
    {
        byte[] data = new byte[5];
            for(int i=1; i<= recordStore.getNumRecords(); i++) {
                if(recordStore.getRecordSize(i)>data.length) {
                    data = new byte[recordStore.getRecordSize(i)];
                }
                int length = recordStore.getRecord(i, data, 0);
                bestScore =  Integer.parseInt(new String(data, 0,length));
            }
        }catch(Exception e) {
        }
        return bestScore;
    }
    
	/**
	 * Sets a larger steering step for wide screens (3 above 300 pixels, 4 above 400), creates the
	 * ball, power-up, eight strips and five floaters, and calls layoutWorld, which needs these
	 * objects and ends in state 0.
	 */
	private void startNewGame() 
    {
            if(screenWidth > 300) 
            GameState.steerStep= 3;
            if(screenWidth > 400)
            	GameState.steerStep = 4;
            groundY = screenHeight / 2;
            ball = new Sprite();
            powerUp=new Sprite();
            strips = new Hazard[8];
            scrollOffset = 0;
            int i = 0;
            int len = strips.length;
            for(; i < len; ++i)
                    strips[i] = new Hazard();
            floaters = new Hazard[5];
            i = 0;
            len = floaters.length;
            for(; i < len; ++i)
                    floaters[i] = new Hazard();
            gameReady = true;
            layoutWorld();
    }

	/**
	 * Opens the store, switches to full screen and fixes the logical size at 128 by 160 before
	 * loading assets. Images and both players load in one try block, so a failure leaves every
	 * later asset in that block null.
	 */
	public GameCanvas(final MIDlet midlet)
    { 
        this.midlet=midlet;
        try
        {
            recordStore = RecordStore.openRecordStore("db1", true);
        }catch (Exception e) {
        }
		setFullScreenMode(true);	
        screenWidth = 128;
        initialWidth = 128;
        screenHeight = 160;
        initialHeight = 160;
        
        
        try
        {
        	splashImage=Image.createImage("/splash.jpg");    
        	aboutButtons=new Image[2];
        	aboutButtons[0]=Image.createImage("/aboutus.png");
        	aboutButtons[1]=Image.createImage("/aboutusde.png");
        	
 
        	 helpButtons=new Image[2];
        	 helpButtons[0]=Image.createImage("/helpde.png");
        	 helpButtons[1]=Image.createImage("/helpse.png");
        	        	 
        	 aboutScreen=Image.createImage("/240_about.png");
        	 helpScreen=Image.createImage("/240_help.png");
        	 fontStrip = Image.createImage("/fontstrip.png");
             scoreIcon=Image.createImage("/dscore.png");
             background=Image.createImage("/bg.jpg");
             Image.createImage("/hill.png");
             menuBackground=Image.createImage("/bg_menu.jpg");    
             stripImage=Image.createImage("/strip.png");        
             bounceFrames=new Image[4];
             rollFrames=new Image[4];
             
             bounceFrames[0]=Image.createImage("/b1.png");
             bounceFrames[1]=Image.createImage("/b2.png");
             bounceFrames[2]=Image.createImage("/b3.png");
             bounceFrames[3]=Image.createImage("/b4.png");
             
             rollFrames[0] = Image.createImage("/a0.png");
             rollFrames[1] = Image.createImage("/a1.png");
             rollFrames[2] = Image.createImage("/a2.png");
             rollFrames[3] = Image.createImage("/a3.png");

             this.startButtons=new Image[2];
             this.startButtons[0]=Image.createImage("/startd.png");
             this.startButtons[1]=Image.createImage("/startse.png");

             this.scoreButtons=new Image[2];
             this.scoreButtons[0]=Image.createImage("/scored.png");
             this.scoreButtons[1]=Image.createImage("/scorese.png");

             this.moreButtons=new Image[2];
             this.moreButtons[0]=Image.createImage("/mored.png");
             this.moreButtons[1]=Image.createImage("/morese.png");
             
             this.exitButtons=new Image[2];
             this.exitButtons[0]=Image.createImage("/exitde.png");
             this.exitButtons[1]=Image.createImage("/exitse.png");

             this.homeButtons=new Image[2];
             this.homeButtons[0]=Image.createImage("/homed.png");
             this.homeButtons[1]=Image.createImage("/homese.png");

             this.soundButtons=new Image[2];
             this.soundButtons[0]=Image.createImage("/soundon.png");
             this.soundButtons[1]=Image.createImage("/soundoff.png");
             
             this.clockIcons=new Image[2];
             this.clockIcons[0]=Image.createImage("/greenclock.png");
             this.clockIcons[1]=Image.createImage("/redclock.png");
             
             this.speedButtons=new Image[2];
             this.speedButtons[0]=Image.createImage("/speedup.png");
             this.speedButtons[1]=Image.createImage("/speeddown.png");
             
             scoreBox = Image.createImage("/scorebox2.png");
             gameOverImage=Image.createImage("/gameover.png");
             this.pauseButtons=new Image[2];
             this.pauseButtons[0]=Image.createImage("/play.png");
             this.pauseButtons[1]=Image.createImage("/pouse.png");
             introLogo=Image.createImage("/gameneeti.jpg");
             Image.createImage("/add0.jpg");
             // The players are only created here; realize and prefetch run when a sound is played.
             bounceSound = Manager.createPlayer(this.getClass().getResourceAsStream("/bounce.mp3"), "audio/mpeg");
             takingSound = Manager.createPlayer(this.getClass().getResourceAsStream("/taking.mp3"), "audio/mpeg");
             Image.createImage("/menubox.png");
        }catch(Exception e){
        	System.out.println("_________________________________"+e);
        }
               
        // startNewGame needs the images above and ends through layoutWorld in state 0, so the
        // splash state 12 is set after it.
        startNewGame();
        GameState.state = 12;
        System.out.println("123135646");
        GameState.state = 12;
        menuScene.load();
        System.out.println("______"+readBestScore());
        // The ad screen images load separately through loadImage, so one that fails to load is
        // null without affecting the others.
        downloadButton=loadImage("download.png");
        skipButton=loadImage("skip.png");
        addImage=loadImage("add0.jpg");
        exitImage=loadImage("Exit.png");
    }

    /**
     * Resets a round: ground, ball and power-up positions, strip and floater layout, menu button
     * heights and the counters, then returns to the menu in state 0. hazardGap is half the logical
     * height, 80 at 160, and hazardSpan is twice the ball frame width.
     */
    private void layoutWorld()
    {
        int y;
        int i;
        y = this.screenHeight;
        GameState.hazardGap = this.screenHeight / 2;
        this.boostTimer = 50;
        // Uses the real canvas height, unlike the rest of this layout.
        this.groundY = (getHeight() / 2 + menuBackground.getHeight() / 2) - bounceFrames[2].getHeight() - 5;
        ball.place(this.screenWidth / 2,this.screenHeight / 3,0, false);
        powerUp.place((screenWidth - speedButtons[0].getWidth()) / 2, -this.screenHeight, 0, false);
        GameState.hazardSpan = this.bounceFrames[0].getWidth() << 1;
        this.hillScrollA = this.screenHeight;
        this.hillScrollB = this.hillScrollA + this.screenHeight;
        // Strips start just above the bottom and follow one hazardGap apart: with a 10-pixel strip
        // image at height 160, y is 155, 235, 315 and so on up to 715.
        y = (this.screenHeight - (this.stripImage.getHeight() / 2));
        i = 0;
        while(i < 8)
        {
            // The absolute value of a remainder gives 0 up to n - 1 for n = screenWidth -
            // hazardSpan, which must be positive or the remainder throws. A clock appears only
            // when x is a multiple of 15, and then kind 0 or 1 is picked at random; otherwise kind
            // is 20 and no clock is drawn.
            int x = Math.abs(random.nextInt() % (screenWidth - GameState.hazardSpan));
            int kind;
            if((x % 15) == 0)
            {
                kind = Math.abs(random.nextInt() % 2);
                kind = (kind == 0)?1:0;
            }else{ kind = 20;}
            strips[i].place(x,y, kind, false);
            y += GameState.hazardGap;
            i = i + 1;
        }
        y = this.screenHeight;
        i = 0;
        while(i < 5)
        {
            // Floaters are spaced 50 pixels plus a random extra below a third of the screen
            // height, starting one such step below the screen height.
            int gap = Math.abs(random.nextInt() % (this.screenHeight / 3));
            int x = Math.abs(random.nextInt() % (screenWidth - 50));
            // a value is drawn but not used: the triggered flag always stays false
            random.nextInt();
            floaters[i].place(x,y + 50 + gap,20, false);
            y += 50 + gap;
            i = i + 1;
        }
        // Buttons stack up from the bottom in units of the start button height h: exit H-h, about
        // H-2h, help H-3h, score H-4h, start H-5h. With h 20 and H 160, paint's offsets give tops
        // 135, 105, 75, 45 and 15, evenly 30 apart.
        int buttonHeight = this.startButtons[1].getHeight();
        this.startY = (this.screenHeight - buttonHeight - (buttonHeight << 2));
        this.scoreY = (this.screenHeight - buttonHeight - buttonHeight * 3);
        this.helpY = (this.screenHeight - buttonHeight - (buttonHeight << 1));
        this.exitY = (this.screenHeight - buttonHeight);
        this.moreY = (this.screenHeight - buttonHeight - buttonHeight);
        // Clearing distance and the scroll state here means every path back to the menu starts the
        // next run from zero.
        this.pendingTicks = 0;
        this.exitHover = 0;
        this.helpHover = 0;
        this.scoreHover = 0;
        this.startHover = 0;
        this.homePressed = 0;
        this.distance = 0;
        this.backgroundY = 0;
        this.scrollOffset = 0;
        this.frameCount = 0;
        GameState.state = 0;
    }
    /**
     * Prepares the animated return from game over: start, score and exit are placed a screen
     * lower, scrollOffset and backgroundY start at screenHeight, and state 4 lets paint scroll
     * everything up until layoutWorld takes over. The help and about positions keep their current
     * values.
     */
    private void layoutScrollBack()
    {
            int buttonHeight = this.startButtons[1].getHeight();
            this.startY = 2 * this.screenHeight - buttonHeight - buttonHeight * 3;
            this.scoreY = 2 * this.screenHeight - buttonHeight - (buttonHeight << 1);
            this.exitY = 2 * this.screenHeight - buttonHeight - buttonHeight;
            this.scrollOffset = this.backgroundY = this.screenHeight;
            this.exitHover = 0;
            this.helpHover = 0;
            this.scoreHover = 0;
            this.startHover = 0;
            this.homePressed = 0;
            GameState.state = 4;
    }
    /**
     * Draws a non-negative integer from a strip of ten equal digit cells; character c takes cell c
     * - '0'. With a 100-pixel strip the digit 7 comes from x 70, width 10, and each digit is
     * centred on x + i * 10.
     */
    private void drawScore(final Graphics g, int score, int x, int y)
    {
        if(score < 0)
            score = -score;
        String str = score + "";
        for(int i = 0; i < str.length(); ++i)
        {
            char c = str.charAt(i);
            g.drawRegion(fontStrip, (c - '0') * fontStrip.getWidth() / 10,0,fontStrip.getWidth() / 10,
                fontStrip.getHeight(), 0,x + i * fontStrip.getWidth() / 10,y,Graphics.VCENTER | Graphics.HCENTER);
        }
    }

	/**
	 * Handles presses: ad screen buttons act at once, while menu and home presses only set
	 * highlights that pointerReleased turns into actions. It also ends a pending wake, toggles
	 * sound and toggles play and pause from the pause button.
	 */
	public final void pointerPressed(final int _x, final int _y) 
    {
		if(GameState.state==9 || GameState.state==10)
    	{
			// On an ad screen a tap on the ad image or the download button opens the link; the
			// skip spot restarts through startNewGame in state 9 and exits in state 10.
			if(pointInRect(_x, _y,screenWidth/2-addImage.getWidth(), screenHeight/2-addImage.getHeight(),
					addImage.getWidth(),addImage.getHeight())) 
			{
				openStore();
			}
			if(pointInRect(_x,_y,0,screenHeight / 2+downloadButton.getHeight()+30,
					downloadButton.getWidth(),downloadButton.getHeight()))
        	{
        		openStore();
        	}
    		 if(pointInRect(_x,_y,screenWidth-skipButton.getWidth(),screenHeight/2+skipButton.getHeight()+30,
    				skipButton.getWidth(),skipButton.getHeight()))
    		 {
    			if(GameState.state==9)
             	{
    				startNewGame();
             	}
    			if(GameState.state==10)
    			{
    				this.midlet.notifyDestroyed();
    			}
    		 }
    	}
		if(GameState.state==1 || GameState.state==3 ||
				GameState.state==2 || GameState.state==7||
				GameState.state==8)
		{
            keyLatch=true;
		}else
   		 keyLatch=false;	
		
        // A press anywhere on the canvas unpauses a pending wake, though wakePending stays 1.
        if(this.pointInRect(_x,_y,0,0,getWidth(),getHeight()))
        {
        if(wakePending==1)
        {
            paused = false ;
            repaint();
        }
        }
        // Taps on the top-right sound icon flip muted and muteFlag together so the icon and the
        // audio gate agree.
        if(GameState.state==0||GameState.state==1||GameState.state==3||GameState.state==2)
        {
            if(pointInRect(_x,_y,screenWidth-soundButtons[0].getWidth()-5,0,soundButtons[0].getWidth(),soundButtons[0].getHeight()))
            {
                if(!muted)
                {
                    muted = true;
                    muteFlag=1;
                    repaint();

                }else
                {
                    muted =false;
                    muteFlag=0;
                    repaint();
                }
            }
        }
        if(GameState.state==1 || GameState.state==14)
        {
            // The hit height passed here is screenHeight minus the button height rather than the
            // button height itself. The hit area therefore runs down past the screen bottom.
            // Like the left soft key, the pause button switches between play (1) and pause (14).
            if(pointInRect(_x,_y,0,screenHeight-pauseButtons[0].getHeight(),pauseButtons[0].getWidth(),screenHeight-pauseButtons[0].getHeight()))
            {
                if(GameState.state==1)
                {
                    paused=true;
                    GameState.state=14;
                }
                else
                {
                    paused=false;
                    GameState.state=1;
                }
            }
          }
        // Per-state highlight: on the menu a hit sets menuSelection to that button's number, and
        // on the other listed screens a hit on the bottom-right home button sets homePressed.
        switch(GameState.state)
        {
            case 0:
            	
            if(GameState.state!=7 || GameState.state!=8)
            {
        	 if(pointInRect(_x,_y,screenWidth/2-startButtons[0].getWidth()/2,startY-45,startButtons[0].getWidth(),startButtons[0].getHeight()))
             {
                menuSelection=1;
             }else
                 startHover=0;
             if(pointInRect(_x,_y,screenWidth/2-scoreButtons[0].getWidth()/2,scoreY-35,scoreButtons[0].getWidth(),scoreButtons[0].getHeight()))
             {
                menuSelection=2;
             }else
                 scoreHover=0;
             if(pointInRect(_x,_y,screenWidth/2-exitButtons[0].getWidth()/2,exitY-5,exitButtons[0].getWidth(),exitButtons[0].getHeight()))
             {
                menuSelection=5;
             }else
                 exitHover=0;
             if(pointInRect(_x,_y,screenWidth/2-helpButtons[0].getWidth()/2,helpY-25,scoreButtons[0].getWidth(),scoreButtons[0].getHeight()))
             {
                menuSelection=3;
             }
             if(pointInRect(_x,_y,screenWidth/2-aboutButtons[0].getWidth()/2,moreY-15,moreButtons[0].getWidth(),moreButtons[0].getHeight()))
             {
                menuSelection=4;
             }
        	}
            break;     
            case 14:
            case 1:
            if(pointInRect(_x,_y,screenWidth-homeButtons[0].getWidth(),screenHeight-homeButtons[0].getHeight(),homeButtons[0].getWidth(),homeButtons[0].getHeight()))
            {
                homePressed=1;
            }
            else
                homePressed=0;
            break;
            case 2:
            if(pointInRect(_x,_y,screenWidth-homeButtons[0].getWidth(),screenHeight-homeButtons[0].getHeight(),homeButtons[0].getWidth(),homeButtons[0].getHeight()))
            {
                homePressed=1;
            }
            else
                homePressed=0;
            break;
            case 3:
            if(pointInRect(_x,_y,screenWidth-homeButtons[0].getWidth(),screenHeight-homeButtons[0].getHeight(),homeButtons[0].getWidth(),homeButtons[0].getHeight()))
            {
                 homePressed=1;
            }
            else
                 homePressed=0;
            break;
            case 7:
            if(pointInRect(_x,_y,screenWidth-homeButtons[0].getWidth(),screenHeight-homeButtons[0].getHeight(),homeButtons[0].getWidth(),homeButtons[0].getHeight()))
            {
                homePressed=1;
            }
            else
                homePressed=0;
            break;
            case 8:
            if(pointInRect(_x,_y,screenWidth-homeButtons[0].getWidth(),screenHeight-homeButtons[0].getHeight(),homeButtons[0].getWidth(),homeButtons[0].getHeight()))
            {
                homePressed=1;
            }
            else
                homePressed=0;
               break;
            default:
            break;
          }
     }	

	/**
	 * Handles releases: highlights are cleared first, then a release in play steers, a release on
	 * a menu button commits it and a release on home leaves the screen.
	 */
	public final void pointerReleased(final int _x, final int _y) 
	{
	    menuSelection=0;
	    homePressed=0;
	    if(GameState.state==1)
	    {	
	        // The split is at x 64 of the fixed 128 by 160 area, and pointInRect excludes edges,
	        // so a release exactly at x 0 or x 64 leaves steer unchanged.
	        if(pointInRect(_x,_y,0,0,initialWidth/2,initialHeight))
	        {
	            this.steer=1;
	        }
	        else if(pointInRect(_x,_y,initialWidth/2,0,initialWidth/2,initialHeight))
	        {
	            this.steer=-1;
	        }
	    }
	    switch(GameState.state)
	    {
	        case 0:
	        	
	        	
	        if(GameState.state!=7 && GameState.state!=8)
	        {
	        // The button tests are separate ifs run in turn, each able to change the state; only
	        // the exit test rechecks the state before acting.
	        if(pointInRect(_x,_y,screenWidth/2-startButtons[0].getWidth()/2,startY-45,startButtons[0].getWidth(),startButtons[0].getHeight()))
	         {
	            menuSelection=0;
	            
	            GameState.state=1;
	                       
	         }
	            // For an even width, screenWidth - screenWidth / 2 equals screenWidth / 2, so at
	            // 128 this hit area matches the drawn score button.
	            if(pointInRect(_x,_y,screenWidth-screenWidth/2-scoreButtons[0].getWidth()/2,scoreY-35,scoreButtons[0].getWidth(),scoreButtons[0].getHeight()))
	         {
	            menuSelection=0;
	            
	            GameState.state=3;
	            
	         }
	            
	         if(GameState.state!=7&&GameState.state!=8 && GameState.state!=3&& pointInRect(_x,_y,screenWidth/2-exitButtons[0].getWidth()/2,exitY-5,exitButtons[0].getWidth(),exitButtons[0].getHeight()))
	         {
	            menuSelection=0;
	            
	            // Exit acts only while gameReady is false; paint clears it on each menu frame, so
	            // after startNewGame at least one menu paint must pass before this exit works.
	            if(!gameReady) 
	            {
    			this.midlet.notifyDestroyed();
	            }
	         }	            
	          if(pointInRect(_x,_y,screenWidth/2-helpButtons[0].getWidth()/2,helpY-25,helpButtons[0].getWidth(),helpButtons[0].getHeight()))
	         { 
             menuSelection=0;
             GameState.state=8;
            }
	            if(pointInRect(_x,_y,screenWidth/2-aboutButtons[0].getWidth()/2,moreY-15,moreButtons[0].getWidth(),moreButtons[0].getHeight()))
	         { 
	            menuSelection=0;
	            GameState.state=7;
	         }
	        }
	              break;     
	        // cases 14, 1, 3 and 2 fall through and test the same home button again
	        case 14:
	        case 1:
	        if(pointInRect(_x,_y,screenWidth-homeButtons[0].getWidth(),screenHeight-homeButtons[0].getHeight(),
	        		homeButtons[0].getWidth(),homeButtons[0].getHeight()))
	            {
	                // Home from play or pause rebuilds the round, which returns to the menu, and
	                // unpauses.
	                homePressed=0;
	                menuSelection=1;
	                layoutWorld();
	                paused=false;
	                return;
	            }
	        case 3:
	        if(pointInRect(_x,_y,screenWidth-homeButtons[0].getWidth(),screenHeight-homeButtons[0].getHeight(),homeButtons[0].getWidth(),homeButtons[0].getHeight()))
	            {
	                homePressed=0;
	                menuSelection=1;
	                layoutWorld();
	                return;
	            }
	        case 2:
	        if(pointInRect(_x,_y,screenWidth-homeButtons[0].getWidth(),screenHeight-homeButtons[0].getHeight(),homeButtons[0].getWidth(),homeButtons[0].getHeight()))
	            {
	                homePressed=0;
	                menuSelection=1;
	                // From game over, home starts the scroll back instead of an immediate reset.
	                layoutScrollBack();
	                return;
	            }
	        case 7:
	        if(pointInRect(_x,_y,screenWidth-homeButtons[0].getWidth(),screenHeight-homeButtons[0].getHeight(),homeButtons[0].getWidth(),homeButtons[0].getHeight()))
	            {
	                homePressed=0;
	                menuSelection=1;
	                layoutWorld();
	                return;
	            }
	                break;
	        case 8:
	        if(pointInRect(_x,_y,screenWidth-homeButtons[0].getWidth(),screenHeight-homeButtons[0].getHeight(),homeButtons[0].getWidth(),homeButtons[0].getHeight()))
	            {
	                homePressed=0;
	                menuSelection=1;
	                // Home from help returns to the menu; this case then leaves through the break.
	                layoutWorld();
	            }                
                break;
	            default:
	               break;
	          }	   
     }
    
/**
 * Handles keys: any key first ends a pending wake; then the current state decides, followed by the
 * star sound toggle and the latch flip, which both test the state as it stands after the switch.
 */
public final void keyPressed(int keyCode) {
  int gameAction = getGameAction(keyCode);
  if (this.wakePending == 1) {
    this.wakePending = 0;
    this.paused = false;
    repaint();
  } 
  switch (GameState.state) {
    case 0:
     
      switch (gameAction) {
        // Menu navigation wraps: UP from 1 gives 5 and DOWN from 5 gives 1. From 0, DOWN gives 1
        // while UP gives -1, which highlights nothing.
        case UP:
          if (this.menuSelection == 1) {
            this.menuSelection = 5;
            break;
          } 
          this.menuSelection--;
          break;
        case DOWN:
          if (this.menuSelection == 5) {
            this.menuSelection = 1;
            break;
          } 
          this.menuSelection++;
          break;
        // Each branch resets menuSelection to 0, so at most one branch fires per FIRE.
        case FIRE:
          if (this.menuSelection == 1) {
            GameState.state = 1;            
            this.menuSelection = 0;
          } 
          if (this.menuSelection == 2) {
            GameState.state = 3;
            this.menuSelection = 0;
          } 
          if (this.menuSelection == 3) {
            this.menuSelection = 0;
            GameState.state = 8;
          } 
          if (this.menuSelection == 4) {
        	this.menuSelection = 0;
            GameState.state = 7;
          } 
          if (this.menuSelection == 5) {
            this.menuSelection = 0;
            this.midlet.notifyDestroyed();
          } 
          break;
      } 
      break;
    case 1:
      switch (gameAction) {
        // LEFT sets steer to 1, which updateGame turns into a move toward smaller x.
        case LEFT:
          this.steer = 1.0F;
          break;
        case RIGHT:
          this.steer = -1.0F;
          break;
      } 
      // Key code -7 rebuilds the round and returns to the menu; key code -6 pauses.
      if (keyCode == -7) {
        this.keyLatch = false;
        this.menuSelection = 1;
        layoutWorld();
        GameState.state = 0;
      } 
      if (keyCode == -6) {
        this.paused = true;
        GameState.state = 14;
      } 
      break;
    case 2:
      if (keyCode == -7) {
        this.menuSelection = 1;
        layoutScrollBack();
      } 
      break;
    case 3:
      if (keyCode == -7) {
        this.menuSelection = 1;
        layoutWorld();
        GameState.state = 0;
      } 
      break;
    case 7:
      if (keyCode == -7) {
        this.menuSelection = 1;
        layoutWorld();
        GameState.state = 0;
      } 
      break;
    case 8:
      if (keyCode == -7) {
        this.menuSelection = 1;
        layoutWorld();
        GameState.state = 0;
      } 
      break;
    
    // On the ad screens, key code -6 opens the link and -7 skips in state 9 or exits in state 10.
    case 9: 
    case 10: 
  	  if (keyCode == -6) openStore();
    	  if (keyCode == -7){
    	  if(GameState.state==9)
  	  {
  	startNewGame();
  	  }
    	  if(GameState.state==10)
	  {
    		  this.midlet.notifyDestroyed();
	  }
    	  }
      break;
    // In pause, key code -6 resumes play and -7 returns to the menu.
    case 14:
      if (keyCode == -6) {
        this.paused = false;
        GameState.state = 1;
      } 
      if (keyCode == -7) {
        this.menuSelection = 1;
        layoutWorld();
        GameState.state = 0;
      } 
      break;
  } 
  // Star toggles sound on the menu, in play, in pause and on game over.
  if (GameState.state == 1 || GameState.state == 0 || GameState.state == 2 || GameState.state == 14)
    if (keyCode == KEY_STAR)
      if (!this.muted) {
        this.muted = true;
        this.muteFlag = 1;
      } else {
        this.muted = false;
        this.muteFlag = 0;
      }    
  if (keyCode == -6 && (GameState.state == 3 || GameState.state == 7 || GameState.state == 8 || GameState.state == 2))
    if (!this.keyLatch) {
      this.keyLatch = true;
    } else {
      this.keyLatch = false;
    }  
  
}
    
     /**
      * One play step: end a boost when due, scroll the menu away, run the counters and steering,
      * move the power-up icon, then move, test and recycle each strip before applying ball physics
      * and checking for game over.
      */
     private void updateGame()
     {
          // boostTimer reaches 50 again 250 frames after a pick-up, which ends the boost here.
          if(boostTimer >= 50)
              speed = 2;
          // stripStep is 4 at normal speed, 8 boosted and 2 slowed.
          final int stripStep = speed << 1;
          this.scrollWorld();
          this.ball.bouncing = false;
          this.frameCount++; 
          if(frameCount % 2 == 0)
          {	  
           if(this.steer > 0.0F)
            animFrame++;
           else
            animFrame--;   
           if(this.animFrame < 0)
            this.animFrame = 2000;                                  
          }
          if(frameCount % 2 == 0)
              ++distance;
          if(frameCount % 5 == 0)
              ++boostTimer;
          // Steering moves steerStep * speed per frame; the left test only stops further moves
          // once x is 0 or less, so x can end up to one step below 0, while the right side is
          // clamped.
          if(ball.x > 0 && this.steer > 0.0F)
              ball.x -= GameState.steerStep * speed;
          if(ball.x < screenWidth - bounceFrames[0].getWidth() && this.steer < 0.0F)
              ball.x += GameState.steerStep * speed;
          if(ball.x > screenWidth - bounceFrames[0].getWidth())
              ball.x = screenWidth - bounceFrames[0].getWidth();
          // After a pick-up the icon waits 50 frames at mid-screen and then rises 15 per frame; at
          // height 160 it goes from 80 to -160 in 16 steps and stops there.
          if(powerUp.y > -screenHeight )
          {
              if(powerUp.counter > 50)
                  powerUp.y -= 15;
              else
                  powerUp.counter++;
          }
          int newY = 0;
          int i = 0;
          
          while(i < 8)
          {
              
              strips[i].y -= stripStep;
              int stripTop = strips[i].y - 1;
              int ballRadius  = bounceFrames[0].getWidth() / 2;
              // The pieces are offset outward by the radius and circleTouchesRect grows them by
              // the radius again, so the ball passes only when its centre lies strictly between x
              // and x + hazardSpan. With radius 8, hazardSpan 32 and strip x 40, centres 41 to 71
              // fall through and others land.
              int leftPieceX = strips[i].x - stripImage.getWidth() - ballRadius;
              int rightPieceX = strips[i].x + GameState.hazardSpan + ballRadius;
             	  // A clock in the gap is picked up when the ball touches it: kind 0 raises speed
             	  // to 4, kind 1 lowers it to 1, the icon appears, boostTimer restarts and kind
             	  // becomes 20 so the clock is taken once.
             	  if(circleTouchesRect(strips[i].x + ((GameState.hazardSpan - clockIcons[0].getWidth())/2), strips[i].y, clockIcons[0].getWidth(), clockIcons[0].getHeight(), ball.x + ballRadius, ball.y + ballRadius, ballRadius))
                      {
                     	  if(strips[i].kind!=20)
                          {
                                powerUp.frame = strips[i].kind;    
                                powerUp.y = screenHeight / 2;
                                powerUp.counter = 0;    
                                if(strips[i].kind == 0)
                                    speed = 4;
                                else
                                    speed = 1;
                                try{
                                    if(muteFlag==0)                         
                                    {
                                    	takingSound.realize();
                                    	takingSound.prefetch();                   	 
                                    	takingSound.start();
                                    }
                                    else
                                    {
                                        takingSound.stop();   
                                    }
                                }catch(Exception e){} 
                                boostTimer=0;
                                strips[i].kind=20;
                          }
                     	  }
              
             if(circleTouchesRect(leftPieceX, stripTop, stripImage.getWidth(), this.stripImage.getHeight(), this.ball.x + ballRadius, this.ball.y + ballRadius, ballRadius) || circleTouchesRect(rightPieceX, stripTop, this.stripImage.getWidth(), this.stripImage.getHeight(), this.ball.x + ballRadius, this.ball.y + ballRadius, ballRadius))
              {  
                  if(!strips[i].triggered)
                  {
                      this.ball.frame = 0;
                      strips[i].triggered = true;
                      // A first hit on a strip reverses the fall and keeps two thirds of it.
                      // Example: vy=-9 gives -(-18)/3 = 6. Later contacts with the same strip pin
                      // vy to stripStep, so the ball rides it instead of bouncing again.
                      this.ball.vy = -(ball.vy << 1) / 3;
                      this.playBounceSound();
                  }else{
                      this.ball.bouncing = true;
                      this.ball.vy = stripStep;
                  }
                  // Both on a first hit and while riding, the ball is set so its bottom sits on
                  // the strip's top.
                  this.ball.y = (strips[i].y - bounceFrames[0].getHeight());
              }
              // A strip counts as gone once its y is above minus the strip image width. It is
              // re-placed one hazardGap plus a random amount below a third of the screen under the
              // previous strip in array order, strip 0 following strip 7; at height 160 that is 80
              // to 132 pixels below. The previous strip may already have moved this frame.
              if(strips[i].y < -stripImage.getWidth())
              {             
                  int newX = Math.abs(random.nextInt() % (screenWidth - GameState.hazardSpan));
                  int kind;
                  if((newX % 15) == 0)
                  {
                      kind = Math.abs(random.nextInt() % 2);
                      kind = (kind == 0)?1:0;
                  }else{
                      kind = 20;
                  }
                  
                  if(i == 0)
                      newY = (strips[7].y + Math.abs(random.nextInt() % (screenHeight / 3)) + GameState.hazardGap);
                  else
                      newY = (strips[i - 1].y + Math.abs(random.nextInt() % (screenHeight / 3)) + GameState.hazardGap);
                  strips[i].place(newX,newY, kind,false);
              }
              ++i;
          }
          // Riding pins vy to stripStep. In free fall gravity subtracts speed from vy and y -= vy,
          // so at speed 2 from rest the ball drops 2, then 4, then 6 pixels per frame.
          if(ball.bouncing)
              this.ball.vy = stripStep;
          else{
              if(this.ball.frame < 3)
                  this.ball.frame++;
              // When the ball stops riding a strip, its vy of stripStep is cleared. Without this it
              // would carry that value into free fall.
              if(this.ball.vy == stripStep)
                  this.ball.vy = 0;
              this.ball.vy -= speed;      
              this.ball.y -= this.ball.vy ;
              
          }
          // The run ends when strips carry the ball above the top by its height or it falls past
          // the bottom; the icon is parked and state 2 is set.
          if(this.ball.y < -this.bounceFrames[0].getHeight() || this.ball.y > this.screenHeight)
          {
              this.powerUp.y = -this.screenHeight;
              this.keyLatch=true; 
              this.keyLatch=false;
              GameState.state=2;
          }
          this.hillScrollA -= stripStep / 2;
          this.hillScrollB -= stripStep / 2;
    }

    /**
     * Game loop: sleep 50 ms, then request a repaint, so game speed is tied to paint frequency.
     * While paused both players are stopped every tick but painting continues. Any exception
     * leaves the loop, after which this thread requests no more repaints.
     */
    public final void run() 
    {     
    	   try
           {
          // repaint the canvas continuously
          while(true) 
          {
             if(!paused)
               {
                Thread.sleep(50);
                this.repaint();
               }
             else
               {
               bounceSound.stop();
               takingSound.stop();
                Thread.sleep(50);
               this.repaint();
               }
          }
       }
      catch (Exception e)
        {
        }
    }
    /**
     * Lifts the menu background and all five button positions by scrollStep and counts down
     * scrollOffset; both play and the scroll back call it each frame.
     */
    private void scrollWorld()
    {
        this.backgroundY -= GameState.scrollStep;
        this.startY -= GameState.scrollStep;
        this.scoreY -= GameState.scrollStep;
        this.helpY -= GameState.scrollStep;
        this.exitY -= GameState.scrollStep;
        this.moreY -= GameState.scrollStep;
        this.scrollOffset -= GameState.scrollStep;
    }
    /**
     * Plays the bounce clip unless muted, in which case the player is stopped; realize and
     * prefetch return at once when already done, so calling them before every start is cheap.
     * Exceptions are ignored.
     */
    private void playBounceSound()
    {
    	try                                 
        {
            if(muteFlag!=0)
            {
                bounceSound.stop();
            	return;
            }

    	 	if (bounceSound==null)
                return; 								
    	  	bounceSound.realize();            			
			bounceSound.prefetch();                   	 
            bounceSound.start();						
        }
    	catch (Exception m)
    	{						}

    }
  
    /**
     * True only for points strictly inside the rectangle: with rx1 0 and rw 64, x values 1 to 63
     * pass while 0 and 64 do not.
     */
    private static boolean pointInRect(final int x0, final int y0, final int rx1, final int ry1,
        final int rw, final int rh)
    {
        if((x0 > rx1) && (x0 < (rx1 + rw)))
        {
            if((y0 > ry1) && (y0 < (ry1 + rh)))
                return true;
            else
                return false;
        }
        else
            return false;
    }
    
    // checks whether a circle at (circleX, circleY) with the given radius touches the given rectangle
    private static boolean circleTouchesRect(final int rectX, final int rectY, final int rectWidth,final int rectHeight, final int circleX, final int circleY, final int radius)
    {
        // True when the circle's centre lies within the rectangle grown by the radius on every
        // side, so corners count as hits too. Example: rectX=10, rectWidth=20 gives centre 20 and
        // half-width 10; with radius 6, any circleX from 4 to 36 passes the horizontal test.
        if(Math.abs(circleX - (rectX + rectWidth / 2)) <= rectWidth / 2 + radius
                && Math.abs(circleY - (rectY + rectHeight / 2)) <= rectHeight / 2 + radius)
            return true;
        else
            return false;
    }

}
