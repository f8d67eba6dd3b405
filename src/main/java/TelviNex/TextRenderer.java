package TelviNex;

import javax.microedition.lcdui.Graphics;

/**
 * Text drawing helper. Keeps a list of fonts and draws single strings,
 * aligned strings and wrapped paragraphs with them.
 */
public final class TextRenderer {

    /**
     * Null until loadFont runs with a graphics surface set. Most methods index it without a null
     * check, and font 0 is used for line height and default measuring.
     */
    private static Font[] fonts;
    // the graphics surface the fonts draw on
    private static Graphics graphics;

    /**
     * Drop all fonts and request a garbage collection.
     */
    public static void clearFonts() {
        if (fonts != null) {
            for (int i = 0; i < fonts.length; i++) {
                fonts[i] = null;
            }
            fonts = null;
        }
        System.gc();
    }

    /**
     * Set the current graphics surface for the fonts.
     * 
     * @param g graphics surface
     */
    public static void setGraphics(Graphics g) {
        graphics = g;
        if (fonts != null) {
            for (int j = 0; j < fonts.length; j++) {
                Font.setGraphics(graphics);
            }
        }
    }

    /**
     * Add a font to this TextRenderer. Nothing is added while no graphics surface is set.
     * 
     * @param path font image path
     * @param kind value passed to the font
     * @param cellHeight unused
     * @param columns unused
     */
    public static void loadFont(String path, int kind, int cellHeight, int columns) {
        // Without a surface the call is dropped, so setGraphics must come first. Each call grows
        // the array by one, and the new font's index equals the previous count; the third call
        // creates index 2.
        if (graphics != null) {
            if (fonts == null) {
                fonts = new Font[1];
                fonts[0] = new Font(path, graphics, kind, 15, 16);
                return;
            }
            //just copy the existing array
            Font[] previous = fonts;
            //make a new array of size++
            fonts = new Font[previous.length + 1];
            //copy all the elements back from previous to fonts
            //but leave a space at the end 
            System.arraycopy(previous, 0, fonts, 0, previous.length);
            //and add the font to that free space at the end
            fonts[previous.length] = new Font(path, graphics, kind, 15, 16);
        }
    }

    /**
     * Set a spacing of -2 on a font.
     * 
     * @param spacing unused
     * @param font font to use
     */
    public static void setSpacing(int spacing, int font)
    {
        if (font >= 0 && font < fonts.length) {
            fonts[font].setSpacing(-2);
        }
    }

    /**
     * Draw a string to the screen at the given position.
     * 
     * @param text String text to draw
     * @param x target x coordinate
     * @param y target y coordinate
     * @param id font to use
     */
    public static void drawLabel(String text, int x, int y, int id) {
        if (id >= 0 && id < fonts.length) {
            fonts[id].drawString(text, x, y);
        }
    }

    /**
     * Draw text using alignment flags.
     * 
     * @param text text to draw
     * @param x target x coordinate for drawing text on screen
     * @param y target y coordinate for drawing text on screen
     * @param font font to use
     * @param anchor alignment flags
     */
    public static void drawAligned(String text, int x, int y, int font, int anchor) {
        // Flag 8 centers on x, so a 40 pixel string moves 20 pixels left. Flag 4 centers on y;
        // 0x20 aligns the bottom and is ignored when 4 is set. Flag 2 aligns the right end on x.
        // font is used as an index without a range check.
        if ((anchor & 8) != 0) {
            x -= (fonts[font].stringWidth(text) >> 1);
        }
        if ((anchor & 4) != 0) {
            y -= (fonts[font].getHeight() >> 1);
        } else if ((anchor & 0x20) != 0) {
            y -= fonts[font].getHeight();
        }
        if ((anchor & 2) != 0) {
            x -= fonts[font].stringWidth(text);
        }
        fonts[font].drawString(text, x, y);
    }

    /**
     * Draw an array of strings at the given position.
     * 
     * @param lines Array of text to draw to graphics surface
     * @param x target x coordinate
     * @param y target y coordinate
     * @param id font to use
     */
    public static void drawLines(String[] lines, int x, int y, int id) {
        if (id >= 0 && id < fonts.length) {
            for (int i = 0; i < lines.length; i++) {
                // Row spacing uses font 0's height, whichever font draws.
                fonts[id].drawString(
                        lines[i],
                        x, y + i * TextRenderer.getLineHeight());
            }
        }
    }

    /**
     * Draw an array of strings, i.e. paragraphs of text, with indentation applied to the rows
     * that lie within indentHeight.
     * 
     * @param lines Array of text to draw to the LCDUI surface.
     * @param x target x coordinate for drawing text on screen
     * @param y target y coordinate for drawing text on screen
     * @param id font to use
     * @param indent indent applied to the first rows.
     * @param indentHeight height covered by the indented rows.
     */
    public static void drawIndentedLines(String[] lines, int x, int y, int id, int indent, int indentHeight) {
        if (id >= 0 && id < fonts.length) {
            // Number of indented rows: an indentHeight of 30 with 12 pixel lines gives 30/12+1 = 3
            // rows, and zero or negative gives none. wrapText uses the same formula, so its
            // shortened rows line up with these.
            int indentedRows = (indentHeight > 0) ? indentHeight / TextRenderer.getLineHeight() + 1 : 0;
            for (int i = 0; i < lines.length; i++) {
                int textX = (i < indentedRows) ? x + indent : x;
                fonts[id].drawString(lines[i], textX, y + i * TextRenderer.getLineHeight());
            }
        }
    }

    /**
     * Draw an array of strings, i.e. paragraphs of text, with alignment flags applied.
     * 
     * @param lines Array of text to draw to the LCDUI surface.
     * @param x target x coordinate for drawing text on screen
     * @param y target y coordinate for drawing text on screen
     * @param id font to use
     * @param anchor alignment flags
     */
    public static void drawCenteredLines(String[] lines, int x, int y, int id, int anchor) {
        if (id >= 0 && id < fonts.length) {
            int dY = TextRenderer.getLineHeight();
            int dXOffset = 0;
            for (int i = 0; i < lines.length; i++) {
                // Flag 8 centers each row on x; in vertical mode this offset is not applied.
                dXOffset = ((anchor & 8) != 0) ? -(fonts[id].stringWidth(lines[i]) >> 1) : 0;
                if ((anchor & 2) != 0) {
                    fonts[id].drawStringVertical(lines[i], x, y + i * dY);
                } else {
                    fonts[id].drawString(lines[i], x + dXOffset, y + i * dY);
                }
            }
        }
    }

    /**
     * Measure the width of the passed in text.
     * 
     * @param text text to measure
     * @return width of text in pixels
     */
    public static int measureWidth(String text) {
        return TextRenderer.measureWidthIn(text, 0);
    }

    /**
     * Measure the width of the passed in text in the given font.
     * 
     * @param text text to measure
     * @param id font to use
     * @return width of text in pixels
     */
    public static int measureWidthIn(String text, int id) {
        // An out-of-range index yields 0 rather than an exception.
        if (id >= 0 && id < fonts.length) {
            return fonts[id].stringWidth(text);
        }
        return 0;
    }

    /**
     * Reset the vertical offset of the first font.
     * 
     * @param offset unused
     */
    public static void setDefaultOffset(int offset) {
        fonts[0].setOffsetY(0);
    }

    /**
     * Reset the vertical offset of the font at the given array index.
     * 
     * @param offset unused
     * @param index font array index to use
     */
    public static void setOffset(int offset, int index) {
        if (index >= 0 && index < fonts.length) {
            fonts[index].setOffsetY(0);
        }
    }

    /**
     * Get the line height of the first font.
     * 
     * @return height of text line in pixels
     */
    public static int getLineHeight() {
        return fonts[0].getHeight();
    }

    /**
     * Calculate how high an array of lines is in pixels.
     * 
     * @param paragraphs Lines of text to measure.
     * 
     * @return height of the lines in pixels
     */
    public static int measureLines(String[] paragraphs) {
        return paragraphs.length * fonts[0].getHeight();
    }

    public static void setDefaultLineHeight(int height) {
        fonts[0].setLineHeight(11);
    }

    /**
     * Set a line height of 11 on the font at the given index.
     *
     * @param height unused
     * @param index font array index to use
     */
    public static void setLineHeight(int height, int index) {
        if (index >= 0 && index < fonts.length) {
            fonts[index].setLineHeight(11);
        }
    }

    /**
     * Break a text into rows of a given width.
     * 
     * @param text text to process
     * @param width pixel width of a row.
     * @param font font to use.
     * @param indent width taken off the first rows.
     * @param indentHeight height covered by the shortened rows.
     * @return array of rows
     */
    public static String[] wrapText(String text, int width, int font, int indent, int indentHeight) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(text);
        // The trailing break makes the last row end on a break. Every fitLine call here then
        // consumes at least one character, so both loops end.
        buffer.append("\n");
        String source = buffer.toString();
        int nLines = 0;
        int nextLine = 0;
        String subs;
        int indentedRows = (indentHeight > 0) ? indentHeight / TextRenderer.getLineHeight() + 1 : 0;
        // This pass only counts rows to size the array. The second pass must apply the same widths
        // so it produces the same rows. The first rows are shortened by indent, matching
        // drawIndentedLines.
        while (nextLine < source.length()) {
            int rowWidth = (nLines < indentedRows) ? width - indent : width;
            subs = TextRenderer.fitLine(source.substring(nextLine, source.length()), rowWidth, font, false);
            // fitLine swaps a line break for a space without changing length, so the row length is
            // exactly the number of characters consumed.
            nextLine += subs.length();
            nLines++;
        }
        nextLine = 0;
        String[] lines = new String[nLines];
        for (int i = 0; i < nLines; i++) {
            int rowWidth = (i < indentedRows) ? width - indent : width;
            lines[i] = TextRenderer.fitLine(source.substring(nextLine, source.length()), rowWidth, font, false);
            nextLine += lines[i].length();
            lines[i] = lines[i].trim();
        }
        return lines;
    }

    /**
     * Split a provided string into rows using the first font.
     * 
     * @param text text to process
     * @param xLim pixel width of a row.
     * @return array of rows to draw to the LCDUI surface.
     */
    public static String[] splitLines(String text, int xLim) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(text);
        buffer.append("\n");
        String source = buffer.toString();
        int nLines = 0;
        int nextLine = 0;
        String subs;
        while (nextLine < source.length()) {
            subs = TextRenderer.fitLine(source.substring(nextLine, source.length()), xLim, 0, false);
            nextLine += subs.length();
            nLines++;
        }
        nextLine = 0;
        String[] lines = new String[nLines];
       for (int i = 0; i < nLines; i++) {
            lines[i] = TextRenderer.fitLine(source.substring(nextLine, source.length()), xLim, 0, false);
            nextLine += lines[i].length();
            lines[i] = lines[i].trim();
        }
        return lines;
    }

    /**
     * Take the leading part of a text that fits in the given width, breaking at the last
     * space or line break where possible.
     * 
     * @param text text to process
     * @param maxWidth pixel width of a row.
     * @param font font to use.
     * @param breakAnywhere true to allow a break after any character
     * @return the leading row of the text.
     */
    public static String fitLine(String text, int maxWidth, int font, boolean breakAnywhere) {
        // Width starts at half the font spacing: with spacing 4, measuring starts from 2.
        int spacing = (font >= 0 && font < fonts.length) ? fonts[font].getSpacing() : 0;
        int width = spacing >> 1;
        int lastBreak = 0;
        int i = 0;
        for (; i < text.length(); i++) {
            // Remembers the last place a row may end; with breakAnywhere every character qualifies.
            if (breakAnywhere || text.charAt(i) == ' ' || text.charAt(i) == '\n' || text.charAt(i) == '\r') {
                lastBreak = i;
            }
            width += fonts[font].substringWidth(text, i, i + 1);
            if (width < maxWidth) {
            } else if (0 < lastBreak) {
                return text.substring(0, lastBreak + 1);
            } else {
                return text.substring(0, i + 1);
            }
            // A line break within the width ends the row here and is replaced by a space of equal
            // length.
            if (text.charAt(i) == '\n' || text.charAt(i) == '\r') {
                if (text.charAt(i) == '\n') {
                    return text.substring(0, i + 1).replace('\n', ' ');
                }
                return text.substring(0, i + 1).replace('\r', ' ');
            }

        }
        // Text that runs out without overflow or a break is returned whole. A single character or
        // empty text gives an empty row.
        if (0 < text.length() - 1) {
            return text.substring(0, text.length());
        }
        return "";
    }

    /** Alias of drawAligned (GameScreen3 drawText). */
    public static void drawText(String text, int x, int y, int font, int anchor) { drawAligned(text, x, y, font, anchor); }

    /** Alias of drawAligned (GameplayScreen drawAnchoredText). */
    public static void drawAnchoredText(String text, int x, int y, int font, int anchor) { drawAligned(text, x, y, font, anchor); }

    /** Alias of measureWidthIn (MissionMapPanel measureWidth). */
    public static int measureWidth(String text, int font) { return measureWidthIn(text, font); }

    public static void initStatics() {
    }

    public static final void clearStatics() {
        // After this, loadFont adds nothing until setGraphics is called again, and drawing calls
        // fail until fonts are added.
        fonts = null;
        graphics = null;
    }

    static {
        Static.regClass(52);
        initStatics();
    }
}
