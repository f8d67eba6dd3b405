package TelviNex;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The game logo and the loading screen. While enabled, the loading screen stands in for a screen
 * that is still loading; enabling it shows it at once, so a load that takes a whole frame (the
 * boot) shows it too.
 */
public final class LogoImages {
    private static Image logo;
    private GameCanvas canvas;
    private boolean enabled;

    public LogoImages() {
        logo = ImageUtils.loadImage("/data/interface/abyss.aei", true);
    }

    public void setCanvas(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) {
            draw();
            canvas.flushGraphics();
        }
    }

    /** The loading screen: menu background, logo and "Loading...". */
    public void draw() {
        if (!enabled) {
            return;
        }
        MenuRenderer.drawMenuBackground();
        Globals.graphics.drawImage(logo, Globals.screenWidth >> 1, Globals.screenHeight / 3, 3);
        TextRenderer.drawAligned(Globals.texts.getString(1433), Globals.screenWidth >> 1, (Globals.screenHeight << 1) / 3, 0, 12);
    }

    public void close() {
        enabled = false;
        canvas = null;
        logo = null;
    }

    public static Image getLogo() {
        return logo;
    }
}
