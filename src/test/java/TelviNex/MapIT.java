/*
 * Checks the hub's mission log and galaxy map in the emulated game. reachHub starts a single game
 * for the whole class and keeps the hub screen in the static hub, so each test carries on from the
 * state the earlier ones left. Name order runs the log test first and the map launch, which leaves
 * the hub for a flight, last. openEntry waits for the hub to go idle, then sets the menu fields
 * directly and confirms.
 */
package TelviNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Hub entries 3 (mission log) and 2 (galaxy map), reached past the story's intro flight. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapIT {
    private static Object hub;

    /** New game, then the intro flight skipped with # into the hub, with the story far enough for entries 2 and 3. */
    private static void reachHub() {
        if (hub == null) {
            Emulator.newGame();
            // At most 20 presses, 25 frames apart; the loop ends once the hub screen is named, and
            // the await below allows 60000 more.
            for (int i = 0; i < 20 && !"GameplayScreen".equals(Emulator.screenName()); i++) {
                Emulator.key('#');
                Emulator.frames(25);
            }
            assertTrue(Emulator.screenName() + Emulator.get("TelviNex.Globals", "screenActive"), Emulator.await(() -> Emulator.on("GameplayScreen"), 60000));
            hub = ((Object[]) Emulator.get("TelviNex.Globals", "screens"))[1];
            Emulator.call("TelviNex.GameState", "setTutorialStage", 20);
        }
    }

    /** Opens hub entry n once the hub takes menu keys; open is the hub's flag of that panel. */
    private static void openEntry(int n, String open) {
        reachHub();
        // Up to 30 presses of -5 clear what keeps the hub busy; after that the entry is opened
        // even if the hub is still not idle.
        for (int i = 0; i < 30 && !idle(); i++) {
            Emulator.key(-5);
        }
        Emulator.set("TelviNex.Globals", "galaxyMapHintShown", true);
        Emulator.set("TelviNex.Globals", "missionLogHintShown", true);
        Emulator.set("TelviNex.Globals", "planetHintShown", true);
        // Setting showMenu and menuIndex selects entry n without moving through the menu; the next
        // -5 confirms it.
        Emulator.set(hub, "showMenu", true);
        Emulator.set(hub, "menuIndex", n);
        Emulator.key(-5);
        assertTrue(Emulator.await(() -> (Boolean) Emulator.get(hub, open), 3000));
    }

    private static boolean idle() {
        return (Long) Emulator.get(hub, "introTimer") >= 6000L && !(Boolean) Emulator.get(hub, "dialogPending")
                && !(Boolean) Emulator.get(hub, "resultOpen") && !(Boolean) Emulator.get(hub, "eventActive")
                && !(Boolean) Emulator.get(hub, "messageOpen");
    }

    @Test
    public void a_cancelSideMissionInLog() throws Exception {
        reachHub();
        // A side task built through the three-int constructor, with the first story person as
        // agent, becomes the secondary task before the log opens.
        Object task = Emulator.type("TelviNex.Loot").getConstructor(int.class, int.class, int.class).newInstance(1, 500, 79);
        Emulator.call(task, "setAgent", ((Object[]) Emulator.call("TelviNex.Loader2", "loadStoryPeople"))[0]);
        Emulator.call("TelviNex.GameState", "setSecondaryTask", task);
        openEntry(3, "missionLogOpen");
        // This key sequence in the open log must end with the secondary task empty.
        Emulator.key(-6);
        Emulator.key(-1);
        Emulator.key(-5);
        Emulator.key(-3);
        Emulator.key(-5);
        assertTrue((Boolean) Emulator.call(Emulator.call("TelviNex.GameState", "getSecondaryTask"), "isEmpty"));
        Emulator.key(-7);
    }

    /** The map opens with the cursor on the current system, also after it was panned away and left. */
    @Test
    public void ab_reopenedMapHoversTheCurrentSystem() {
        openEntry(2, "galaxyMapOpen");
        Object map = Emulator.get(hub, "galaxyMap");
        // Holding -4 pans the cursor off the current system before the map is closed and opened
        // again.
        Emulator.hold(-4, 1500);
        Emulator.frames(100);
        Emulator.key(-7);
        assertTrue(Emulator.await(() -> !(Boolean) Emulator.get(hub, "galaxyMapOpen"), 3000));
        openEntry(2, "galaxyMapOpen");
        Emulator.frames(50);
        assertEquals(Emulator.call(Emulator.call("TelviNex.GameState", "getCurrentLocation"), "getId"), Emulator.get(map, "systemIndex"));
        Emulator.key(-7);
    }

    @Test
    public void b_mapLaunchFliesToChosenStation() {
        openEntry(2, "galaxyMapOpen");
        Object map = Emulator.get(hub, "galaxyMap");
        Emulator.key(-5);
        assertTrue(Emulator.await(() -> (Integer) Emulator.get(map, "state") == 3, 10000));
        Emulator.frames(100);
        Object[] nodes = (Object[]) Emulator.get(map, "planetNodes");
        int top = Integer.MAX_VALUE, bottom = Integer.MIN_VALUE;
        // Nodes from index 2 on are projected; a spread of their screen y over 10 pixels shows the
        // orbits tilted.
        for (int i = 2; i < nodes.length; i++) { // the planets' labels are drawn at their screen points
            Object v = Emulator.call(Emulator.get(map, "camera"), "project", Emulator.call(nodes[i], "getWorldPos", (Object) null));
            top = Math.min(top, (Integer) Emulator.get(v, "y"));
            bottom = Math.max(bottom, (Integer) Emulator.get(v, "y"));
        }
        assertTrue("the orbits are seen edge-on", bottom - top > 10);
        Object here = Emulator.call("TelviNex.GameState", "getHero");
        Object[] planets = (Object[]) Emulator.get(map, "planets");
        // Key -4 steps the selection, at most once per planet, until it no longer holds the hero.
        for (int i = 0; i < planets.length && planets[(Integer) Emulator.get(map, "planetIndex")] == here; i++) {
            Emulator.key(-4);
        }
        Object target = planets[(Integer) Emulator.get(map, "planetIndex")];
        assertNotEquals(here, target);
        Emulator.key(-5);
        Emulator.key(-5);
        assertTrue(Emulator.await(() -> Emulator.on("GameScreen3"), 60000));
        Object system = Emulator.call("TelviNex.GameState", "getCurrentLocation");
        // Arrival is checked twice: the current location lists the target's index, and
        // SpaceLevel's static sharedState is the target.
        assertTrue((Integer) Emulator.call(system, "indexOf", Emulator.call(target, "getIndex")) >= 0);
        assertEquals(target, Emulator.get("TelviNex.SpaceLevel", "sharedState"));
    }
}
