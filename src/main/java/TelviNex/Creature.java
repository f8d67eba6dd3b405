package TelviNex;

/**
 * A ship: a catalogue template (GameData.getShipTemplates()[type]), the player's ship or a ship for
 * sale. Installed items sit in slots grouped by item type 0..3; the cargo hold is a list of stacks.
 */
public final class Creature {
    /** length of each ship type's model, for placing it in the hangar */
    public static int[] shipLengths = {
        900, 1000, 1500, 1900, 1000, 1200, 1300, 1100, 2200, 1000, 950,
        1100, 1700, 1600, 1200, 1500, 1600, 1800, 1400, 2000, 1900, 2400
    };

    /** type, race, price, hull, armour, cargo capacity, slots of types 0..3, handling %, class */
    private int[] row;
    private int race;
    private int color;
    private int capacity;
    private int hp;
    private int mp;
    private int progress;
    private Item[] installed;
    private Item[] cargo;

    public Creature(int[] row) {
        this.row = row;
        this.race = row[1];
        this.capacity = row[5];
        initSlots();
    }

    /** A fresh ship of this template, full hull, no items. */
    public final Creature createShip() {
        final Creature ship = new Creature(row);
        ship.color = color;
        ship.loadStats();
        return ship;
    }

    /** Alias of createShip. */
    public final Creature instantiate() { return createShip(); }

    /** Alias of createShip. */
    public final Creature copy() { return createShip(); }

    public final int getType() { return row[0]; }

    /** Alias of getType. */
    public final int getShipIndex() { return row[0]; }

    /** Alias of getType (ItemInfoPanel). */
    public final int getIndex() { return row[0]; }

    /** Alias of getType: the template id rollDrops compares. */
    public final int getSpawnId() { return row[0]; }

    public final int getRace() { return race; }

    public final void setRace(int race) { this.race = race; }

    public final int getColor() { return color; }

    public final void setColor(int color) { this.color = color; }

    /** Alias of getColor (ItemInfoPanel). */
    public final int getVariant() { return color; }

    public final int getPrice() { return row[2]; }

    public final int getRankLevel() { return row[11] + progress / 10; }

    public final void addProgress(int n) { progress += n; }

    public final float getHandling() { return row[10] / 100.0f; }

    private int sumInstalled(int attribute) {
        int sum = 0;
        for (int i = 0; i < installed.length; i++) {
            if (installed[i] != null && installed[i].getAttribute(attribute) != Item.ABSENT) {
                sum += installed[i].getAttribute(attribute);
            }
        }
        return sum;
    }

    public final int getMaxHp() { return row[3] + sumInstalled(5); }

    /** Alias of getMaxHp. */
    public final int getMaxHealth() { return getMaxHp(); }

    public final int getArmor() { return row[4] + sumInstalled(6); }

    public final int getShield() { return sumInstalled(7); }

    /** Alias of getShield. */
    public final int getMaxEnergy() { return getShield(); }

    public final int getCurrentHp() { return hp; }

    /** Alias of getCurrentHp. */
    public final int getHp() { return hp; }

    public final int getCurrentMp() { return mp; }

    /** Alias of getCurrentMp. */
    public final int getMp() { return mp; }

    /** Alias of getCurrentMp. */
    public final int getEnergy() { return mp; }

    /** Firepower of the installed weapons (the stage-7 launch asks for a gun). */
    public final int getDamage() { return sumInstalled(9); }

    public final boolean isDamaged() { return hp < getMaxHp() || mp < getShield(); }

    /** Full hull and shield. */
    public final void loadStats() {
        hp = getMaxHp();
        mp = getShield();
    }

    /** Alias of loadStats. */
    public final void activate() { loadStats(); }

    /** Alias of loadStats: stage 6 sends the ship into the fight lesson repaired. */
    public final void resetStats() { loadStats(); }

    /** The flight's hull and shield; a launch from a station refills them. */
    public final void setStats(int hp, int mp) {
        this.hp = hp;
        this.mp = mp;
    }

    // ---- slots ----

    public final void initSlots() {
        installed = new Item[row[6] + row[7] + row[8] + row[9]];
    }

    public final int getSlotCount(int type) { return type < 4 ? row[6 + type] : 0; }

    private int firstSlot(int type) {
        int first = 0;
        for (int t = 0; t < type; t++) {
            first += row[6 + t];
        }
        return first;
    }

    public final int getSlotRowCount() {
        int n = 0;
        for (int t = 0; t < 4; t++) {
            if (row[6 + t] > 0) {
                n++;
            }
        }
        return n;
    }

    public final Item[] getInstalledItems() { return installed; }

    public final Item[] getSlotItems(int type) {
        final Item[] items = new Item[getSlotCount(type)];
        System.arraycopy(installed, firstSlot(type), items, 0, items.length);
        return items;
    }

    public final int getUsedSlotCount(int type) {
        final Item[] items = getSlotItems(type);
        int n = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                n++;
            }
        }
        return n;
    }

    /** Puts item into slot n of its type; weapons are armed. */
    public final void installItem(Item item, int n) {
        item.setEquipped(item.getType() < 3);
        installed[firstSlot(item.getType()) + n] = item;
    }

    /** Alias of installItem. */
    public final void insertItem(Item item, int n) { installItem(item, n); }

    /** Installs into slot n of the item's type, or into the first free slot of it when n is taken. */
    public final void equipItem(Item item, int n) {
        final int first = firstSlot(item.getType());
        for (int i = 0; installed[first + n] != null && i < getSlotCount(item.getType()); i++) {
            if (installed[first + i] == null) {
                n = i;
            }
        }
        installItem(item, n);
    }

    public final void uninstall(Item item) {
        for (int i = 0; i < installed.length; i++) {
            if (installed[i] == item) {
                installed[i] = null;
                item.setEquipped(false);
                return;
            }
        }
    }

    public final void removeFromSlot(Item item, int n) {
        installed[firstSlot(item.getType()) + n] = null;
        item.setEquipped(false);
    }

    public final Item findInstalled(int kind) {
        for (int i = 0; i < installed.length; i++) {
            if (installed[i] != null && installed[i].getKind() == kind) {
                return installed[i];
            }
        }
        return null;
    }

    /** Alias of findInstalled (TargetHud). */
    public final Item getItem(int kind) { return findInstalled(kind); }

    /** Alias of findInstalled (MiningBar). */
    public final Item getInventoryItem(int kind) { return findInstalled(kind); }

    private int countKind(int kind) {
        int n = 0;
        for (int i = 0; i < installed.length; i++) {
            if (installed[i] != null && (kind < 0 ? installed[i].getType() == 0 : installed[i].getKind() == kind)) {
                n++;
            }
        }
        return n;
    }

    /** Installed primary weapons. */
    public final int getPrimaryCount() { return countKind(-1); }

    /** Installed shield generators. */
    public final int getShieldCount() { return countKind(9); }

    /** Installed energy cells, which feed the shield bar. */
    public final int getShieldBarCount() { return countKind(21); }

    /** Installed radars. */
    public final int getAlarmCount() { return countKind(16); }

    /** Installed target computers. */
    public final int getSignalCount() { return countKind(23); }

    /** Passenger places of the installed cabins. */
    public final int getPassengerPlaces() { return sumInstalled(16); }

    /** Alias of getSlotItems (HudPanel). */
    public final Item[] getEquipment(int type) { return getSlotItems(type); }

    /** Alias of findInstalled (HudPanel). */
    public final Item getEquipmentOfType(int kind) { return findInstalled(kind); }

    /** Ship flag n: a weapon of group n (item type n) is installed; flight copies it to the Part. */
    public final boolean hasFlag(int group) {
        for (int i = 0; i < installed.length; i++) {
            if (installed[i] != null && installed[i].getType() == group) {
                return true;
            }
        }
        return false;
    }

    // ---- cargo ----

    public final Item[] getCargo() { return cargo; }

    /** Alias of getCargo. */
    public final Item[] getItems() { return cargo; }

    public final void setCargo(Item[] cargo) { this.cargo = cargo; }

    public final int getCargoCapacity() { return capacity + sumInstalled(15); }

    public final int getCargoUsed() {
        int load = 0;
        if (cargo != null) {
            for (int i = 0; i < cargo.length; i++) {
                load += cargo[i].getAmount();
            }
        }
        return load;
    }

    /** Alias of getCargoUsed. */
    public final int getCargoLoad() { return getCargoUsed(); }

    public final boolean canAdd(int amount) { return getCargoUsed() + amount <= getCargoCapacity(); }

    /** Adds a stack to a stack of the same id, else as a new stack. */
    public final void addToCargo(Item item) {
        if (cargo != null) {
            for (int i = 0; i < cargo.length; i++) {
                if (cargo[i].isSameKind(item)) {
                    cargo[i].addAmount(item.getAmount());
                    return;
                }
            }
        }
        final Item[] list = new Item[cargo == null ? 1 : cargo.length + 1];
        if (cargo != null) {
            System.arraycopy(cargo, 0, list, 0, cargo.length);
        }
        list[list.length - 1] = item;
        cargo = list;
    }

    /** Alias of addToCargo. */
    public final void addItem(Item item) { addToCargo(item); }

    public final void addItem(int id, int amount) { addToCargo(GameData.getItems()[id].copy(amount)); }

    /** Adds one unit of a catalogue item. */
    public final void grantItem(int id) { addToCargo(GameData.getItems()[id].copy(1)); }

    /** The held stack of id (installed first), or a new unit of it when none is held. */
    public final Item findItem(int id) {
        for (int i = 0; i < installed.length; i++) {
            if (installed[i] != null && installed[i].getId() == id) {
                return installed[i];
            }
        }
        if (cargo != null) {
            for (int i = 0; i < cargo.length; i++) {
                if (cargo[i].getId() == id) {
                    return cargo[i];
                }
            }
        }
        return GameData.getItems()[id].copy(1);
    }

    public final boolean hasItem(int id) {
        return Item.containsPair(id, 1, cargo) || Item.containsPair(id, 1, installed);
    }

    public final void removeItem(Item item) {
        if (cargo != null) {
            for (int i = 0; i < cargo.length; i++) {
                if (cargo[i] == item) {
                    item.setAmount(0);
                }
            }
            updateCargo();
        }
    }

    /** Takes amount units of id out of the hold. */
    public final void removeFromCargo(int id, int amount) {
        if (cargo != null) {
            for (int i = 0; i < cargo.length && amount > 0; i++) {
                if (cargo[i].getId() == id) {
                    final int n = Math.min(amount, cargo[i].getAmount());
                    cargo[i].addAmount(-n);
                    amount -= n;
                }
            }
            updateCargo();
        }
    }

    /** Drops empty stacks from the hold. */
    public final void updateCargo() {
        if (cargo != null) {
            cargo = Item.select(Item.merge(cargo, null), true);
        }
    }

    // ---- in-flight hints ----

    /** The cargo hold is full. */
    public final boolean isCargoFull() { return getCargoUsed() >= getCargoCapacity(); }

    /** The shield is down. */
    public final boolean isShieldDown() { return getShield() > 0 && GameState.currentMp <= 0; }

    /** The hull is damaged. */
    public final boolean isHullDamaged() { return GameState.currentHp < GameState.maxHp; }
}
