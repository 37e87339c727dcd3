package EvroLor;

/**
 * Shared game values: the current screen and the steps that GameCanvas reads each frame.
 * state, hazardSpan and hazardGap are set by the canvas before they are read.
 */
public class GameState {

    /**
     * Screen number: 12 splash, 0 menu, 1 run, 14 pause, 2 game over, 4 scrolling home, 3 best, 8
     * help, 7 about.
     */
    public static int state;
    // Pixels the menu art scrolls per frame, away during play and back in state 4.
    public static int scrollStep = 4;
    // Upward speed the menu ball gets when it lands; gravity then brings it back down.
    public static int resetVelocity = -10;
    public static int hazardSpan;
    // Pixels per speed unit that steering moves the ball; wider screens raise it.
    public static int steerStep = 2;
    public static int hazardGap;
}
