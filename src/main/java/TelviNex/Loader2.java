/*
 * Keeps the galaxy as static tables indexed by id, and builds game objects from them when asked.
 * The static block fills the tables once, so creating an instance is enough to have them ready.
 * loadArenas and getStations build their arrays on the first call and return the same arrays
 * afterwards; loadUpgrades and loadStation pick objects from the cached stations. loadStoryPeople
 * and load make new ItemData and Loot objects on every call, and link each mission to its client
 * through Loot.setAgent.
 */
package TelviNex;

/**
 * The galaxy: star systems, stations, story people, name lists and predefined missions, kept as
 * static tables. Callers create an instance first and then use the static methods.
 */
public final class Loader2 {
    /**
     * One row per system, passed whole to ArenaInfo. Row i, systemNames[i], systemStations[i] and
     * systemLinks[i] all describe system i, so the four tables must keep the same length and
     * order.
     */
    private static int[][] systemRows;
    /**
     * Station ids each system owns. Each id's row in stationRows starts with this system: system 7
     * owns stations 5, 6 and 7, and their rows all begin with 7.
     */
    private static int[][] systemStations;
    private static int[][] systemLinks;
    private static String[] systemNames;
    /**
     * One row per station, index == station id. The first column is the station's system, which
     * load and loadStoryPeople read; the other two columns go to Upgrade as they are.
     * stationNames[i] names station i.
     */
    private static int[][] stationRows;
    private static String[] stationNames;
    /** story people: station, system (sold location for slot 4), race, slot, item, price class */
    private static int[][] personRows;
    private static String[] personNames;
    /** predefined missions: client station, kind, target station, reward, grade */
    private static int[][] missionRows;

    /**
     * Caches that stay null until loadArenas or getStations first runs.
     */
    private static ArenaInfo[] systems;
    private static Upgrade[] stations;

    static {
        // Class initialization runs this block once, so the tables are filled before any static
        // method can read them.
        Static.regClass(41);
        initStatics();
    }

    /**
     * Empty on purpose: creating an instance makes the JVM initialize the class, and that fills
     * the tables.
     */
    public Loader2() {
    }

    /**
     * Puts a fresh array in every table but leaves the systems and stations caches as they are.
     * Arrays already handed out keep the objects built from the earlier tables.
     */
    public static void initStatics() {
        systemRows = new int[][]{
            {5, 5, 0, 0, 3, 0, 1, 0, 0, 1, 80, 0, 0},
            {42, 66, 29, 0, 3, 1, 1, 1, 1, 1, 4, 3, 1},
            {79, 37, 58, 1, 2, 0, 1, 2, 2, 1, 100, 1, 2},
            {26, 8, 87, 1, 2, 0, 1, 0, 3, 1, 24, 4, 3},
            {63, 69, 16, 2, 0, 0, 1, 1, 0, 1, 57, 2, 4},
            {10, 40, 45, 0, 3, 1, 1, 2, 1, 1, 31, 0, 0},
            {47, 11, 74, 3, 1, 0, 1, 0, 2, 0, 12, 3, 1},
            {84, 72, 3, 2, 0, 0, 1, 1, 3, 1, 7, 0, 2},
            {31, 43, 32, 1, 2, 0, 1, 2, 0, 1, 16, 0, 3},
            {68, 14, 61, 4, 4, 1, 0, 0, 1, 1, 49, 2, 4},
            {15, 75, 90, 5, 1, 0, 1, 1, 2, 0, 19, 0, 0},
            {52, 46, 19, 3, 1, 0, 1, 2, 3, 1, 33, 1, 1},
            {89, 17, 48, 2, 0, 0, 1, 0, 0, 1, 38, 1, 2},
            {36, 78, 77, 1, 2, 1, 1, 1, 1, 1, 42, 3, 3},
            {73, 49, 6, 4, 4, 0, 0, 2, 2, 1, 52, 2, 4},
            {20, 20, 35, 8, 4, 0, 0, 0, 3, 0, 104, 1, 0},
            {57, 81, 64, 6, 0, 0, 1, 1, 0, 1, 62, 3, 1},
            {94, 52, 93, 3, 1, 1, 1, 2, 1, 1, 67, 1, 2},
            {41, 23, 22, 4, 4, 0, 0, 0, 2, 1, 93, 4, 3},
            {78, 84, 51, 7, 2, 0, 1, 1, 3, 0, 71, 1, 4},
            {25, 55, 80, 5, 1, 0, 1, 2, 0, 0, 75, 0, 0},
            {62, 26, 9, 6, 0, 1, 1, 0, 1, 0, 85, 3, 1},
            {9, 87, 38, 2, 3, 0, 1, 1, 2, 0, 108, 3, 2}
        };
        systemStations = new int[][]{
            {76, 77, 78, 79, 80},
            {0, 1, 2, 3, 4},
            {96, 97, 98, 99, 100},
            {20, 21, 22, 23, 24},
            {53, 54, 55, 56, 57},
            {27, 28, 29, 30, 31},
            {8, 9, 10, 11, 12},
            {5, 6, 7},
            {13, 14, 15, 16},
            {45, 46, 47, 48, 49},
            {17, 18, 19},
            {25, 26, 32, 33},
            {34, 35, 36, 37, 38},
            {39, 40, 41, 42},
            {43, 44, 50, 51, 52},
            {101, 102, 103, 104},
            {58, 59, 60, 61, 62},
            {63, 64, 65, 66, 67},
            {89, 90, 91, 92, 93},
            {68, 69, 70, 71},
            {72, 73, 74, 75},
            {81, 82, 83, 84, 85},
            {86, 87, 88, 94, 95, 105, 106, 107, 108}
        };
        systemLinks = new int[][]{
            {1, 2, 3},
            {0, 4, 7},
            {0, 4, 5},
            {0, 7},
            {1, 2, 8},
            {2, 6, 9},
            {5, 10},
            {1, 3, 11},
            {4, 12},
            {5, 13, 14},
            {6, 14},
            {7, 12, 16},
            {8, 11, 17},
            {9, 18},
            {9, 10, 19},
            {17, 20},
            {11, 21},
            {12, 15, 22},
            {13, 19},
            {14, 18},
            {15, 21},
            {16, 20},
            {17}
        };
        systemNames = new String[]{"Lonisa", "Bridora", "Yodra", "Quanison", "Pebelon", "Rolinon", "Fengaa", "Terdraon", "Terdra", "Miga", "Pevikon", "Vasdoron", "Yogaa", "Lomoon", "Lorenis", "Mirusa", "Sagaa", "Fendra", "Fenpeon", "Ulrenis", "Termoa", "Kavikis", "Logais"};
        stationRows = new int[][]{
            {1, 4, 1},
            {1, 6, 8},
            {1, 8, 15},
            {1, 1, 22},
            {1, 3, 29},
            {7, 4, 42},
            {7, 6, 2},
            {7, 8, 9},
            {6, 1, 15},
            {6, 3, 22},
            {6, 5, 29},
            {6, 7, 36},
            {6, 9, 43},
            {8, 7, 5},
            {8, 9, 12},
            {8, 2, 19},
            {8, 4, 26},
            {10, 4, 35},
            {10, 6, 42},
            {10, 8, 2},
            {3, 1, 2},
            {3, 3, 9},
            {3, 5, 16},
            {3, 7, 23},
            {3, 9, 30},
            {11, 7, 45},
            {11, 9, 5},
            {5, 7, 6},
            {5, 9, 13},
            {5, 2, 20},
            {5, 4, 27},
            {5, 6, 34},
            {11, 2, 0},
            {11, 4, 7},
            {12, 1, 15},
            {12, 3, 22},
            {12, 5, 29},
            {12, 7, 36},
            {12, 9, 43},
            {13, 4, 4},
            {13, 6, 11},
            {13, 8, 18},
            {13, 1, 25},
            {14, 7, 33},
            {14, 9, 40},
            {9, 1, 42},
            {9, 3, 2},
            {9, 5, 9},
            {9, 7, 16},
            {9, 9, 23},
            {14, 2, 35},
            {14, 4, 42},
            {14, 6, 2},
            {4, 4, 46},
            {4, 6, 6},
            {4, 8, 13},
            {4, 1, 20},
            {4, 3, 27},
            {16, 4, 46},
            {16, 6, 6},
            {16, 8, 13},
            {16, 1, 20},
            {16, 3, 27},
            {17, 7, 35},
            {17, 9, 42},
            {17, 2, 2},
            {17, 4, 9},
            {17, 6, 16},
            {19, 4, 25},
            {19, 6, 32},
            {19, 8, 39},
            {19, 1, 46},
            {20, 7, 7},
            {20, 9, 14},
            {20, 2, 21},
            {20, 4, 28},
            {0, 2, 15},
            {0, 3, 22},
            {0, 2, 29},
            {0, 3, 36},
            {0, 9, 43},
            {21, 1, 24},
            {21, 3, 31},
            {21, 5, 38},
            {21, 7, 45},
            {21, 9, 5},
            {22, 4, 13},
            {22, 6, 20},
            {22, 8, 27},
            {18, 1, 30},
            {18, 3, 37},
            {18, 5, 44},
            {18, 7, 4},
            {18, 9, 11},
            {22, 1, 22},
            {22, 3, 29},
            {2, 7, 16},
            {2, 9, 23},
            {2, 2, 30},
            {2, 4, 37},
            {2, 6, 44},
            {15, 1, 17},
            {15, 3, 24},
            {15, 5, 31},
            {15, 7, 38},
            {22, 5, 5},
            {22, 7, 12},
            {22, 9, 19},
            {22, 2, 26}
        };
        stationNames = new String[]{
            "Bridora Prime", "Bridora Alpha", "Bridora Beta", "Bridora Gamma", "Bridora Delta",
            "Terdraon Prime", "Terdraon Alpha", "Terdraon Beta", "Fengaa Prime", "Fengaa Alpha",
            "Fengaa Beta", "Fengaa Gamma", "Fengaa Delta", "Terdra Prime", "Terdra Alpha",
            "Terdra Beta", "Terdra Gamma", "Pevikon Prime", "Pevikon Alpha", "Pevikon Beta",
            "Quanison Prime", "Quanison Alpha", "Quanison Beta", "Quanison Gamma", "Quanison Delta",
            "Vasdoron Prime", "Vasdoron Alpha", "Rolinon Prime", "Rolinon Alpha", "Rolinon Beta",
            "Rolinon Gamma", "Rolinon Delta", "Vasdoron Beta", "Vasdoron Gamma", "Yogaa Prime",
            "Yogaa Alpha", "Yogaa Beta", "Yogaa Gamma", "Yogaa Delta", "Lomoon Prime",
            "Lomoon Alpha", "Lomoon Beta", "Lomoon Gamma", "Lorenis Prime", "Lorenis Alpha",
            "Miga Prime", "Miga Alpha", "Miga Beta", "Miga Gamma", "Miga Delta", "Lorenis Beta",
            "Lorenis Gamma", "Lorenis Delta", "Pebelon Prime", "Pebelon Alpha", "Pebelon Beta",
            "Pebelon Gamma", "Pebelon Delta", "Sagaa Prime", "Sagaa Alpha", "Sagaa Beta",
            "Sagaa Gamma", "Sagaa Delta", "Fendra Prime", "Fendra Alpha", "Fendra Beta",
            "Fendra Gamma", "Fendra Delta", "Ulrenis Prime", "Ulrenis Alpha", "Ulrenis Beta",
            "Ulrenis Gamma", "Termoa Prime", "Termoa Alpha", "Termoa Beta", "Termoa Gamma",
            "Lonisa Prime", "Lonisa Alpha", "Lonisa Beta", "Lonisa Gamma", "Lonisa Delta",
            "Kavikis Prime", "Kavikis Alpha", "Kavikis Beta", "Kavikis Gamma", "Kavikis Delta",
            "Logais Prime", "Logais Alpha", "Logais Beta", "Fenpeon Prime", "Fenpeon Alpha",
            "Fenpeon Beta", "Fenpeon Gamma", "Fenpeon Delta", "Logais Gamma", "Logais Delta",
            "Yodra Prime", "Yodra Alpha", "Yodra Beta", "Yodra Gamma", "Yodra Delta",
            "Mirusa Prime", "Mirusa Alpha", "Mirusa Beta", "Mirusa Gamma", "Logais Epsilon",
            "Logais Zeta", "Logais Theta", "Logais Kappa"
        };
        // Row 1 {55, -1, 2, 3, 85, 4}: the person sits at station 55 in system 4, uses slot 3 to
        // sell the blueprint of item 85, and has price class 4, which ItemData prices at (4 + 1) *
        // 6000 = 30000. personNames[i] names row i.
        personRows = new int[][]{
            {98, 19, 0, 4, -1, 2}, {55, -1, 2, 3, 85, 4}, {10, 20, 3, 4, -1, 3}, {30, -1, 1, 3, 63, 3},
            {91, 21, 4, 4, -1, 1}, {22, 22, 1, 4, -1, 2}, {48, -1, 4, 3, 88, 5}, {27, 10, 0, 4, -1, 1},
            {56, -1, 2, 3, 40, 2}, {79, 15, 0, 4, -1, 4}
        };
        personNames = new String[]{"Orla Venn", "Tobin Kade", "Mira Solt", "Ivo Brask", "Rask Dura", "Lenna Foy",
            "Gad Morrow", "Pell Aster", "Suri Dane", "Hollis Tarn"};
        // The only row is a kind 11 mission given at station 98 (system 2). Its target is station
        // 56 (system 4), and it pays 3000 at grade 2.
        missionRows = new int[][]{{98, 11, 56, 3000, 2}};
    }

    /** All systems, index == id. */
    public static ArenaInfo[] loadArenas() {
        // The null check builds the array only once. Later calls return the same array, so all
        // callers share the same ArenaInfo objects.
        if (systems == null) {
            systems = new ArenaInfo[systemRows.length];
            for (int i = 0; i < systems.length; i++) {
                systems[i] = new ArenaInfo(i, systemNames[i], systemRows[i], systemStations[i], systemLinks[i]);
            }
        }
        return systems;
    }

    /** Alias of loadArenas. */
    public static ArenaInfo[] loadSystems() { return loadArenas(); }

    /** All stations, index == station id. */
    public static Upgrade[] getStations() {
        // Built once, like loadArenas. loadUpgrades and loadStation rely on this cache, so every
        // caller gets the same Upgrade for a given id.
        if (stations == null) {
            stations = new Upgrade[stationRows.length];
            for (int i = 0; i < stations.length; i++) {
                stations[i] = new Upgrade(stationNames[i], i, stationRows[i][0], stationRows[i][1], stationRows[i][2]);
            }
        }
        return stations;
    }

    /**
     * Any id outside 0..108 throws ArrayIndexOutOfBoundsException.
     */
    public final Upgrade loadStation(int stationId) { return getStations()[stationId]; }

    /** The stations of a system, in the order of its station list. */
    public static Upgrade[] loadUpgrades(ArenaInfo system) {
        // Maps the system's station ids one by one to cached stations. System 7 gives the stations
        // with ids 5, 6 and 7, in that order.
        final int[] ids = system.getSpawnIds();
        final Upgrade[] list = new Upgrade[ids.length];
        for (int i = 0; i < ids.length; i++) {
            list[i] = getStations()[ids[i]];
        }
        return list;
    }

    /** Alias of loadUpgrades. */
    public static Upgrade[] loadPlanets(ArenaInfo system) { return loadUpgrades(system); }

    /** The story people, fresh for a new game. */
    public static ItemData[] loadStoryPeople() {
        // Built anew on each call, so a new game gets people who have not been talked to, not the
        // ones changed in the last game.
        final ItemData[] people = new ItemData[personRows.length];
        for (int i = 0; i < people.length; i++) {
            final int[] p = personRows[i];
            // A -1 in the system column means the station's own system is used. Row 1 sits at
            // station 55, whose row starts with 4, so its system is 4.
            final int system = p[1] >= 0 ? p[1] : stationRows[p[0]][0];
            // Index i becomes the id. Since it is 0 or more, the person is a story person whose
            // offer is not spent and is priced by column 5.
            people[i] = new ItemData(i, personNames[i], p[0], system, p[2], true, p[3], p[4], p[5]);
            // FaceSprites picks the face from the person's race.
            people[i].setIcon(FaceSprites.randomFace(true, p[2]));
        }
        return people;
    }

    /** Names of race group: first names, or full names when withLast. */
    public static String[] loadNames(int group, boolean first, boolean withLast) {
        final String[] names = GameData.firstNames[group];
        final String[] list = new String[names.length];
        for (int i = 0; i < list.length; i++) {
            // Last names repeat in a cycle when there are fewer of them than first names. With 5
            // last names, first name 7 gets last name 7 % 5 = 2.
            list[i] = withLast ? names[i] + " " + GameData.lastNames[group][i % GameData.lastNames[group].length] : names[i];
        }
        return list;
    }

    /** The predefined mission given at a station, with its client, EMPTY when there is none. */
    public final Loot load(int stationId) {
        // Rows are checked in order and the first one whose client station matches wins, so a
        // station gives at most one predefined mission.
        for (int i = 0; i < missionRows.length; i++) {
            final int[] m = missionRows[i];
            if (m[0] == stationId) {
                // The client's system and race come from the client's station, not from the
                // target. For the one row, station 98 is in system 2.
                final int system = stationRows[stationId][0];
                final int race = loadArenas()[system].getRace();
                // Always the first full name in the race's list, so every client of the same race
                // has the same name.
                final String name = loadNames(race, true, true)[0];
                // The argument order differs from the row: the reward m[3] comes before the target
                // station m[2], and the mission resolves at that target station.
                final Loot loot = new Loot(m[1], name, system, race, m[3], m[2], m[4]);
                // The client, whom the mission log shows with the task's destination.
                final ItemData client = new ItemData(-1, name, stationId, system, race, true, -1, -1, -1);
                // Because the id is -1, the client counts as a generated person: its offer is
                // marked spent and its price is 0.
                client.setIcon(FaceSprites.randomFace(true, race));
                client.setText(loot.getDescription());
                // setLoot also calls loot.setAgent(client). After the return, the client can only
                // be reached through the loot's getAgent.
                client.setLoot(loot);
                // A new Loot and a new client are made on each call, so two calls for the same
                // station return different mission objects.
                return loot;
            }
        }
        // This is the shared "no mission" value; callers check it with isEmpty, not against null.
        return Loot.EMPTY;
    }
}
