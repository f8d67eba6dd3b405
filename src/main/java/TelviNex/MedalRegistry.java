package TelviNex;

/**
 * Medals: each measures one statistic and has three levels with rising thresholds. Levels stay
 * earned for the whole session; new levels reached since the last dock are the pending awards.
 */
public final class MedalRegistry {
    /** statistic each medal measures (see value) */
    public static int[] medals;
    /** threshold of each level per medal */
    public static int[][] medalLevels;
    private static int[] levels;
    private static int[] awards;
    private static int flightBattles;
    private static int landings;
    private static int quests;

    static {
        Static.regClass(42);
        medals = new int[37];
        medalLevels = new int[37][];
        for (int i = 0; i < 37; i++) {
            medals[i] = i % 9;
            final int step = i / 9 + 1;
            final int[] base = {20000, 5, 2, 5, 3, 1, 5, 3, 5};
            medalLevels[i] = new int[]{base[i % 9] * step, base[i % 9] * step * 4, base[i % 9] * step * 10};
        }
        levels = new int[37];
        awards = new int[37];
    }

    private MedalRegistry() {
    }

    /** The statistic medal i measures. */
    private static int value(int i, int credits) {
        switch (medals[i]) {
            case 0: return credits;
            case 1: return GameState.getBattlesWon();
            case 2: return quests;
            case 3: return GameState.getDeaths();
            case 4: return GameState.getLevelValue();
            case 5: return GameState.getItemsCollected();
            case 6: return GameState.getTickCountValue();
            case 7: return flightBattles;
            default: return landings;
        }
    }

    /** Awards every level whose threshold the statistics have reached. */
    public static void update(int credits) {
        for (int i = 0; i < medals.length; i++) {
            while (levels[i] < 3 && value(i, credits) >= medalLevels[i][levels[i]]) {
                awards[i] = ++levels[i];
            }
        }
    }

    /** Levels newly earned since the last dock, 0 for none. */
    public static int[] getMedalCounts() { return awards; }

    /** Some medal is within a fifth of its next level. */
    public static boolean hasPending() {
        for (int i = 0; i < medals.length; i++) {
            if (levels[i] < 3 && value(i, GameState.getExperience()) * 5 >= medalLevels[i][levels[i]] * 4) {
                return true;
            }
        }
        return false;
    }

    /** Medals count once the story's training is over. */
    public static boolean hasUnlocked() { return GameState.isTutorialDone(); }

    /** Alias of hasUnlocked. */
    public static boolean isMedalsUnlocked() { return hasUnlocked(); }

    /** A pilot with the second level of the battle medal draws wingmen who pay to fly along. */
    public static boolean isActive() { return levels[1] >= 2; }

    /** The top level of the credits medal: the prize ship is offered. */
    public static boolean isAwarded() { return levels[0] >= 3; }

    /** On docking: the awards shown at the last dock are done. */
    public static void reset() {
        for (int i = 0; i < awards.length; i++) {
            awards[i] = 0;
        }
    }

    /** On launch: a new flight starts. */
    public static void clearMedals() {
        reset();
        flightBattles = 0;
    }

    public static void onBattleWon() { flightBattles++; }

    public static void onQuestDone() { quests++; }

    /** A landing at a station by the player's ship. */
    public static void record(Object playerUnit) {
        if (playerUnit != null) {
            landings++;
        }
    }
}
