package EvroLor;

/**
 * A moving picture on the canvas: the ball and the power-up icon.
 */
public class Sprite {

    public int x;
    public int y;
    public int vy;
    public int frame;
    public int counter;
    public boolean bouncing;

    /**
     * Leaves vy and counter as they were, so callers reset vy themselves.
     */
    public void place(int x, int y, int frame, boolean bouncing) {
        this.x = x;
        this.y = y;
        this.frame = frame;
        this.bouncing = bouncing;
    }
}
