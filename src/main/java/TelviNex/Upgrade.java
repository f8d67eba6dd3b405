package TelviNex;

/**
 * Holds the data of an upgrade: its name, index, level, rank and slot,
 * together with its items, effects and abilities.
 */
public final class Upgrade {

    private String name;
    private int index;
    private int level;
    private int slot;
    private int rank;
    private Item[] items;
    private Creature[] effects;
    private ItemData[] abilities;


    public Upgrade(String n, int i, int lv, int r, int s) {
        name = n;
        index = i;
        level = lv;
        rank = r;
        slot = s;
        items = null;
        effects = null;
        abilities = null;
    }

    public Upgrade() {
        // The default index is -1, which cannot be used with isUnlocked or unlock, because they
        // index the unlock flags with it.
        this("", -1, -1, 0, 0);
    }
    public final int getLevel() {
        return level;
    }

    public final String getName() {
        return name;
    }

    public final int getIndex() {
        return index;
    }
    
    public final boolean isSelected()
    {
        return index == GameState.targetStation;
    }

    /** Alias of getIndex. */
    public final int getId() {
        return index;
    }

    /** Alias of getAbilities: bar people. */
    public final ItemData[] getSlots() {
        return abilities;
    }

    public final int getSlot() {
        return slot;
    }

    public final boolean isUnlocked() {
        // index must be a valid position in the unlock flags array.
        return SpatialUtil.getFlags()[index];
    }

    public final void unlock() {
        // The guard makes both calls below happen at most once per upgrade, on its first unlock.
        if (isUnlocked() == false) {
            GameState.incrementStationsVisited();
            SpatialUtil.setUnlocked(index);
        }
    }
    public final int getRank()
    {
        return rank;
    }

    public final Creature[] getEffects() {
        return effects;
    }

    public final Item[] getItems() {
        return items;
    }

    public final void setItems(Item[] items) {
        // The caller's array is stored as is, so merging by kind applies only to items added
        // through addItem.
        this.items = items;
    }

    public final void setEffects(Creature[] effects) {
        this.effects = effects;
    }

    public final void setAbilities(ItemData[] abilities) {
        this.abilities = abilities;
    }
    
    /**
     * Keeps one entry per kind by adding amounts to a matching item. Otherwise the array grows by
     * one through copying.
     */
    public final void addItem(Item i)
    {
        if (items == null) {
           items = new Item[]{i};
           return;
        }
        // a matching item only gets its amount increased
        for (int j = 0; j < items.length; j++)
        {
            if(items[j].isSameKind(i))
            {
                items[j].addAmount(i.getAmount());
                return;
            }
        }
        Item[] n = new Item[items.length + 1];
        System.arraycopy(items, 0, n, 0, items.length);
        n[n.length - 1] = i;
        items = n;            
    }

    public final ItemData[] getAbilities() {
        return abilities;
    }

    public final String toString()
    {
        return name;
    }

    /**
     * other must be non-null, and so must this upgrade's name.
     */
    public final boolean sameNameAs(Upgrade other)
    {
        return name.equals(other.name);
    }
}
