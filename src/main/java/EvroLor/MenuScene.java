package EvroLor;

/**
 * The menu scene's hooks: the canvas loads it once and updates it at the top of every paint.
 * Nothing is read back from it, so neither call has work to do.
 */
public class MenuScene {

    /**
     * Called once, before any update.
     */
    public void load() {
    }

    public void update() {
    }
}
