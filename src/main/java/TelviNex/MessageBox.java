package TelviNex;

/**
 * Message box in the middle of the screen: a plain message (OK, text 253) or a question with yes
 * (text 38, left) and no (text 39, right). Showing a box selects yes.
 */
public final class MessageBox {
    private String[] lines;
    private boolean question;
    private boolean yes;

    public final void show(String text) {
        show(text, false);
    }

    public final void show(String text, boolean question) {
        this.lines = TextRenderer.splitLines(text, Globals.screenWidth - 24);
        this.question = question;
        this.yes = true;
    }

    /** Alias of show (ShipHangarScreen). */
    public final void showQuestion(String text, boolean question) { show(text, question); }

    public final void selectYes() {
        yes = true;
    }

    public final void selectNo() {
        yes = false;
    }

    /** Alias of selectYes (ShipHangarScreen). */
    public final void selectPrevious() { selectYes(); }

    /** Alias of selectNo (ShipHangarScreen). */
    public final void selectNext() { selectNo(); }

    /** Alias of selectYes (MissionMapPanel). */
    public final void moveUp() { selectYes(); }

    /** Alias of selectNo (MissionMapPanel). */
    public final void moveDown() { selectNo(); }

    /** Alias of selectYes (ItemActionScreen, GalaxyMapScreen). */
    public final void scrollUp() { selectYes(); }

    /** Alias of selectNo (ItemActionScreen, GalaxyMapScreen). */
    public final void scrollDown() { selectNo(); }

    public final boolean isYes() {
        return yes;
    }

    /** Alias of isYes (GameScreen3, ShipHangarScreen, MissionMapPanel, GalaxyMapScreen). */
    public final boolean isConfirmed() { return isYes(); }


    public final void draw() {
        int lh = TextRenderer.getLineHeight();
        int h = (lines.length + 2) * lh + 20;
        int top = (Globals.screenHeight - h) >> 1;
        MenuRenderer.drawButtonFrame("", 4, top, Globals.screenWidth - 8, h, true);
        TextRenderer.drawCenteredLines(lines, Globals.screenWidth >> 1, top + 17, 1, 8);
        int y = top + 17 + (lines.length + 1) * lh - (lh >> 1);
        if (question) {
            TextRenderer.drawAligned(Globals.texts.getString(38), Globals.screenWidth / 3, y, yes ? 2 : 1, 24);
            TextRenderer.drawAligned(Globals.texts.getString(39), Globals.screenWidth * 2 / 3, y, yes ? 1 : 2, 24);
        } else {
            TextRenderer.drawAligned(Globals.texts.getString(253), Globals.screenWidth >> 1, y, 2, 24);
        }
    }

    /** Alias of draw (ShipHangarScreen). */
    public final void paint() { draw(); }
}
