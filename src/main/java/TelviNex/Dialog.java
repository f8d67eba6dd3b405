package TelviNex;

import javax.microedition.lcdui.Image;

/**
 * Framed text box over the screen: a hint, an incoming call (caller's text, the wingmen's names
 * and their face) or a task (0 offer: its description; 1 success: text 5 with the reward for #C;
 * 2 failure: text 7). Held up/down scroll the rows; fire pages on and closes the last page.
 */
public final class Dialog {
    /**
     * tutorial stages whose task ends in flight: a scripted mission (SpaceLevel.spawnScripted), or
     * a wait near a station (kind 20 at 18, 19 and 30), which findReadyTask meets only in flight
     */
    private static final int[] ENDS_IN_FLIGHT = { 0, 1, 4, 7, 14, 16, 18, 19, 21, 24, 25, 26, 28, 29, 30, 36, 38, 40, 41 };

    private String title;
    private String[] lines;
    private Image[] face;
    private int first;
    private int scrollTime;

    public Dialog() {
    }

    public Dialog(String text) {
        open(null, text, null);
    }

    /** An incoming call: the text under the caller's name, then the names it is about. */
    public Dialog(String text, String caller, String[] names) {
        StringBuffer sb = new StringBuffer(text);
        for (int i = 0; names != null && i < names.length; i++) {
            sb.append('\n').append(names[i]);
        }
        open(caller, sb.toString(), FaceSprites.loadFaceImages(GameState.wingmenFace));
    }

    public Dialog(Loot task, SpaceLevel level, int mode) {
        show(task, mode);
    }

    /** Such a story stage ends with the task's result dialog in flight. */
    public static boolean isStageOpen(int stage) {
        for (int i = 0; i < ENDS_IN_FLIGHT.length; i++) {
            if (ENDS_IN_FLIGHT[i] == stage) {
                return true;
            }
        }
        return false;
    }

    /** The other story stages may offer their task in flight. */
    public static boolean isStageUnlocked(int stage) {
        return !isStageOpen(stage);
    }

    public final void show(Loot task, int mode) {
        String text = mode == 0 ? task.getDescription() : mode == 1
                ? GameState.replaceSubstring(Globals.texts.getString(5), MenuRenderer.formatThousands(task.getValue()), "#C")
                : Globals.texts.getString(7);
        // the result is kept on the task: flight tells a failure (isFailed) from a success (isComplete)
        if (mode == 1) {
            task.markComplete(true);
        } else if (mode == 2) {
            task.setFailed(true);
        }
        open(task.getName(), text, null);
    }

    private void open(String title, String text, Image[] face) {
        this.title = title;
        this.face = face;
        this.lines = TextRenderer.wrapText(text, Globals.screenWidth - 20, 1, face == null ? 0 : FaceSprites.panelWidth + 3, face == null ? 0 : FaceSprites.panelHeight);
        this.first = 0;
    }

    private int visibleRows() {
        return (Globals.screenHeight - 80) / TextRenderer.getLineHeight();
    }

    /** Held up (2) or down (64) moves one row every 150 ms. */
    public final void update(int keys, int dt) {
        scrollTime += dt;
        if (scrollTime > 150 && (keys & 66) != 0) {
            scrollTime = 0;
            first = Math.max(0, Math.min(first + ((keys & 2) != 0 ? -1 : 1), lines.length - visibleRows()));
        }
    }

    /** Fire pages on; false once the last page is closed. */
    public final boolean handleKey(int key) {
        if (key == 256 || key == 16384) {
            if (first + visibleRows() >= lines.length) {
                return false;
            }
            first += visibleRows();
        }
        return true;
    }

    public final void render() {
        int h = Globals.screenHeight - 40;
        MenuRenderer.drawButtonFrame(title == null ? "" : title, 5, 10, Globals.screenWidth - 10, h, true);
        if (face != null && first == 0) {
            FaceSprites.drawFace(face, 10, 27, 20);
        }
        String[] page = new String[Math.min(visibleRows(), lines.length - first)];
        System.arraycopy(lines, first, page, 0, page.length);
        TextRenderer.drawIndentedLines(page, 10, 27, 1, first == 0 && face != null ? FaceSprites.panelWidth + 3 : 0, face == null ? 0 : FaceSprites.panelHeight - first * TextRenderer.getLineHeight());
    }

    public final void dispose() {
        face = null;
        lines = null;
    }
}
