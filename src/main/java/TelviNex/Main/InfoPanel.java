package TelviNex.Main;

import TelviNex.Globals;
import TelviNex.MenuRenderer;
import TelviNex.ScrollText;
import TelviNex.TextRenderer;
import TelviNex.TextResources;

/**
 * Hub entry 5 (text 66): the help pages. Page n has the title TextResources.helpTitleIds[n] and the
 * text TextResources.helpTextIds[n] (the hints the hub and flight show once, e.g. 79/309 trade,
 * 218/314 bar, 72/315 map). Left and right turn pages, up and down scroll; the left soft key
 * toggles the index of all titles, where fire opens the chosen page.
 */
public final class InfoPanel {
    private int page;
    private boolean indexView;
    /** set when handleKey used the key itself, so the hub does not close the panel on it */
    private boolean keyUsed;
    private ScrollText body;
    private ScrollableList index;

    public InfoPanel() {
        int top = 18 + TextRenderer.getLineHeight();
        body = new ScrollText(8, top, Globals.screenWidth - 16, Globals.screenHeight - top - 24, "");
        String[] titles = new String[TextResources.helpTitleIds.length];
        for (int i = 0; i < titles.length; ++i) {
            titles[i] = Globals.texts.getString(TextResources.helpTitleIds[i]);
        }
        index = new ScrollableList(4, 4, Globals.screenWidth - 8, Globals.screenHeight - 28, titles);
        index.setRowHeight(TextRenderer.getLineHeight() + 2);
        index.updateLayout();
        index.showCursor(true);
    }

    /** Opens page n (wrapping) in the page view, scrolled to the top. */
    public final void setPage(int n) {
        int count = TextResources.helpTextIds.length;
        page = (n % count + count) % count;
        indexView = false;
        body.setText(Globals.texts.getString(TextResources.helpTextIds[page]));
    }

    /** Held up/down keep scrolling the page. */
    public final void update(int keys, int delta) {
        MenuRenderer.advanceTimers(delta);
        if (!indexView && (keys & 2) != 0) {
            body.scrollUp(delta);
        }
        if (!indexView && (keys & 64) != 0) {
            body.scroll(delta);
        }
    }

    public final void render() {
        MenuRenderer.drawMenuBackground();
        MenuRenderer.drawFrame(Globals.texts.getString(66));
        if (indexView) {
            index.paint();
            MenuRenderer.drawSoftKeys("", Globals.texts.getString(65));
            return;
        }
        TextRenderer.drawLabel(Globals.texts.getString(TextResources.helpTitleIds[page]), 8, 16, 2);
        TextRenderer.drawAligned((page + 1) + "/" + TextResources.helpTextIds.length, Globals.screenWidth - 8 - TextRenderer.measureWidthIn((page + 1) + "/" + TextResources.helpTextIds.length, 1), 16, 1, 0);
        body.draw();
        MenuRenderer.drawSoftKeys(Globals.texts.getString(66), Globals.texts.getString(65));
    }

    /** In the index, fire opens the chosen page and the right soft key returns to the page. */
    public final void handleKey(int key) {
        keyUsed = indexView && (key == 256 || key == 8192);
        if (keyUsed && key == 256) {
            setPage(index.getItemIndex());
        } else if (keyUsed) {
            indexView = false;
        }
    }

    public final void moveLeft() {
        if (!indexView) {
            setPage(page - 1);
        }
    }

    public final void moveRight() {
        if (!indexView) {
            setPage(page + 1);
        }
    }

    public final void scrollUp(int delta) {
        if (indexView) {
            index.moveCursorUp();
        } else {
            body.scrollUp(delta);
        }
    }

    public final void scrollDown(int delta) {
        if (indexView) {
            index.moveCursorDown();
        } else {
            body.scroll(delta);
        }
    }

    public final void toggleView() {
        indexView = !indexView;
    }

    /** The right soft key closes the panel unless it left the index. */
    public final boolean canGoBack() {
        return !keyUsed;
    }

    /** Fire closes the panel unless it opened a page from the index. */
    public final boolean canClose() {
        return !keyUsed;
    }

    public final void release() {
        body = null;
        index = null;
    }
}
