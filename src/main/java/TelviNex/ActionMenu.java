package TelviNex;

/**
 * The autopilot's destination list: retreat, then the gate, the station, the asteroid field, the
 * mission waypoint and the open Carrier, each only when the level has it.
 */
public final class ActionMenu {
    /** destination codes of the shown entries: 0 retreat, 1 gate, 2 station, 3 planet, 4 waypoint, 5 Carrier */
    private final int[] codes = new int[6];
    private final String[] labels = new String[6];
    private int count;
    private int cursor;

    public ActionMenu(SpaceLevel level) {
        add(0, Globals.texts.getString(281));
        if (level.getStations() != null && level.getStations()[1] != null) {
            add(1, Globals.texts.getString(271));
        }
        if (level.getStations() != null && level.getStations()[0] != null) {
            add(2, GameState.getHero().getName() + " " + Globals.texts.getString(40));
        }
        if (level.getAnchor() != null) {
            add(3, Globals.texts.getString(273));
        }
        if (level.getFormation() != null) {
            add(4, Globals.texts.getString(272));
        }
        if (level.getStations() != null && level.getStations()[3] instanceof Dreadnought && ((Dreadnought) level.getStations()[3]).isOpen()) {
            add(5, Globals.texts.getString(269));
        }
    }

    private void add(int code, String label) {
        this.codes[this.count] = code;
        this.labels[this.count++] = label;
    }

    /** A framed list in the middle of the screen; the entry under the cursor is highlighted. */
    public final void render() {
        int lineHeight = TextRenderer.getLineHeight();
        int width = Globals.screenWidth - 40;
        int height = 22 + this.count * lineHeight;
        int top = (Globals.screenHeight - height) >> 1;
        MenuRenderer.drawButton(Globals.texts.getString(270), 20, top, width, height);
        for (int i = 0; i < this.count; ++i) {
            TextRenderer.drawAligned(this.labels[i], Globals.screenWidth >> 1, top + 18 + i * lineHeight, i == this.cursor ? 0 : 1, 8);
        }
    }

    public final void moveCursorUp() {
        this.cursor = (this.cursor + this.count - 1) % this.count;
    }

    public final void moveCursorDown() {
        this.cursor = (this.cursor + 1) % this.count;
    }

    public final int getSelection() {
        return this.codes[this.cursor];
    }
}
