package TelviNex;

/**
 * A star system (id == index in Loader2.loadArenas()): map position, race, faction, its stations
 * and its jump links.
 */
public final class ArenaInfo {
    /** size of the flight area around a station */
    public int width;
    public int height;
    public int depth;

    private int id;
    private String name;
    /** map x, y, z (0..100), race, faction (0..3, 4 none), flag, owned, architecture, threat 0..3, open at start, gate station, highlight, sun type */
    private int[] row;
    private int[] stations;
    private int[] links;

    public ArenaInfo(int id, String name, int[] row, int[] stations, int[] links) {
        this.id = id;
        this.name = name;
        this.row = row;
        this.stations = stations;
        this.links = links;
        this.width = 200000 + row[8] * 20000;
        this.height = 60000;
        this.depth = this.width;
    }

    public final int getId() { return id; }

    public final String getName() { return name; }

    public final int getX() { return row[0]; }

    public final int getY() { return row[1]; }

    public final int getZ() { return row[2]; }

    /** Race of the people and ships. */
    public final int getRace() { return row[3]; }

    /** Faction 0..3 (Joystick direction), other values: none. */
    public final int getFaction() { return row[4]; }

    /** 1: the system allows restricted goods. */
    public final int getFlag() { return row[5]; }

    /** The faction holding the system; null for lawless space. */
    public final Object getOwner() { return row[6] != 0 ? new Integer(row[4]) : null; }

    /** Station architecture 0..2. */
    public final int getType() { return row[7]; }

    /** Alias of getType. */
    public final int getKind() { return row[7]; }

    /** Threat level 0..4. */
    public final int getDifficulty() { return row[8]; }

    /** Alias of getDifficulty. */
    public final int getThreatLevel() { return row[8]; }

    /** Alias of getDifficulty: the security label. */
    public final int getSecurityLevel() { return row[8]; }

    /** The system has a jump gate (SpaceLevel places it); the only way out without a jump drive. */
    public final boolean hasGate() { return row[10] >= 0; }

    /** Visible on the map at the start of a game. */
    public final boolean isOpen() { return row[9] != 0; }

    /** Station with the jump gate. */
    public final int getGateStation() { return row[10]; }

    /** Slot of the station marked on the HUD (the system's shipyard). */
    public final int getHighlight() { return row[11]; }

    public final int[] getSpawnIds() { return stations; }

    /** Alias of getSpawnIds. */
    public final int[] getSlots() { return stations; }

    /** Alias of getSpawnIds. */
    public final int[] getSlotIds() { return stations; }

    public final boolean containsStation(int stationId) { return indexOf(stationId) >= 0; }

    public final int indexOf(int stationId) {
        for (int i = 0; i < stations.length; i++) {
            if (stations[i] == stationId) {
                return i;
            }
        }
        return -1;
    }

    public final int getSunType() { return row[12]; }

    /** A jump leads from here to the system. */
    public final boolean isLinked(int systemId) {
        for (int i = 0; i < links.length; i++) {
            if (links[i] == systemId) {
                return true;
            }
        }
        return systemId == id;
    }

    /** Visited in this game. */
    public final boolean isVisited() { return GameState.visitedSystems[id]; }

    /** Systems reached by a jump from here. */
    public final int[] getAdjacentIds() { return links; }
}
