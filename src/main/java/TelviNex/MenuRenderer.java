/*
 * Draws the menu interface onto the shared Globals.graphics: framed panels with a patterned
 * header, tiled backgrounds, a bottom soft-key bar and text labels, plus a thousands formatter for
 * money amounts. All state is static: palette colors, lazily loaded images, a translucent 32x32
 * background tile, and two timers that advanceTimers feeds and the tick methods poll and reset
 * themselves. A soft-key flash is started by beginCountdown, stepped by tickCountdown and tested
 * by isCountdownDone. clearStatics drops every field, so initStatics and initMenuAssets both have
 * to run again before the next drawing.
 */
package TelviNex;

import javax.microedition.lcdui.Image;

/** 
 * Static class that draws all the graphical components of the GUI
 */
public final class MenuRenderer {    
    /**
     * Palette read by the drawing methods below: drawButtonFrame uses frameColor for its inner
     * rectangle and header line, and drawBevel uses highlightColor for the top and right edges and
     * shadowColor for the left and bottom ones.
     */
    public static int frameColor;
    public static int highlightColor;
    public static int shadowColor;
    public static int accentColor;

    /**
     * Stays 0 until initMenuAssets sets it; drawTitledFrame subtracts it from the frame height to
     * leave room for the soft-key bar.
     */
    private static int bottomMargin;
    
    static {
        // Colors are set here when the class loads; clearStatics() zeroes them, so initStatics() has to
        // run again after clearStatics() before frames are drawn in color.
        Static.regClass(17);
        initStatics();
    }

    private MenuRenderer() {
    }
    private static Image skipImage,lockImage, menuBackgroundImage, headerPatternImage, mainCornerImage, panelCornerInactiveImage, panelCornerActiveImage;

    /**
     * One 32x32 tile in row order, drawn with alpha processing so it darkens whatever is already
     * on screen.
     */
    private static int[] backgroundPixels;
    /**
     * Shared by isSlowTick and isBlinkTick, and each of them may reset it to zero, so calling both
     * in the same frame makes them affect each other's timing.
     */
    public static long animTimer;
    private static long pulseTimer;
    /**
     * Set to 5 by beginCountdown and lowered by tickCountdown; while it is above 0,
     * drawSoftKeysBar highlights the key chosen by leftTurn.
     */
    private static int countdown;
    private static boolean leftTurn;
    private static boolean forceHighlight;

    /**
     * Only the tile is dropped; the next initMenuAssets call rebuilds it.
     */
    public static void clearBackground()
    {
        backgroundPixels = null;
    }

    /**
     * Must run before any drawing: it sets the frame's bottom margin and builds the background
     * tile. The six images load as a group, guarded only by skipImage, so after clearStatics() they all
     * load again.
     */
    public static void initMenuAssets() {
         bottomMargin = 10;
        if(skipImage == null)
        {
            skipImage = ImageUtils.loadImage("/data/interface/skip.aei",true);
            menuBackgroundImage = ImageUtils.loadImage("/data/interface/menu_background.aei",true);
            headerPatternImage = ImageUtils.loadImage("/data/interface/menu_header_pattern.aei",true);
            mainCornerImage = ImageUtils.loadImage("/data/interface/menu_main_corner.aei",true);
            panelCornerInactiveImage = ImageUtils.loadImage("/data/interface/menu_panel_corner_inactive.aei",true);
            panelCornerActiveImage = ImageUtils.loadImage("/data/interface/menu_panel_corner_active.aei",true);
        }
        if (backgroundPixels == null) {
            // 1024 entries is 32 * 32, which matches the scan length and tile size used by
            // drawBackgroundTiles.
            backgroundPixels = new int[1024];
            for (int j = 0; j < backgroundPixels.length; j++) {
                backgroundPixels[j] = 0x88000000;
            }
        }
    }

    /**
     * Both timers get the same step, but their thresholds differ, so each tick method runs its own
     * on/off cycle.
     */
    public static void advanceTimers(int dt)
    {
        pulseTimer += (long)dt;
        animTimer += (long)dt;
    }

    /**
     * Returns false while pulseTimer is at or below 1000 and true above it; the first call that
     * sees more than 2000 also resets it. For example, with dt of 100, ten calls return false (100
     * to 1000), then eleven return true (1100 to 2100), and the last of these resets the timer.
     */
    public static boolean isPulseTick()
    {
        if(MenuRenderer.pulseTimer > 1000L)
        {
            if(MenuRenderer.pulseTimer > 2000L)
                MenuRenderer.pulseTimer = 0L;
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * The same pattern with a shorter on phase: true once animTimer passes 900, and reset on the
     * first call that sees more than 1200.
     */
    public static boolean isSlowTick()
    {
        if(animTimer > 900L)
        {
            if(animTimer > 1200L)
                animTimer = 0L;
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * The clip is restored to the full screen afterwards, not to any clip the caller had set.
     */
    public static void drawBackgroundClipped(int x, int y, int w, int h)
    {
        Globals.graphics.setClip(x, y, w, h);
        drawBackgroundTiles();
        Globals.graphics.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
    }

    public static void drawBackgroundTiles()
    {
        // Draws one extra column and row so partial tiles reach the edge, cut at the edge. For
        // example, a width of 240 gives 8 columns, the last 16 pixels wide. i << 5 is i * 32.
        for(int i = 0; i < Globals.screenWidth / 32 + 1; i++)
        {
            // The Math.min calls shrink the last column and row, so drawRGB is never asked to draw
            // past the screen edge.
            for(int ii = 0; ii < Globals.screenHeight / 32 + 1; ii++)
                Globals.graphics.drawRGB(backgroundPixels, 0, 32, i << 5, ii << 5, Math.min(32, Globals.screenWidth - (i << 5)), Math.min(32, Globals.screenHeight - (ii << 5)), true);

        }

    }

    /**
     * Draws left-aligned with a 12-pixel indent, because drawLabel adds 12 to x when centered is
     * false.
     */
    public static void drawText(String text, int x, int y, int w, boolean selected)
    {
        drawLabel(text, x, y, w, selected, false);
    }

    public static void drawLabel(String text, int x, int y, int w, boolean selected, boolean centered, boolean showLock)
    {
        // The text style is 2 when selected and 1 otherwise; for centered text the position is the
        // middle of the width w.
        TextRenderer.drawAligned(text, centered ? x + (w >> 1) : x + 12, y + 1, selected ? 2 : 1, centered ? 24 : 17);
        if(showLock)
        {
            // The lock image is loaded on first use and kept until clearStatics.
            if(lockImage == null)
            {
                lockImage = ImageUtils.loadImage("/data/interface/lock.aei",true);
            }
            // menu entries not yet available at the current tutorial stage get a lock icon
            if(GameState.getTutorialStage() < 13 && (text.equals(Globals.textTable.getText(218)) || text.equals(Globals.textTable.getText(33))) || GameState.getTutorialStage() < 9 && text.equals(Globals.textTable.getText(72)) || GameState.getTutorialStage() < 5 && text.equals(Globals.textTable.getText(62)))
                Globals.graphics.drawImage(lockImage, x + 3, y + 2, 0);
        }
    }

    public static void drawLabel(String text, int x, int y, int w, boolean selected, boolean centered)
    {
        drawLabel(text, x, y, w, selected, centered, false);
    }

    public static void drawMenuBackground()
    {
        tileImage(0, 0, Globals.screenWidth, Globals.screenHeight, menuBackgroundImage);
    }

    /**
     * Returns true once animTimer passes 300, and resets it on the first call that sees more than
     * 600.
     */
    public static boolean isBlinkTick()
    {
        if(animTimer <= 300L)
            return false;
        if(animTimer > 600L)
            animTimer = 0L;
        return true;
    }


    /**
     * Draws w / sw + 1 columns and h / sh + 1 rows from (x, y) with a top-left anchor (20), and
     * the clip cuts off the overhang; like drawBackgroundClipped, it then resets the clip to the
     * full screen.
     */
    public static void tileImage(int x, int y, int w, int h, Image image)
    {
        int sw = image.getWidth();
        int sh = image.getHeight();
        Globals.graphics.setClip(x, y, w, h);
        for(int i = 0; i < w / sw + 1; i++)
        {
            for(int ii = 0; ii < h / sh + 1; ii++)
                Globals.graphics.drawImage(image, x + i * sw, y + ii * sh, 20);

        }

        Globals.graphics.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
    }

    public static void drawFrame(String title)
    {
        drawTitledFrame(title, false);
    }

    public static void drawTitledFrame(String title, boolean reverse)
    {
        // The black outer border and the line two pixels above the bottom are drawn first; the
        // titled frame is then drawn one pixel inside them.
        Globals.graphics.setColor(0);
        Globals.graphics.drawRect(0, 0, Globals.screenWidth - 1, Globals.screenHeight - 1);
        Globals.graphics.drawLine(0, Globals.screenHeight - 2, Globals.screenWidth, Globals.screenHeight - 2);
        // The frame starts at y = 1 with height screenHeight - 18 when bottomMargin is 10, so its
        // bottom lands on screenHeight - 17, where drawSoftKeysBar's bevel starts.
        drawButtonFrame(title, 1, 1, Globals.screenWidth - 3, Globals.screenHeight - 8 - bottomMargin, false);
    }

    /**
     * Converts an integer to string form and adds '.' characters to separate
     * thousands, and appends a '$' character at the end of the string
     * 
     * @param amount The value to convert
     * @return The prettified string
     */
    public static String formatThousands(int amount) {
        String stringAmount = String.valueOf(amount);
        int pos = 0;
        String out = "";

        // Digits are taken from the right, and a dot is put in front after every third one.
        for (int i = stringAmount.length() - 1; i >= 0; i--) {
            pos++;
            out = stringAmount.charAt(i) + out;
            // The i > 0 test keeps a dot from leading the string, so 123456 becomes "123.456" and
            // not ".123.456". The minus sign counts as a digit here.
            if (pos == 3 && i > 0) {
                pos = 0;
                out = "." + out;
            }
        }
        // When the minus sign fell into a new group it is followed by a dot: -123456 first builds
        // "-.123.456", which this turns into "-123.456" before "$" is added.
        if(out.length() > 2 && out.charAt(1) == '.' && out.charAt(0) == '-')
        {
            out = "-" + out.substring(2);
        }
        out += "$";

        return out;
    }

    public static void drawButton(String text, int left, int top, int width, int height)
    {
        drawButtonFrame(text, left, top, width, height, true);
    }

    /**
     * The header band, its separator lines and the corner image are drawn only when text is
     * non-null. An empty string gives the header without a label.
     */
    public static void drawButtonFrame(String text, int left, int top, int width, int height, boolean drawTile)
    {
        if(drawTile)
            tileImage(left, top, width, height, menuBackgroundImage);
        // A black outline one pixel inside the bounds and a frameColor outline two pixels inside;
        // the bevel then goes on the outer edge.
        Globals.graphics.setColor(0);
        Globals.graphics.drawRect(left + 1, top + 1, width - 2, height - 2);
        Globals.graphics.setColor(frameColor);
        Globals.graphics.drawRect(left + 2, top + 2, width - 4, height - 4);
        drawBevel(left, top, width, height);
        if(text != null)
        {
            // The header band is 11 pixels tall from top + 2, closed below by a black line at top
            // + 13 and a frameColor line at top + 14.
            tileImage(left + 2, top + 2, width - 3, 11, headerPatternImage);
            Globals.graphics.setColor(frameColor);
            Globals.graphics.drawLine(left + 2, top + 14, (left + width) - 3, top + 14);
            Globals.graphics.setColor(0);
            Globals.graphics.drawLine(left + 1, top + 13, (left + width) - 2, top + 13);
            Globals.graphics.drawImage(mainCornerImage, left, top, 20);
        }
        if(text != null && !text.equals(""))
            TextRenderer.drawLabel(text, left + 6, top + 1, 0);
    }

    public static void drawPanelCorner(int x, int y, boolean active)
    {
        Globals.graphics.drawImage(active ? panelCornerActiveImage : panelCornerInactiveImage, x, y, 20);
    }

    public static void drawSoftKeys(String left, String right)
    {
        drawSoftKeysBar(left, right, false);
    }

    public static void drawSoftKeysFlag(String left, String right, boolean skip)
    {
        drawSoftKeysBar(left, right, skip);
    }

    public static void drawTrimmedText(String text, int x, int y, int maxWidth, int alignment)
    {
        String fitText = text.trim();
        // Two pixels are taken off the width before the text is fitted.
        String fitted = TextRenderer.fitLine(fitText, maxWidth - 2, 0, true);
        // "..." is appended only when fitLine returned a shortened string.
        fitText = fitted.equals(fitText) ? fitText : new StringBuffer().append(fitted).append("...").toString();
        TextRenderer.drawAligned(fitText, x, y, alignment, 17);
    }

    private static void drawBevel(int x, int y, int w, int h)
    {
        Globals.graphics.setColor(highlightColor);
        Globals.graphics.drawLine(x, y, x + w, y);
        Globals.graphics.drawLine(x + w, y, x + w, y + h);
        Globals.graphics.setColor(shadowColor);
        Globals.graphics.drawLine(x, y, x, y + h);
        Globals.graphics.drawLine(x, y + h, x + w, y + h);
    }

    public static void drawSoftKeysBar(String leftKey, String rightKey, boolean centerArrow)
    {
        // the key chosen by beginCountdown is highlighted while the countdown runs
        boolean leftFlash = (leftTurn && countdown > 0 && !leftKey.equals("")) || forceHighlight;
        // The left key also lights up whenever forceHighlight is set, even without a countdown or
        // a label, while the right key lights up only during a countdown and only with a non-empty
        // label.
        boolean rightFlash = (!leftTurn && countdown > 0 && !rightKey.equals(""));
        // The bar runs from screenHeight - 17 to screenHeight - 3; the labels are drawn from
        // screenHeight - 4, 10 pixels in from each side.
        tileImage(3, Globals.screenHeight - 15, Globals.screenWidth - 5, 11, headerPatternImage);
        drawBevel(1, Globals.screenHeight - 17, Globals.screenWidth - 3, 14);
        Globals.graphics.setColor(0);
        Globals.graphics.drawRect(2, Globals.screenHeight - 16, Globals.screenWidth - 5, 12);
        TextRenderer.drawAligned(leftKey, 10, Globals.screenHeight - 4, leftFlash ? 4 : 1, 33);
        TextRenderer.drawAligned(rightKey, Globals.screenWidth - 10, Globals.screenHeight - 4, rightFlash ? 5 : 1, 34);
        if(centerArrow)
            Globals.graphics.drawImage(skipImage, Globals.screenWidth >> 1, Globals.screenHeight - 5, 33);
    }

    public static void beginCountdown(boolean left)
    {
        leftTurn = left;
        // After five tickCountdown calls isCountdownDone returns true; further ticks go below
        // zero, and the <= 0 test still reports done.
        countdown = 5;
    }

    public static boolean isCountdownDone()
    {
        return MenuRenderer.countdown <= 0;
    }

    public static void tickCountdown()
    {
        MenuRenderer.countdown--;
    }

    /** Alias of drawText (SplashScreen drawMenuOption). */
    public static void drawMenuOption(String text, int x, int y, int w, boolean selected) { drawText(text, x, y, w, selected); }

    /** Alias of drawLabel (GameplayScreen, MissionMapPanel drawLabelWithLock). */
    public static void drawLabelWithLock(String text, int x, int y, int w, boolean selected, boolean centered, boolean showLock) { drawLabel(text, x, y, w, selected, centered, showLock); }

    public static void setForceHighlight(boolean b)
    {
        // The flag stays set until it is turned off here or by clearStatics.
        MenuRenderer.forceHighlight = b;
    }

    public static void initStatics() {
        // Only the colors are set here; the images and bottomMargin are set by initMenuAssets.
        frameColor = -14328435;
        highlightColor = -14398096;
        shadowColor = -15914687;
        accentColor = -14935012;
    }

    public static void clearStatics() {
        frameColor = 0;
        highlightColor = 0;
        shadowColor = 0;
        accentColor = 0;
        // Because bottomMargin goes back to 0, frames drawn before the next initMenuAssets call
        // reach 10 pixels lower.
        bottomMargin = 0;
        skipImage = null;
        lockImage = null;
        menuBackgroundImage = null;
        headerPatternImage = null;
        mainCornerImage = null;
        panelCornerInactiveImage = null;
        panelCornerActiveImage = null;
        backgroundPixels = null;
        animTimer = 0L;
        pulseTimer = 0L;
        countdown = 0;
        leftTurn = false;
        forceHighlight = false;
    }



}
