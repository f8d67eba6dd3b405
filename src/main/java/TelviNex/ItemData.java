package TelviNex;

/**
 * A person in a station's bar and the offer they make. Slots: 0 mission, 1 chat, 2 sells goods,
 * 3 sells a blueprint, 4 sells a system's location, 5 supply mission, 6 wingmen for hire,
 * 7 faction agent. Story people (Loader2.loadStoryPeople) have an id of 0 or more, generated ones -1.
 */
public final class ItemData {
    public String name;
    /** names of the extra wingmen (wingmanCount of them) */
    public String firstWingman;
    public String secondWingman;
    public int wingmanCount;
    public boolean healRecorded;
    public boolean markPreview;

    private int id;
    private int stationId;
    private int systemId;
    private int race;
    private boolean special;
    private int slot;
    private int heroId;
    private int weight;
    private byte[] face;
    private Loot loot;
    private int templateId;
    private int count;
    private int price;
    private int buyCost;
    private int state;
    private boolean done;
    private boolean spent;
    private String text;

    /** heroId: blueprint product or item a fixed offer is about; weight: its price class. */
    public ItemData(int id, String name, int stationId, int systemId, int race, boolean special, int slot, int heroId, int weight) {
        this.id = id;
        this.name = name;
        this.stationId = stationId;
        this.systemId = systemId;
        this.race = race;
        this.special = special;
        this.slot = slot;
        this.heroId = heroId;
        this.weight = weight;
        this.spent = id < 0;
        // a story person's offer costs by its price class (texts 516..524)
        this.price = id >= 0 ? (weight + 1) * 6000 : 0;
    }

    public final int getId() { return id; }

    public final String getName() { return name; }

    public final void setName(String name) { this.name = name; }

    /** Station where the person sits. */
    public final int getStationId() { return stationId; }

    /** The station where the person was met. */
    public final void setStationId(int stationId) { this.stationId = stationId; }

    /** The second extra name, or the person's station. */
    public final String getTooltip() { return secondWingman != null ? secondWingman : SpatialUtil.getCell(stationId).getName(); }

    /** System where the person sits (the system a location offer sells). */
    public final int getRegion() { return systemId; }

    public final int getCategory() { return systemId; }

    /** Race of the person. */
    public final int getRace() { return race; }

    public final boolean isSpecial() { return special; }

    public final int getSlot() { return slot; }

    public final void setSlot(int slot) { this.slot = slot; }

    public final int getHeroId() { return heroId; }

    public final int getWeight() { return weight; }

    public final void setIcon(byte[] face) { this.face = face; }

    public final byte[] getFaceData() { return face; }

    /** Alias of getFaceData. */
    public final byte[] getIconData() { return face; }

    public final void setLoot(Loot loot) {
        this.loot = loot;
        loot.setAgent(this);
    }

    /** Alias of setLoot. */
    public final void setSource(Loot loot) { setLoot(loot); }

    public final Loot getEntry() { return loot; }

    public final void setReward(int templateId, int count, int price) {
        this.templateId = templateId;
        this.count = count;
        this.price = price;
    }

    public final int getTemplateId() { return templateId; }

    public final int getCount() { return count; }

    public final int getPrice() { return price; }

    /** Price of a wingman contract or a faction deal. */
    public final void setCost(int cost) { this.buyCost = cost; }

    public final int getBuyCost() { return buyCost; }

    /** Extra wingmen coming along. */
    public final int getWingmanCount() { return wingmanCount; }

    /** Name of extra wingman n (1 or 2). */
    public final String getWingmanName(int n) { return n == 1 ? firstWingman : secondWingman; }

    public final void setState(int state) { this.state = state; }

    /** Already talked to. */
    public final boolean isDescribed() { return state > 0; }

    /** A story person, always named. */
    public final boolean isStoryPerson() { return id >= 0; }

    public final void setDone(boolean done) { this.done = done; }

    /** The deal was made (the bar then only says a fixed line). */
    public final boolean isDone() { return done; }

    /** A generated offer (story people make fixed ones). */
    public final boolean isSpent() { return spent; }

    public final void setSpent(boolean spent) { this.spent = spent; }

    public final void setText(String text) { this.text = text; }

    public final String getDescription() { return text; }
}
