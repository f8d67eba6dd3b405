package TelviNex;

import java.util.Vector;

/**
 * An item: a catalogue entry (GameData.getItems()[id], index == id) and a stack of it in cargo,
 * in a ship slot or in a station's stock. Copies share the catalogue data and carry their own
 * amount, stock, local price and flags.
 */
public final class Item {
    /** marks an attribute the item does not have */
    public static final int ABSENT = -979797979;

    private int id;
    private int[] row;
    private int[] attributes;
    private int[] componentIds;
    private int[] componentAmounts;
    private Object owner;

    private int amount;
    private int stock;
    private int assigned;
    private int value;
    private boolean equipped;
    private boolean locked;

    /**
     * row: type, kind, price, rank, chance, tier, rarity, drop rate, origin system, dearest
     * system, special, multiple, linked id. attributes: (index, value) pairs.
     */
    public Item(int id, int[] row, int[] attributePairs, int[] componentIds, int[] componentAmounts) {
        this.id = id;
        this.row = row;
        this.attributes = new int[37];
        for (int i = 0; i < 37; i++) {
            this.attributes[i] = ABSENT;
        }
        for (int i = 0; i < attributePairs.length; i += 2) {
            this.attributes[attributePairs[i]] = attributePairs[i + 1];
        }
        this.componentIds = componentIds;
        this.componentAmounts = componentAmounts;
        // a special item belongs to its home system and is never random loot or a bar offer
        this.owner = row[10] != 0 ? new Integer(row[8]) : null;
        this.amount = 1;
    }

    private Item(Item source, int amount) {
        this.id = source.id;
        this.row = source.row;
        this.attributes = source.attributes;
        this.componentIds = source.componentIds;
        this.componentAmounts = source.componentAmounts;
        this.owner = source.owner;
        this.value = source.value;
        this.amount = amount;
    }

    public final int getId() { return id; }

    /** Alias of getId (GameController, ItemInfoPanel). */
    public final int getIndex() { return id; }

    /** 0 primary weapon, 1 secondary weapon, 2 turret, 3 equipment, 4 goods */
    public final int getType() { return row[0]; }

    /** Alias of getType: the frame in item_types (ItemInfoPanel). */
    public final int getVariant() { return row[0]; }

    public final int getKind() { return row[1]; }

    /** The kind also serves as subtype (10 = armour). */
    public final int getSubtype() { return row[1]; }

    public final int getRequiredRank() { return row[3]; }

    public final int getChance() { return row[4]; }

    public final int getTier() { return row[5]; }

    public final int getRarity() { return row[6]; }

    public final int getDropRate() { return row[7]; }

    /** System where the item is made, where it is cheapest. */
    public final int getLocationIndex() { return row[8]; }

    /** System where it sells dearest. */
    public final int getTargetLocation() { return row[9]; }

    public final boolean allowsMultiple() { return row[11] != 0; }

    public final int getLinkedId() { return row[12]; }

    public final Object getOwner() { return owner; }

    public final int getAttribute(int n) { return attributes[n]; }

    /** Alias of getAttribute (GameState). */
    public final int getProperty(int n) { return attributes[n]; }

    /** Alias of getAttribute (MiningBar). */
    public final int getValue(int n) { return attributes[n]; }

    /** Recipe of a blueprint product; null for every other item. */
    public final int[] getComponentIds() { return componentIds; }

    public final int[] getComponentAmounts() { return componentAmounts; }

    /** Local price when one was set, else the catalogue price (0 = not for sale). */
    public final int getPrice() { return value > 0 ? value : row[2]; }

    public final int getValue() { return getPrice(); }

    public final void setValue(int value) { this.value = value; }

    public final int getSellPrice() { return getPrice() * 9 / 10; }

    /** Lowest price, in the system where it is made. */
    public final int getMinPrice() { return row[2] * 3 / 4; }

    /** Highest price, in the system where it is dearest. */
    public final int getMaxPrice() { return row[2] * 5 / 4; }

    public final int getAmount() { return amount; }

    public final void setAmount(int amount) { this.amount = amount; }

    public final void addAmount(int n) { amount += n; }

    /** Alias of getAmount. */
    public final int getCount() { return amount; }

    /** Alias of setAmount. */
    public final void setCount(int n) { amount = n; }

    /** Alias of addAmount. */
    public final void addCount(int n) { amount += n; }

    public final int getStock() { return stock; }

    public final void setStock(int stock) { this.stock = stock; }

    public final int getAssigned() { return assigned; }

    public final void setAssigned(int assigned) { this.assigned = assigned; }

    public final boolean isEquipped() { return equipped; }

    public final void setEquipped(boolean equipped) { this.equipped = equipped; }

    /** Alias of isEquipped (GameScreen3). */
    public final boolean isActive() { return equipped; }

    /** Alias of isEquipped (MissionMapPanel). */
    public final boolean isUsable() { return equipped; }

    public final boolean isLocked() { return locked; }

    public final void setLocked(boolean locked) { this.locked = locked; }

    /** Alias of setEquipped: marks mission cargo picked up in space (Entity). */
    public final void setBonus(boolean bonus) { this.equipped = bonus; }

    public final boolean isSameKind(Item other) { return other.id == id; }

    public final Item copy(int amount) { return new Item(this, amount); }

    /** Alias of copy(1). */
    public final Item createCopy() { return new Item(this, 1); }

    /** Alias of copy(1). */
    public final Item createStack() { return new Item(this, 1); }

    /** Alias of copy(n). */
    public final Item createStack(int n) { return new Item(this, n); }

    /** Alias of copy(n). */
    public final Item copyWithCount(int n) { return new Item(this, n); }

    /** Alias of copy(n). */
    public final Item createItem(int n) { return new Item(this, n); }

    /** Alias of copy(n). */
    public final Item withCount(int n) { return new Item(this, n); }

    /** A copy holding n, with stock as its station stock. */
    public final Item copyWith(int n, int stock) {
        final Item item = new Item(this, n);
        item.stock = stock;
        return item;
    }

    /** Alias of copyWith. */
    public final Item spawn(int n, int stock) { return copyWith(n, stock); }

    /**
     * One unit of a trade row: buying moves one from the station's stock to the player and returns
     * minus the price (0 when none is left or it cannot be paid); selling moves one back and
     * returns the sell price.
     */
    public final int trade(boolean buy) {
        if (buy) {
            if (stock <= 0 || GameState.getExperience() < getPrice()) {
                return 0;
            }
            stock--;
            amount++;
            return -getPrice();
        }
        if (amount <= 0) {
            return 0;
        }
        amount--;
        stock++;
        return getSellPrice();
    }

    /**
     * One unit of a delivery row: forward moves one held unit to the assignment (returns 1), undo
     * moves one back (returns -1); 0 when nothing moves.
     */
    public final int transfer(boolean undo) {
        if (!undo) {
            if (amount <= 0) {
                return 0;
            }
            amount--;
            assigned++;
            return 1;
        }
        if (assigned <= 0) {
            return 0;
        }
        assigned--;
        amount++;
        return -1;
    }

    /** True when list holds at least amount units of id. */
    public static boolean containsPair(int id, int amount, Item[] list) {
        int held = 0;
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                if (list[i] != null && list[i].id == id) {
                    held += list[i].amount;
                }
            }
        }
        return held >= amount;
    }

    /**
     * One trade row per item id: amount = what the player holds, stock = what the station holds.
     * Null when both lists are empty.
     */
    public static Item[] merge(Item[] cargo, Item[] market) {
        final Vector rows = new Vector();
        collect(rows, market, false);
        collect(rows, cargo, true);
        return toArray(rows);
    }

    private static void collect(Vector rows, Item[] list, boolean own) {
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.length; i++) {
            if (list[i] == null) {
                continue;
            }
            Item row = null;
            for (int j = 0; j < rows.size() && row == null; j++) {
                if (((Item) rows.elementAt(j)).id == list[i].id) {
                    row = (Item) rows.elementAt(j);
                }
            }
            if (row == null) {
                row = list[i].copy(0);
                row.locked = list[i].locked;
                row.equipped = list[i].equipped;
                rows.addElement(row);
            }
            if (own) {
                row.amount += list[i].amount;
            } else {
                row.stock += list[i].amount;
            }
        }
    }

    /** The player's side (amount > 0) or the station's side (stock > 0) of trade rows. */
    public static Item[] select(Item[] rows, boolean own) {
        final Vector list = new Vector();
        if (rows != null) {
            for (int i = 0; i < rows.length; i++) {
                final int n = own ? rows[i].amount : rows[i].stock;
                if (n > 0) {
                    final Item item = rows[i].copy(n);
                    item.locked = rows[i].locked;
                    item.equipped = own && rows[i].equipped;
                    list.addElement(item);
                }
            }
        }
        return toArray(list);
    }

    private static Item[] toArray(Vector v) {
        if (v.isEmpty()) {
            return null;
        }
        final Item[] items = new Item[v.size()];
        v.copyInto(items);
        return items;
    }
}
