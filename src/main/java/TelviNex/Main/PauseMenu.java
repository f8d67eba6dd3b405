package TelviNex.Main;

import TelviNex.Globals;
import TelviNex.MenuRenderer;
import TelviNex.TextRenderer;

/**
 * The in-flight pause menu: resume, or quit to the main menu. The left soft key hides and shows
 * the box over the paused scene.
 */
public final class PauseMenu {
    /** entry texts: resume, quit to the main menu */
    private static final int[] ENTRIES = {277, 280};
    private int cursor;
    private boolean shown;
    private boolean done;
    private boolean quit;

    public final void show() {
        this.cursor = 0;
        this.shown = true;
        this.done = false;
        this.quit = false;
    }

    public final void dispose() {
        this.shown = false;
        this.quit = false;
    }

    /** Per frame: a chosen quit leaves for the main menu here, outside the key handler. */
    public final void update(int keys, int delta) {
        if (this.quit) {
            this.quit = false;
            Globals.screenManager.setScreen(Globals.screens[0]);
            Globals.sound.playMusic(0);
        }
    }

    /** Draws the box when shown. */
    public final void draw() {
        if (!this.shown) {
            return;
        }
        int lineHeight = TextRenderer.getLineHeight();
        int height = 12 + ENTRIES.length * lineHeight;
        int top = (Globals.screenHeight - height) >> 1;
        MenuRenderer.drawButtonFrame(null, 20, top, Globals.screenWidth - 40, height, true);
        for (int i = 0; i < ENTRIES.length; ++i) {
            TextRenderer.drawAligned(Globals.texts.getString(ENTRIES[i]), Globals.screenWidth >> 1, top + 6 + i * lineHeight, i == this.cursor ? 0 : 1, 8);
        }
    }

    /** held-key repeat */
    public final void moveUp(int delta) {
        moveUp();
    }

    public final void moveUp() {
        if (this.shown) {
            this.cursor = (this.cursor + ENTRIES.length - 1) % ENTRIES.length;
        }
    }

    public final void moveDown(int delta) {
        moveDown();
    }

    public final void moveDown() {
        if (this.shown) {
            this.cursor = (this.cursor + 1) % ENTRIES.length;
        }
    }

    /** Fire picks the entry under the cursor. */
    public final void handleKey(int key) {
        if (this.shown && key == 256) {
            if (this.cursor == 0) {
                this.done = true;
            } else {
                this.quit = true;
            }
        }
    }

    /** resume was chosen */
    public final boolean isDone() {
        return this.done;
    }

    /** the box is shown */
    public final boolean isActive() {
        return this.shown;
    }

    public final void toggle() {
        this.shown = !this.shown;
    }
}
