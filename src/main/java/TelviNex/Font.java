package TelviNex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font cut from a glyph sheet. The sheet holds columns cells per row, each cellHeight pixels
 * high; cell n holds character 32 + n. A glyph advances by its inked width (rightmost opaque column
 * + 1; a space a third of a cell) plus the spacing. Characters outside 32..255 draw as '?'.
 */
public final class Font {
    private static Graphics graphics;
    private final Image sheet;
    private final int columns;
    private final int cellWidth;
    private final int cellHeight;
    private final int[] widths = new int[224];
    private int spacing;
    private int offsetY;
    private int lineHeight;

    /**
     * @param kind colour slot the canvas numbers the font by; the colour itself is in the sheet
     */
    public Font(String path, Graphics g, int kind, int cellHeight, int columns) {
        graphics = g;
        this.sheet = ImageUtils.loadImage(path, true);
        this.columns = columns;
        this.cellHeight = cellHeight;
        this.cellWidth = sheet.getWidth() / columns;
        this.lineHeight = cellHeight;
        int[] pixels = new int[cellWidth * cellHeight];
        for (int c = 0; c < widths.length && (c / columns + 1) * cellHeight <= sheet.getHeight(); c++) {
            sheet.getRGB(pixels, 0, cellWidth, (c % columns) * cellWidth, (c / columns) * cellHeight, cellWidth, cellHeight);
            for (int i = 0; i < pixels.length; i++) {
                if ((pixels[i] >>> 24) != 0 && i % cellWidth >= widths[c]) {
                    widths[c] = i % cellWidth + 1;
                }
            }
        }
        widths[0] = cellWidth / 3;
    }

    public static void setGraphics(Graphics g) {
        graphics = g;
    }

    private static int cell(char c) {
        return (c < 32 || c > 255) ? '?' - 32 : c - 32;
    }

    public final void drawString(String s, int x, int y) {
        for (int i = 0; i < s.length(); i++) {
            int c = cell(s.charAt(i));
            graphics.drawRegion(sheet, (c % columns) * cellWidth, (c / columns) * cellHeight, cellWidth, cellHeight, 0, x, y + offsetY, 20);
            x += widths[c] + spacing;
        }
    }

    /** One character per row, top to bottom. */
    public final void drawStringVertical(String s, int x, int y) {
        for (int i = 0; i < s.length(); i++) {
            drawString(s.substring(i, i + 1), x, y + i * lineHeight);
        }
    }

    public final int substringWidth(String s, int start, int end) {
        int w = 0;
        for (int i = start; i < end; i++) {
            w += widths[cell(s.charAt(i))] + spacing;
        }
        return w;
    }

    /** The drawn width: the spacing after the last glyph is not counted. */
    public final int stringWidth(String s) {
        return s.length() == 0 ? 0 : substringWidth(s, 0, s.length()) - spacing;
    }

    /** Line height, set by setLineHeight. */
    public final int getHeight() {
        return lineHeight;
    }

    public final int getSpacing() {
        return spacing;
    }

    /** Sets the spacing added after every glyph. */
    public final void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    /** Sets the vertical offset of the glyphs. */
    public final void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    /** Sets the line height. */
    public final void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
    }
}
