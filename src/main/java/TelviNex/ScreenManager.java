package TelviNex;

import javax.microedition.midlet.MIDlet;

/**
 * Switches between the screens. A new screen is entered once per frame until it runs; meanwhile
 * the loading screen shows. Globals.currentScreen, screenActive and keysEnabled always describe
 * the screen that runs, for the MIDlet's loop.
 */
public final class ScreenManager {
    private final MIDlet app;
    private final LogoImages loadingScreen;
    private Screen current;
    private int screenId;

    public ScreenManager(MIDlet app, LogoImages loadingScreen) {
        this.app = app;
        this.loadingScreen = loadingScreen;
    }

    /** Leaves the running screen and starts screen; a screen may switch to itself. */
    public void setScreen(Screen screen) {
        if (current != null) {
            current.unload();
        }
        current = screen;
        Globals.currentScreen = screen;
        Globals.screenActive = false;
        Globals.keysEnabled = false;
        loadingScreen.setEnabled(true);
    }

    public Screen getCurrentScreen() {
        return current;
    }

    /** One frame: a load step until the screen runs, then the screen's own frame. */
    public void update(int heldKeys) {
        if (current == null) {
            return;
        }
        if (!Globals.screenActive) {
            loadingScreen.draw();
            current.enter();
            if (current.isRunning() && current == Globals.currentScreen) {
                loadingScreen.setEnabled(false);
                Globals.screenActive = true;
                Globals.keysEnabled = true;
            }
            return;
        }
        current.update(heldKeys);
    }

    /** A new key press, or -1 on a frame without one; only the running screen gets it. */
    public void handleKey(int key) {
        if (Globals.screenActive) {
            current.keyEvent(key);
        }
    }

    /** Which part of the station the hub shows: 1 its menus, 2 the shop. */
    public void setScreenId(int id) {
        screenId = id;
    }
}
