package TelviNex;

/**
 * Lookups of systems and stations by id, map distances and the station-visited flags.
 */
public final class SpatialUtil {
    private static boolean[] visited = new boolean[109];

    private SpatialUtil() {
    }

    /** The system with this id, null when there is none. */
    public static ArenaInfo getSystem(int systemId) {
        final ArenaInfo[] systems = Loader2.loadArenas();
        return (systemId >= 0 && systemId < systems.length) ? systems[systemId] : null;
    }

    /** The station with this id. */
    public static Upgrade getCell(int stationId) {
        return Loader2.getStations()[stationId];
    }

    /** Map distance, at least 1. */
    public static int distance(int x1, int y1, int x2, int y2) {
        final long dx = x2 - x1;
        final long dy = y2 - y1;
        return Math.max(1, MathUtil.integerRoot(dx * dx + dy * dy));
    }

    public static float distanceBetween(ArenaInfo a, ArenaInfo b) {
        return a == b ? 0.0f : distance(a.getX(), a.getY(), b.getX(), b.getY());
    }

    /**
     * (ore item id, chance %) pairs of the asteroids around a station: more and richer ores at
     * higher-ranked stations in more dangerous systems, the commoner ones likelier.
     */
    public static int[] rankTargets(Upgrade station) {
        final ArenaInfo system = getSystem(station.getSystemId()); // none in the void
        final int kinds = Math.min(10, 2 + station.getRank() / 2 + (system == null ? 0 : system.getDifficulty()));
        final int[] pairs = new int[kinds * 2];
        for (int i = 0; i < kinds; i++) {
            pairs[2 * i] = 154 + i;
            pairs[2 * i + 1] = 80 - i * 7;
        }
        return pairs;
    }

    public static boolean[] getVisitedStations() { return visited; }

    public static void setVisitedStations(boolean[] flags) { visited = flags; }

    public static void setVisited(int stationId) { visited[stationId] = true; }
}
