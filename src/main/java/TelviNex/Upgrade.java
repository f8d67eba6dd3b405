package TelviNex;

/**
 * Holds the data of a station: its name, index, system, rank and slot,
 * together with its items, ships for sale and bar people.
 */
public final class Upgrade {

    private String name;
    private int index;
    private int systemId;
    private int slot;
    private int rank;
    private Item[] items;
    private Creature[] ships;
    private ItemData[] people;


    public Upgrade(String n, int i, int system, int r, int s) {
        name = n;
        index = i;
        systemId = system;
        rank = r;
        slot = s;
        items = null;
        ships = null;
        people = null;
    }

    public Upgrade() {
        // The default index is -1, which cannot be used with isVisited or markVisited, because they
        // index the visited flags with it.
        this("", -1, -1, 0, 0);
    }
    public final int getSystemId() {
        return systemId;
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

    public final int getSlot() {
        return slot;
    }

    public final boolean isVisited() {
        // index must be a valid position in the visited flags array.
        return SpatialUtil.getVisitedStations()[index];
    }

    public final void markVisited() {
        // The guard makes both calls below happen at most once per station, on its first visit.
        if (isVisited() == false) {
            GameState.incrementStationsVisited();
            SpatialUtil.setVisited(index);
        }
    }
    public final int getRank()
    {
        return rank;
    }

    public final Creature[] getShips() {
        return ships;
    }

    public final Item[] getItems() {
        return items;
    }

    public final void setItems(Item[] items) {
        // The caller's array is stored as is, so merging by kind applies only to items added
        // through addItem.
        this.items = items;
    }

    public final void setShips(Creature[] ships) {
        this.ships = ships;
    }

    public final void setPeople(ItemData[] people) {
        this.people = people;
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

    public final ItemData[] getPeople() {
        return people;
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
