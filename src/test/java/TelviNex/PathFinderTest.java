/*
 * Runs PathFinder over the loaded systems with all 30 unlocked, then locks systems 9 and 6 in
 * turn. Locking 9 forces the detour through 6 and 10, and locking both leaves no route, so
 * findPath returns null.
 */
package TelviNex;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;

import org.junit.Test;

/** The route the galaxy map draws to a mission's system. */
public class PathFinderTest {

    @Test
    public void routeRunsOverUnlockedSystemsOnly() {
        final ArenaInfo[] systems = Loader2.loadSystems();
        GameState.unlockedLocations = new boolean[30];
        Arrays.fill(GameState.unlockedLocations, true);
        assertArrayEquals(new int[] {0, 2, 5, 9, 14}, new PathFinder().findPath(systems, 0, 14));
        GameState.unlockedLocations[9] = false;
        assertArrayEquals(new int[] {0, 2, 5, 6, 10, 14}, new PathFinder().findPath(systems, 0, 14));
        GameState.unlockedLocations[6] = false;
        assertArrayEquals(null, new PathFinder().findPath(systems, 0, 14));
    }
}
