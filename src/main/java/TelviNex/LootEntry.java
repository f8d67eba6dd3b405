package TelviNex;

/**
 * A finished blueprint product waiting at the station that built it.
 */
public final class LootEntry {
    /** product item id */
    public int itemId;
    /** station id */
    public int targetId;
    public int amount;
    public String stationName;

    LootEntry() {
    }

    /** Something waits here (GameState.getWaitingProduct). */
    public final boolean isReady() {
        return amount > 0;
    }

    public LootEntry(ArmyUnit unit) {
        this.itemId = unit.getUnitIndex();
        this.targetId = unit.targetId;
        this.amount = unit.getCurrentCount();
        this.stationName = unit.getLabel();
    }
}
