/*
 * Drives the game's MIDlet inside MicroEmulator's headless host and checks screens, input,
 * scoring, storage, sound and hazards through the canvas's own paint and key or pointer handlers.
 * The MIDlet and canvas are static, so one started MIDlet serves every test until the exit test
 * clears the canvas and the next setup starts a fresh one. Each test's setup returns to the menu
 * (state 0) by pressing -7 and painting frames until the state-4 scroll ends. Private canvas
 * fields are read and written by reflection, while GameState.state is static and shared with the
 * game, so tests may force it directly.
 */
package EvroLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * What the game does, run in MicroEmulator's headless host. Apart from the start test, the canvas
 * is hidden so that its thread paints nothing, and each frame is one call of its own paint.
 */
public class GameCanvasTest {

    // Centres of the buttons in the 128x160 layout with the placeholder images.
    private static final int CENTRE_X = 64;
    private static final int START_Y = 43, SCORE_Y = 69, HELP_Y = 95, ABOUT_Y = 121;
    /**
     * Home and Pause sit at opposite ends of the bottom row and share one y.
     */
    private static final int HOME_X = 118, PAUSE_X = 10, BOTTOM_BUTTON_Y = 150;
    private static final int SOUND_X = 110, SOUND_Y = 10;

    /**
     * Null canvas is the signal for the next setup to start the MIDlet again.
     */
    private static MIDlet midlet;
    private static GameCanvas canvas;
    /**
     * Recreated at the canvas size before each test; pixel() reads whatever the last frame drew
     * here.
     */
    private Image screen;

    /** Starts the MIDlet as the host does and waits for the menu. */
    private static void start() throws Exception {
        // File-backed record stores keep data across a second start, which the high-score restart
        // test relies on.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "--resizableDevice", "128", "160",
            "EvroLor.EvroLor_2"});
        // Waits, up to 1000 times 10 ms, until a MIDlet other than the previous one is current and
        // showing a GameCanvas, so a restart is not mistaken for the old instance.
        MIDlet previous = midlet;
        for (int i = 0; i < 1000 && (MIDletBridge.getCurrentMIDlet() == previous
                || !(Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas)); i++) {
            Thread.sleep(10);
        }
        midlet = MIDletBridge.getCurrentMIDlet();
        canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
    }

    private static void waitFor(int state) throws InterruptedException {
        // Polls every 50 ms up to 400 times; if the state never arrives, the assertion reports the
        // state actually reached.
        for (int i = 0; i < 400 && GameState.state != state; i++) {
            Thread.sleep(50);
        }
        assertEquals(state, GameState.state);
    }

    @Before
    public void hideCanvasInMenu() throws Exception {
        // Only the first test, or the first after the exit test, starts the MIDlet.
        if (canvas == null) {
            start();
            waitFor(0);
        }
        screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
        Display.getDisplay(midlet).setCurrent(new Form(""));
        // Waits up to 100 times 20 ms for the canvas to be hidden, so its thread and the test
        // never paint at once.
        for (int i = 0; i < 100 && canvas.isShown(); i++) {
            Thread.sleep(20);
        }
        // -7 leads home from any screen a test left: straight to 0, or through the state-4 scroll,
        // which is stepped here until it ends.
        canvas.keyPressed(-7);
        while (GameState.state == 4) {
            frame();
        }
        assertEquals(0, GameState.state);
    }

    /**
     * A paint call also advances the game one step; distance and hazards change per call.
     */
    private void frame() {
        canvas.paint(screen.getGraphics());
    }

    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    private static Object get(String name) throws Exception {
        // getDeclaredField sees only fields declared in GameCanvas itself and throws
        // NoSuchFieldException for a wrong name.
        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(canvas);
    }

    private static int getInt(String name) throws Exception {
        // Field.get boxes an int field as Integer, so this works only on int fields.
        return ((Integer) get(name)).intValue();
    }

    private static void set(String name, int value) throws Exception {
        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        field.setInt(canvas, value);
    }

    private void key(int gameAction) {
        // Going through getKeyCode avoids hard-coding the device's key codes for game actions.
        canvas.keyPressed(canvas.getKeyCode(gameAction));
    }

    private void tap(int x, int y) {
        // A full tap: the menu test shows the press only highlights and the release opens.
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
    }

    /** Moves the menu highlight down to the given item (1 Start ... 5 Exit). */
    private void highlight(int item) throws Exception {
        // At most 10 DOWN presses; the menu wraps, so any of the five items is reached.
        for (int i = 0; i < 10 && getInt("menuSelection") != item; i++) {
            key(Canvas.DOWN);
        }
        assertEquals(item, getInt("menuSelection"));
    }

    /** Starts a run from the menu, the ball at rest where the menu left it. */
    private Sprite play() throws Exception {
        highlight(1);
        key(Canvas.FIRE);
        assertEquals(1, GameState.state);
        Sprite ball = (Sprite) get("ball");
        // Drops the menu ball's bounce speed so the run starts from rest.
        ball.vy = 0;
        return ball;
    }

    /** Ends a run at the given distance, as the ball leaving the screen does. */
    private void endRunAt(int distance) throws Exception {
        play();
        set("distance", distance);
        // Forcing state 2 after setting distance lets one frame run the game-over handling that
        // stores a better distance.
        GameState.state = 2;
        frame();
    }

    private static int storedBest() throws Exception {
        // Creates db1 if absent; each record is a decimal string, and the last record read wins,
        // e.g. records "12" then "30" give 30.
        RecordStore store = RecordStore.openRecordStore("db1", true);
        int best = 0;
        for (int id = 1; id <= store.getNumRecords(); id++) {
            best = Integer.parseInt(new String(store.getRecord(id)));
        }
        store.closeRecordStore();
        return best;
    }

    private int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masking drops alpha, leaving 0xRRGGBB for colour comparisons.
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void startShowsSplashThenMenuWithBouncingBall() throws Exception {
        start();
        assertNotNull(canvas);
        // Right after start the splash state 12 shows before the menu.
        assertEquals(12, GameState.state);
        waitFor(0);
        Sprite ball = (Sprite) get("ball");
        int y = ball.y;
        // y grows downward, so y keeps the lowest point seen; ball.y falling below it means the
        // ball has turned upward.
        for (int i = 0; i < 300 && ball.y >= y; i++) {
            y = Math.max(y, ball.y);
            Thread.sleep(10);
        }
        assertTrue("the ball bounces up", ball.y < y);
    }

    @Test
    public void menuKeysWrapBothWaysAndOpenEachItem() throws Exception {
        highlight(5);
        key(Canvas.DOWN);
        assertEquals(1, getInt("menuSelection"));
        key(Canvas.UP);
        assertEquals(5, getInt("menuSelection"));
        // Indexed by item, index 0 unused: Start 1, high score 3, help 8, about 7.
        int[] opened = {0, 1, 3, 8, 7};
        for (int item = 1; item <= 4; item++) {
            // Calling setup by hand returns to the menu between items.
            hideCanvasInMenu();
            highlight(item);
            key(Canvas.FIRE);
            assertEquals(opened[item], GameState.state);
        }
    }

    @Test
    public void menuTouchHighlightsOnPressAndOpensOnRelease() throws Exception {
        int[] ys = {0, START_Y, SCORE_Y, HELP_Y, ABOUT_Y};
        int[] opened = {0, 1, 3, 8, 7};
        for (int item = 1; item <= 4; item++) {
            hideCanvasInMenu();
            canvas.pointerPressed(CENTRE_X, ys[item]);
            assertEquals(item, getInt("menuSelection"));
            canvas.pointerReleased(CENTRE_X, ys[item]);
            assertEquals(opened[item], GameState.state);
        }
    }

    @Test
    public void playSteersCountsDistanceAndEndsOffScreen() throws Exception {
        Sprite ball = play();
        int x = ball.x;
        key(Canvas.LEFT);
        frame();
        assertTrue(ball.x < x);
        x = ball.x;
        // Releasing right of the 64-pixel centre steers the ball right.
        canvas.pointerReleased(100, 80);
        frames(2);
        assertTrue(ball.x > x);
        assertTrue(getInt("distance") > 0);
        for (int i = 0; i < 5000 && GameState.state == 1; i++) {
            frame();
        }
        assertEquals(2, GameState.state);
        // The run ends only once the ball is above -12 or below the 160-pixel screen.
        assertTrue(ball.y < -12 || ball.y > 160);
    }

    @Test
    public void softKeyAndHostPauseARun() throws Exception {
        play();
        // -6 toggles between play (1) and pause (14); distance must not change while paused.
        canvas.keyPressed(-6);
        assertEquals(14, GameState.state);
        int distance = getInt("distance");
        frames(5);
        assertEquals(distance, getInt("distance"));
        canvas.keyPressed(-6);
        assertEquals(1, GameState.state);

        // A host pause sets state 14 and the paused flag; the host resume only marks wakePending,
        // and a key press clears paused.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        assertEquals(14, GameState.state);
        assertTrue(canvas.paused);
        MIDletBridge.getMIDletAccess(midlet).startApp();
        assertEquals(1, canvas.wakePending);
        canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
        assertTrue(!canvas.paused);

        canvas.keyPressed(-6);
        assertEquals(1, GameState.state);
        ((Sprite) get("ball")).place(64, 40, 0, false);
        Display.getDisplay(midlet).setCurrent(canvas);
        for (int i = 0; i < 100 && !canvas.isShown(); i++) {
            Thread.sleep(5);
        }
        // Hiding the canvas during a run must pause it, seen as state 14 with paused set.
        Display.getDisplay(midlet).setCurrent(new Form(""));
        waitFor(14);
        assertTrue(canvas.paused);
    }

    @Test
    public void pauseButtonPausesAndResumesAndHomeLeavesPause() throws Exception {
        play();
        frame();
        tap(PAUSE_X, BOTTOM_BUTTON_Y);
        assertEquals(14, GameState.state);
        int distance = getInt("distance");
        frames(5);
        assertEquals(distance, getInt("distance"));
        tap(PAUSE_X, BOTTOM_BUTTON_Y);
        assertEquals(1, GameState.state);
        frames(2);
        assertTrue(getInt("distance") > distance);
        tap(PAUSE_X, BOTTOM_BUTTON_Y);
        // Home works from the pause screen as well, going straight to the menu.
        tap(HOME_X, BOTTOM_BUTTON_Y);
        assertEquals(0, GameState.state);
    }

    @Test
    public void gameOverStoresOnlyABetterDistanceAndScrollsHome() throws Exception {
        // Five above the stored best makes the run surely better; the second frame at distance 1
        // must not lower it.
        int best = storedBest() + 5;
        endRunAt(best);
        assertEquals(best, storedBest());
        set("distance", 1);
        frame();
        assertEquals(best, storedBest());
        canvas.keyPressed(-7);
        assertEquals(4, GameState.state);
        // 100 frames are enough for the home scroll to finish.
        frames(100);
        assertEquals(0, GameState.state);
    }

    @Test
    public void highScoreShowsStoredBestAlsoAfterRestart() throws Exception {
        int best = storedBest() + 3;
        endRunAt(best);
        hideCanvasInMenu();
        highlight(2);
        key(Canvas.FIRE);
        frame();
        assertEquals(best, getInt("score"));
        // Starts a new MIDlet instance; the stored best must survive through the file-backed
        // store.
        start();
        waitFor(0);
        hideCanvasInMenu();
        highlight(2);
        key(Canvas.FIRE);
        assertEquals(3, GameState.state);
        frame();
        assertEquals(best, getInt("score"));
        tap(HOME_X, BOTTOM_BUTTON_Y);
        assertEquals(0, GameState.state);
    }

    @Test
    public void helpAndAboutReturnHome() throws Exception {
        highlight(3);
        key(Canvas.FIRE);
        assertEquals(8, GameState.state);
        frame();
        canvas.keyPressed(-7);
        assertEquals(0, GameState.state);
        highlight(4);
        key(Canvas.FIRE);
        assertEquals(7, GameState.state);
        frame();
        tap(HOME_X, BOTTOM_BUTTON_Y);
        assertEquals(0, GameState.state);
    }

    @Test
    public void starAndSoundButtonToggleMuteAndItsIcon() throws Exception {
        assertNotNull(GameCanvas.bounceSound);
        assertNotNull(GameCanvas.takingSound);
        frame();
        // The sound icon's colour while sound is on, the reference for later frames.
        int soundOn = pixel(SOUND_X, SOUND_Y);
        // `*` mutes and unmutes, then the sound button does the same
        for (int i = 0; i < 4; i++) {
            if (i < 2) {
                canvas.keyPressed(42);
            } else {
                canvas.pointerPressed(SOUND_X, SOUND_Y);
            }
            frame();
            // Even steps mute, odd steps unmute, so the four steps end with sound on for later
            // tests.
            boolean muted = i % 2 == 0;
            assertEquals(muted ? 1 : 0, getInt("muteFlag"));
            assertEquals(muted, pixel(SOUND_X, SOUND_Y) != soundOn);
        }
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        highlight(5);
        key(Canvas.FIRE);
        // Exit removes the MIDlet's context from the bridge.
        assertNull(MIDletBridge.getMIDletContext(midlet));
        // Forces the next setup to start a fresh MIDlet.
        canvas = null;
    }

    /** Clears the shaft below the ball so that only strip 0 is near it. */
    private Hazard[] clearShaft() throws Exception {
        Hazard[] strips = (Hazard[]) get("strips");
        for (int i = 0; i < strips.length; i++) {
            // Kind 20 carries no clock, and y 10000 is far below any screen.
            strips[i].place(0, 10000, 20, false);
        }
        return strips;
    }

    @Test
    public void firstStripContactBouncesAndLaterContactRides() throws Exception {
        Sprite ball = play();
        key(Canvas.LEFT);
        Hazard strip = clearShaft()[0];
        ball.place(64, 100, 0, false);
        ball.vy = -12;
        // The strip sits 14 pixels below the ball's y.
        strip.place(100, 114, 20, false);
        frame();
        assertTrue(strip.triggered);
        // two thirds of the fall of 12, upward, less one frame of gravity
        assertEquals(6, ball.vy);
        // A second contact with the already triggered strip, the ball 12 above it, must ride the
        // strip instead of bouncing off.
        ball.y = strip.y - 12;
        ball.vy = -2;
        frame();
        assertTrue(ball.bouncing);
        assertEquals(4, ball.vy);
        assertEquals(strip.y - 12, ball.y);
    }

    @Test
    public void clocksChangeSpeedFor250Frames() throws Exception {
        // Clock kind 0 sets speed 4, kind 1 speed 1; normal speed is 2.
        int[] speeds = {4, 1};
        for (int kind = 0; kind <= 1; kind++) {
            hideCanvasInMenu();
            Sprite ball = play();
            // Placed 6 left and 4 below the ball so the next frame touches it.
            clearShaft()[0].place(ball.x - 6, ball.y + 4, kind, false);
            frame();
            assertEquals(speeds[kind], getInt("speed"));
            assertEquals(kind, ((Sprite) get("powerUp")).frame);
            // Each frame the shaft is cleared and the ball held at y 60 with no speed, so no run
            // ends and no strip interferes; speed must hold at frame 240 and be back to 2 after
            // 259 frames.
            for (int i = 1; i < 260; i++) {
                if (i == 240) {
                    assertEquals(speeds[kind], getInt("speed"));
                }
                clearShaft();
                ball.place(ball.x, 60, 0, false);
                ball.vy = 0;
                frame();
            }
            assertEquals(2, getInt("speed"));
        }
    }
}
