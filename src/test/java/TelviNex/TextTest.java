/*
 * Sets up a microemu device with no window, so the game's MIDP text code draws into a 176x220
 * off-screen Image, and checks word wrap, right alignment and money formatting. setUpScreen also
 * installs the text table, the six bitmap fonts and the menu assets. SpaceLevelTest calls it as
 * well, and the screen field makes it run only once per JVM. pixels copies the surface out so
 * drawings can be compared or searched.
 */
package TelviNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Text table, bitmap fonts, word wrap and money format, on an off-screen 176x220 surface. */
public class TextTest {
    /**
     * Null until the first setup; the guard in setUpScreen tests it.
     */
    static Image screen;

    /** Sets up microemu's image support, the text table and the canvas's fonts once. */
    @BeforeClass
    public static void setUpScreen() {
        if (screen != null) {
            return;
        }
        // A one-element array lets the anonymous context return the display that is only built
        // after it, because the display's constructor takes the context.
        final DeviceDisplay[] display = new DeviceDisplay[1];
        EmulatorContext ctx = new EmulatorContext() {
            public DisplayComponent getDisplayComponent() { return new NoUiDisplayComponent(); }
            public InputMethod getDeviceInputMethod() { return new J2SEInputMethod(); }
            public DeviceDisplay getDeviceDisplay() { return display[0]; }
            public FontManager getDeviceFontManager() { return new J2SEFontManager(); }
            public InputStream getResourceAsStream(String name) { return TextTest.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        display[0] = new J2SEDeviceDisplay(ctx);
        J2SEDevice device = new J2SEDevice();
        device.init(ctx);
        DeviceFactory.setDevice(device);
        ImageUtils.loaderClass = TextTest.class;
        Globals.screenWidth = 176;
        Globals.screenHeight = 220;
        screen = Image.createImage(176, 220);
        Globals.graphics = screen.getGraphics();
        TextResources texts = new TextResources();
        texts.setLanguage(1);
        // One TextResources object, set to language 1, serves all four text globals.
        Globals.texts = Globals.strings = Globals.textTable = Globals.resources = texts;
        TextRenderer.setGraphics(Globals.graphics);
        // The six fonts go to slots 0 to 5, each with line height 11 and spacing -2.
        String[] fonts = { "w", "g", "r", "void", "green", "red" };
        for (int i = 0; i < fonts.length; i++) {
            TextRenderer.loadFont("/data/interface/Fonts/font_" + fonts[i] + ".aei", i, 15, 16);
            TextRenderer.setLineHeight(11, i);
            TextRenderer.setSpacing(-2, i);
        }
        MenuRenderer.initMenuAssets();
    }

    static int[] pixels() {
        int[] px = new int[176 * 220];
        // Copies the whole surface row by row, with a scanline of 176, so pixel i lies in column i
        // % 176.
        screen.getRGB(px, 0, 176, 0, 0, 176, 220);
        return px;
    }

    @Test
    public void paragraphWrapsToTheWidth() {
        String text = "The station asks a docking fee before you may land here. Pay it?";
        // Each wrapped row must fit within 80 px.
        String[] rows = TextRenderer.splitLines(text, 80);
        assertTrue(rows.length > 2);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < rows.length; i++) {
            // fitLine counts the spacing (-2) after each glyph from half a spacing on: 3 px less
            assertTrue(rows[i], TextRenderer.measureWidthIn(rows[i], 0) - 3 < 80);
            joined.append(i > 0 ? " " : "").append(rows[i]);
        }
        // Joining the rows with single spaces must give back the text, so wrapping only breaks at
        // spaces and drops no words.
        assertEquals(text, joined.toString().trim());
    }

    @Test
    public void rightAlignedTextEndsAtItsX() {
        Globals.graphics.setColor(0);
        Globals.graphics.fillRect(0, 0, 176, 220);
        TextRenderer.drawAligned("366$", 100, 10, 0, 2);
        int[] px = pixels();
        int right = 0;
        for (int i = 0; i < px.length; i++) {
            if ((px[i] & 0xFFFFFF) != 0) {
                right = Math.max(right, i % 176);
            }
        }
        // With right alignment at x 100, the last lit column is 99.
        assertEquals(99, right);
    }

    @Test
    public void moneyGetsThousandsDots() {
        // Groups of three digits are split with dots, the minus stays in front, and a dollar sign
        // follows.
        assertEquals("1.234.567$", MenuRenderer.formatThousands(1234567));
        assertEquals("-123.456$", MenuRenderer.formatThousands(-123456));
        assertEquals("999$", MenuRenderer.formatThousands(999));
    }
}
