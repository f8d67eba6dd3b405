/*
 * Shows wrapped text in a frame: setText wraps and stores the lines, and draw does nothing until
 * setText has been called.
 */
package TelviNex;

/** Framed text box at a fixed place; shows nothing until it has a text. */
public final class Popup {
    private final int x;
    private final int y;
    private final int width;
    private String[] lines;
    private boolean centered;

    public Popup(int x, int y, int width) {
        this.x = x;
        this.y = y;
        this.width = width;
    }

    public final void setText(String text, boolean centered) {
        // Wraps 12 narrower than the box, leaving the 6-pixel margin on each side that draw uses.
        this.lines = TextRenderer.splitLines(text, width - 12);
        this.centered = centered;
    }

    public final void draw() {
        if (lines != null) {
            MenuRenderer.drawButtonFrame(null, x, y, width, TextRenderer.measureLines(lines) + 12, true);
            // Centred text is anchored at the box's midpoint; otherwise it starts 6 in from the
            // left edge.
            TextRenderer.drawCenteredLines(lines, centered ? x + (width >> 1) : x + 6, y + 6, 1, centered ? 8 : 0);
        }
    }
}
