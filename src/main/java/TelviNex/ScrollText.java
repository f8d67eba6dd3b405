package TelviNex;

import javax.microedition.lcdui.Graphics;

/** Text wrapped into a box and drawn clipped to it; held keys scroll it by 1 px per 20 ms. */
public final class ScrollText {
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private String[] lines;
    private int font;
    private boolean rightAligned;
    /** scroll position in ms of held key */
    private int scrollTime;

    public ScrollText(int x, int y, int width, int height, String text) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        setText(text);
    }

    public final void setFont(int font) {
        this.font = font;
    }

    public final void setRightAligned(boolean rightAligned) {
        this.rightAligned = rightAligned;
    }

    public final void setText(String text) {
        lines = TextRenderer.splitLines(text, width);
        scrollTime = 0;
    }

    public final int getLineCount() {
        return lines.length;
    }

    /** Scrolls up for dt ms. */
    public final void scrollUp(int dt) {
        scroll(-dt);
    }

    /** Scrolls down for dt ms, as far as the last line. */
    public final void scroll(int dt) {
        scrollTime = Math.max(0, Math.min(scrollTime + dt, Math.max(0, TextRenderer.measureLines(lines) - height) * 20));
    }

    public final void draw() {
        Graphics g = Globals.graphics;
        g.setClip(x, y, width, height);
        for (int i = 0; i < lines.length; i++) {
            TextRenderer.drawAligned(lines[i], rightAligned ? x + width : x, y - scrollTime / 20 + i * TextRenderer.getLineHeight(), font, rightAligned ? 18 : 17);
        }
        g.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
    }
}
