package TelviNex;

/**
 * A screen written with its own lifecycle names: initLevel loads (called again until isRunning),
 * reset leaves, and every key goes through onKeyEvent, which gates what reaches handleKey.
 */
public abstract class ScreenBase extends Screen {
    public void enter() {
        initLevel();
    }

    public void release() {
        reset();
    }

    public void keyEvent(int key) {
        onKeyEvent(key);
    }

    public abstract void initLevel();

    public abstract void reset();

    public abstract void onKeyEvent(int keyCode);
}
