package TelviNex.Main;

import TelviNex.DurationFormatter;
import TelviNex.GameState;
import TelviNex.Globals;
import TelviNex.MenuRenderer;
import TelviNex.TextRenderer;

/**
 * Hub entry 4 (text 64): tab 0 lists the player's statistics (texts 165..171), tab 1 the medals.
 * Left and right switch tabs, up and down scroll, the right soft key leaves.
 */
public final class StatusScreen {
    private MedalListPanel panel;
    private ScrollableList stats;

    /** Rebuilt on every open so the figures are current. */
    public final void open() {
        panel = new MedalListPanel(new String[]{Globals.texts.getString(64), Globals.texts.getString(63)}, Globals.texts.getString(64));
        int systems = 0;
        boolean[] known = GameState.getUnlockedLocations();
        for (int i = 0; known != null && i < known.length; ++i) {
            if (known[i]) {
                ++systems;
            }
        }
        int[] values = {GameState.getLevelValue(), GameState.getMissionsDone(), GameState.getBarTalks(),
                GameState.getStationsVisited(), GameState.getCargoPickedUp(), systems};
        String[] rows = new String[values.length + 1];
        rows[0] = Globals.texts.getString(165) + ": " + DurationFormatter.formatDuration(GameState.getElapsedTime());
        for (int i = 1; i < rows.length; ++i) {
            rows[i] = Globals.texts.getString(165 + i) + ": " + values[i - 1];
        }
        // The list starts below the panel's tab row; TabView puts rows 14 px under its top.
        stats = new ScrollableList(panel.textX, panel.contentTop - 14, panel.width - 12, panel.top + panel.height - panel.contentTop, rows);
        stats.setRowHeight(TextRenderer.getLineHeight() + 2);
        stats.updateLayout();
    }

    public final void update(int keys, int delta) {
        panel.paint();
        if (panel.getTabIndex() == 0) {
            stats.paint();
        }
        MenuRenderer.drawSoftKeys("", Globals.texts.getString(65));
    }

    /** Returns false when the screen closes. */
    public final boolean handleKey(int key) {
        if (key == 8192) {
            return false;
        }
        if (key == 4) {
            panel.previousTab();
        } else if (key == 32) {
            panel.nextTab();
        } else if (key == 2) {
            if (panel.getTabIndex() == 0) {
                stats.moveCursorUp();
            } else {
                panel.moveCursorUp();
            }
        } else if (key == 64) {
            if (panel.getTabIndex() == 0) {
                stats.moveCursorDown();
            } else {
                panel.moveCursorDown();
            }
        }
        return true;
    }

    public final void release() {
        if (panel != null) {
            panel.releaseImages();
        }
        panel = null;
        stats = null;
    }
}
