package TelviNex;

/**
 * One screen of the game. The ScreenManager calls enter() every frame until isRunning(), then
 * update(heldKeys) every frame and handleKey(key) for each new press (-1 on idle frames), and
 * unload() when it leaves the screen. The other methods are the hooks the screens fill these
 * roles with: load/initialize, isFinished, paint/tick and release.
 */
public abstract class Screen {
    /** One load step; must be safe to call again until isRunning(). */
    public void enter() {
        load();
    }

    public void load() {
        initialize();
    }

    public void initialize() {
    }

    public boolean isRunning() {
        return isFinished();
    }

    public boolean isFinished() {
        return true;
    }

    /** One frame of logic and drawing, with the keys held down. */
    public void update(int heldKeys) {
        paint(heldKeys);
    }

    public void paint(int heldKeys) {
        tick(heldKeys);
    }

    public void tick(int heldKeys) {
    }

    public void handleKey(int key) {
    }

    /** How the manager hands a key to the screen; ScreenBase routes it through its gate. */
    public void keyEvent(int key) {
        handleKey(key);
    }

    /** Leaving the screen. */
    public void unload() {
        release();
    }

    public void release() {
    }

    /** After the application was paused. */
    public void onResume() {
    }
}
