package EvroLor;

/**
 * A strip or a floater: kind 0 and 1 carry a clock, 20 none; triggered marks a strip already hit.
 */
public class Hazard {

    public int x;
    public int y;
    public int kind;
    public boolean triggered;

    /**
     * Overwrites every field, so a reused strip drops any earlier triggered mark.
     */
    public void place(int x, int y, int kind, boolean triggered) {
        this.x = x;
        this.y = y;
        this.kind = kind;
        this.triggered = triggered;
    }
}
