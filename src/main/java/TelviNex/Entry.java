package TelviNex;

/**
 * One row of a tab list: a header (with the slot type it counts, or -1), an item, an empty slot
 * of a type, a ship, a blueprint in production (unit), a finished product (loot), a medal, or an
 * action option (0 unequip, 1 sell). Headers and the preview copy of a row cannot be selected.
 */
public final class Entry {
    private static final int HEADER = 0, ITEM = 1, EMPTY = 2, SHIP = 3, UNIT = 4, LOOT = 5, MEDAL = 6, OPTION = 7;

    private int kind;
    private int option;
    public String label;
    public Item item;
    public Creature ship;
    public ArmyUnit unit;
    public LootEntry loot;
    /** slot type counted by a header, -1 none */
    public int typeIndex = -1;
    /** slot type of an empty slot */
    public int slotType;
    /** slot position of an installed item or empty slot */
    public int slotIndex;
    public int nameIndex;
    public int spriteFrame;
    public boolean selectable = true;

    public Entry(String label) {
        this(label, -1);
    }

    public Entry(String label, int typeIndex) {
        this.label = label;
        this.typeIndex = typeIndex;
        this.selectable = false;
    }

    public Entry(String label, boolean selectable, int option) {
        this.kind = OPTION;
        this.label = label;
        this.selectable = selectable;
        this.option = option;
    }

    public Entry(Item item) {
        this.kind = ITEM;
        this.item = item;
    }

    public Entry(int slotType) {
        this.kind = EMPTY;
        this.slotType = slotType;
    }

    /** A medal: its name index and level (0 not earned), the level being the sprite frame. */
    public Entry(int nameIndex, int level) {
        this.kind = MEDAL;
        this.nameIndex = nameIndex;
        this.spriteFrame = level;
    }

    public Entry(Creature ship) {
        this.kind = SHIP;
        this.ship = ship;
    }

    public Entry(ArmyUnit unit) {
        this.kind = UNIT;
        this.unit = unit;
    }

    public Entry(LootEntry loot) {
        this.kind = LOOT;
        this.loot = loot;
    }

    /** Preview copy of a row. */
    public Entry(Entry e) {
        this.kind = e.kind;
        this.option = e.option;
        this.label = e.label;
        this.item = e.item;
        this.ship = e.ship;
        this.unit = e.unit;
        this.loot = e.loot;
        this.typeIndex = e.typeIndex;
        this.slotType = e.slotType;
        this.slotIndex = e.slotIndex;
    }

    public final boolean isHeader() { return kind == HEADER; }

    public final boolean isItem() { return kind == ITEM; }

    public final boolean isEmptySlot() { return kind == EMPTY; }

    public final boolean isShip() { return kind == SHIP; }

    public final boolean isUnit() { return kind == UNIT; }

    public final boolean isLoot() { return kind == LOOT; }

    public final boolean isOption() { return kind == OPTION; }

    public final boolean isUnequipOption() { return kind == OPTION && option == 0; }

    public final boolean isSellOption() { return kind == OPTION && option == 1; }

    /** Whether the row can be selected (GameplayScreen). */
    public final boolean isAvailable() { return selectable; }

    /** A locked item cannot be traded. */
    public final boolean isBlocked() {
        return kind == ITEM && item.isLocked();
    }

    /** Item id of an item, a blueprint's product or a finished product; -1 for other rows. */
    public final int getItemId() {
        return kind == UNIT ? unit.getUnitIndex() : kind == LOOT ? loot.itemId : item != null ? item.getId() : -1;
    }

    public final int getPrice() {
        return kind == SHIP ? ship.getPrice() : item.getPrice();
    }
}
