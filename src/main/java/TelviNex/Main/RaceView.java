package TelviNex.Main;

import TelviNex.GameState;
import TelviNex.Globals;
import TelviNex.LogoImages;
import TelviNex.MedalRegistry;
import TelviNex.MenuRenderer;
import TelviNex.TextRenderer;

/**
 * The main menu over the fly-by: new game, the up/down swap for flight, exit. Up/down move the
 * cursor; fire or left soft picks; left/right also flip the swap; right soft moves to exit. The
 * entries slide in from the left when the menu starts.
 */
public final class RaceView {
    private static final int NEW_GAME = 0;
    private static final int SWAP_AIM = 1;
    private static final int EXIT = 2;
    private static final int SLIDE_MS = 400;
    private int selected;
    private int shownMs;

    public void start(int entry) {
        selected = entry;
        shownMs = 0;
        Globals.sound.playMusic(0);
    }

    public void update(int heldKeys, int frameMs) {
        shownMs = Math.min(SLIDE_MS, shownMs + frameMs);
    }

    public void draw() {
        int w = Globals.screenWidth;
        Globals.graphics.drawImage(LogoImages.getLogo(), w >> 1, 10, 17);
        int x = (shownMs - SLIDE_MS) * w / SLIDE_MS;
        for (int i = NEW_GAME; i <= EXIT; i++) {
            MenuRenderer.drawText(label(i), x, (Globals.screenHeight >> 1) + i * TextRenderer.getLineHeight(), w, i == selected);
        }
        MenuRenderer.drawSoftKeysFlag(Globals.texts.getString(253), "", false);
    }

    private String label(int entry) {
        if (entry == NEW_GAME) {
            return Globals.texts.getString(1418);
        }
        if (entry == SWAP_AIM) {
            return Globals.texts.getString(1430) + " " + Globals.texts.getString(Globals.swapAim ? 15 : 16);
        }
        return Globals.texts.getString(1423);
    }

    /** Every real press clicks. */
    public void onKey(int key) {
        if (key > 0) {
            Globals.sound.playSfx(4);
        }
    }

    public void onUp(int frameMs) {
        selected = (selected + EXIT) % (EXIT + 1);
    }

    public void onDown(int frameMs) {
        selected = (selected + 1) % (EXIT + 1);
    }

    public void onLeft() {
        if (selected == SWAP_AIM) {
            Globals.swapAim = !Globals.swapAim;
        }
    }

    public void onRight() {
        onLeft();
    }

    public void onFire() {
        onConfirm();
    }

    public void onConfirm() {
        if (selected == NEW_GAME) {
            // a new game starts as the first one does at boot: nothing of an earlier run is kept
            GameState.clearStatics();
            GameState.initStatics();
            MedalRegistry.clearStatics();
            GameState.resetState();
            Globals.screenManager.setScreen(Globals.screens[2]);
        } else if (selected == SWAP_AIM) {
            Globals.swapAim = !Globals.swapAim;
        } else {
            ((GOF2) Globals.midlet).quit();
        }
    }

    public void onBack() {
        selected = EXIT;
    }
}
