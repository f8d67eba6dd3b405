package TelviNex;

/**
 * Medals: each measures one statistic and has three levels with rising thresholds (medal i is
 * named by text 745 + i and described by text 782 + i, "#" the threshold). Levels are counted
 * from the statistics; a level is announced once, at the hub's next check.
 */
public final class MedalRegistry {
    /** statistic each medal measures (see value) */
    public static int[] medals;
    /** threshold of each level per medal */
    public static int[][] medalLevels;
    private static int[] levels;
    private static int[] announced;
    private static int[] awards;
    private static int flightBattles;
    private static int landings;
    private static int quests;
    private static int peakCredits;

    static {
        Static.regClass(42);
        // statistic, then the three thresholds
        final int[][] table = {
            {6, 1, 3, 5}, {11, 1, 3, 5}, {1, 5, 20, 50}, {0, 5000, 10000, 15000}, {0, 25000, 40000, 60000},
            {0, 80000, 120000, 200000}, {10, 75, 100, 150}, {10, 200, 300, 500}, {10, 5, 20, 50},
            {1, 75, 100, 150}, {1, 200, 300, 500}, {7, 3, 5, 10}, {14, 18, 20, 23}, {8, 5, 20, 50},
            {3, 2, 5, 10}, {6, 10, 15, 20}, {6, 30, 40, 50}, {6, 75, 100, 150}, {3, 15, 20, 30},
            {7, 15, 20, 30}, {11, 10, 20, 50}, {4, 3, 5, 10}, {15, 10, 25, 50}, {8, 75, 100, 200},
            {12, 200, 350, 500}, {4, 15, 20, 30}, {12, 10, 50, 100}, {9, 25, 50, 100}, {13, 1, 5, 10},
            {13, 15, 25, 50}, {5, 1, 5, 10}, {16, 3, 10, 22}, {0, 300000, 500000, 750000},
            {0, 1000000, 2000000, 5000000}, {5, 25, 50, 100}, {9, 5, 10, 20}, {2, 10, 20, 30}
        };
        medals = new int[table.length];
        medalLevels = new int[table.length][];
        for (int i = 0; i < table.length; i++) {
            medals[i] = table[i][0];
            medalLevels[i] = new int[] {table[i][1], table[i][2], table[i][3]};
        }
        levels = new int[table.length];
        announced = new int[table.length];
        awards = new int[table.length];
    }

    private MedalRegistry() {
    }

    private static int count(boolean[] flags) {
        int n = 0;
        for (int i = 0; flags != null && i < flags.length; i++) {
            if (flags[i]) {
                n++;
            }
        }
        return n;
    }

    /** The statistic medal i measures. */
    private static int value(int i) {
        switch (medals[i]) {
            case 0: return peakCredits;
            case 1: return GameState.getBattlesWon(); // enemies destroyed
            case 2: return GameState.getTutorialStage();
            case 3: return GameState.getStationsVisited(); // stations visited
            case 4: return GameState.getLevelValue();
            case 5: return GameState.getItemsBuilt(); // items built from blueprints
            case 6: return GameState.getMissionsDone(); // missions finished
            case 7: return flightBattles;
            case 8: return landings;
            case 9: return GameState.getBarTalks(); // people talked to in bars
            case 10: return GameState.asteroidsMined; // asteroids mined
            case 11: return (int) (GameState.getElapsedTime() / 3600000L);
            case 12: return GameState.getCargoPickedUp(); // cargo picked up in space
            case 13: return GameState.wingmenHired; // wingmen hired
            case 14: return count(GameState.getUnlockedLocations());
            case 15: {
                int won = -levels[i];
                for (int k = 0; k < levels.length; k++) {
                    won += levels[k];
                }
                return won;
            }
            default: return count(GameState.achievementFlags); // drinks
        }
    }

    /** Counts the levels the statistics have reached (credits count at their highest). */
    public static void update(int credits) {
        peakCredits = Math.max(peakCredits, credits);
        for (int i = 0; i < medals.length; i++) {
            while (levels[i] < 3 && value(i) >= medalLevels[i][levels[i]]) {
                levels[i]++;
            }
        }
    }

    /** The hub's check: each level reached and not yet announced, 0 for none; now announced. */
    public static int[] getMedalCounts() {
        for (int i = 0; i < medals.length; i++) {
            awards[i] = levels[i] > announced[i] ? levels[i] : 0;
            announced[i] = levels[i];
        }
        return awards;
    }

    /** The levels earned, 0 for none. */
    public static int[] getLevels() { return levels; }

    /** Some medal is within a fifth of its next level. */
    public static boolean hasPending() {
        for (int i = 0; i < medals.length; i++) {
            if (levels[i] < 3 && value(i) * 5 >= medalLevels[i][levels[i]] * 4) {
                return true;
            }
        }
        return false;
    }

    /** Medals count once the story's training is over. */
    public static boolean hasUnlocked() { return GameState.isTutorialDone(); }

    /** Alias of hasUnlocked. */
    public static boolean isMedalsUnlocked() { return hasUnlocked(); }

    /** A pilot with the second level of the battle medal (Ace) draws wingmen who pay to fly along. */
    public static boolean isAce() { return levels[2] >= 2; }

    /** The top level of the credits medal (Tycoon): the prize ship is offered. */
    public static boolean isTycoon() { return levels[5] >= 3; }

    /**
     * On docking and on a new game: the levels are counted again from the statistics, so a new
     * game starts without them; announced levels beyond them are forgotten.
     */
    public static void reset() {
        for (int i = 0; i < levels.length; i++) {
            levels[i] = 0;
        }
        update(GameState.getExperience());
        for (int i = 0; i < levels.length; i++) {
            announced[i] = Math.min(announced[i], levels[i]);
        }
    }

    /** A new game: the statistics and levels of an earlier run are forgotten. */
    public static void clearStatics() {
        flightBattles = landings = quests = peakCredits = 0;
        for (int i = 0; i < levels.length; i++) {
            levels[i] = announced[i] = 0;
        }
    }

    /** On launch: a new flight starts. */
    public static void onLaunch() {
        flightBattles = 0;
    }

    public static void onBattleWon() { flightBattles++; }

    public static void onQuestDone() { quests++; }

    /** A landing at a station by the player's ship. */
    public static void onLanding(Object playerUnit) {
        if (playerUnit != null) {
            landings++;
        }
    }
}
