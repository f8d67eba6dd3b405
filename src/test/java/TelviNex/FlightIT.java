/*
 * Integration tests that fly the game's flight screen through the Emulator helpers, which read and
 * write fields, call methods, send key codes and wait on conditions with time limits. The tests
 * run in name order and share one game, so each depends on the state the earlier ones leave: the
 * intro test must see stage 0, the swap test starts from the main menu that the death test leaves
 * open, and the station-node test starts where the earlier flights ended. fly() relaunches the
 * flight before most tests, and the tests change game state while holding the canvas object's
 * monitor. holdFire() stops mission hostiles from shooting, so waiting ships survive.
 */
package TelviNex;

import static TelviNex.Emulator.*;
import static org.junit.Assert.*;

import java.lang.reflect.Array;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Flight (screens[2]) driven with keys. After the intro, each test flies a free flight at story
 * stage 12 with the hints already seen (state set to reach the job quickly); the flight is
 * launched again when a test left it (hub, main menu).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FlightIT {
    /**
     * The flight screen, taken once as screens[2]; the tests compare its level and worldController
     * by identity to detect a reload.
     */
    private static Object flight;
    /**
     * The scanner copy installed on the first fly(); null until then, and e_ uninstalls and
     * reinstalls this same object.
     */
    private static Object scanner;

    @BeforeClass
    public static void start() {
        newGame();
        flight = ((Object[]) get("TelviNex.Globals", "screens"))[2];
    }

    @Test
    public void a_introFlightSkipsToTheHub() {
        // Runs first by name, so the fresh game is still at stage 0.
        assertEquals(0, stage());
        assertTrue(await(() -> (Boolean) get(flight, "waiting"), 5000));
        // Key -3 raises yaw in b_, so an unchanged yaw of 0 shows the intro ignores it.
        key(-3); // the intro ignores steering
        assertEquals(0, (Integer) get(player(), "yaw"), 0);
        // '*' skips the intro; reaching GameplayScreen at stage 1 shows it led to the hub.
        key('*');
        assertTrue(await(() -> on("GameplayScreen"), 30000));
        assertEquals(1, stage());
    }

    @Test
    public void b_steeringTurnsAndChangesSpeed() {
        fly(null);
        Object ship = player();
        int yaw = (Integer) get(ship, "yaw");
        // -3 raises yaw and -4 lowers it, so the two holds check both turn directions against the
        // value read before each.
        hold(-3, 400);
        int left = (Integer) get(ship, "yaw");
        assertTrue(left > yaw);
        hold(-4, 800);
        assertTrue((Integer) get(ship, "yaw") < left);
        hold(-2, 800); // down accelerates
        float fast = (Float) get(ship, "speed");
        // Brakes are checked against the speed reached here, so this first check that the ship
        // moves gives the brake test a meaningful baseline.
        assertTrue(fast > 0);
        hold(-1, 400); // up brakes
        assertTrue((Float) get(ship, "speed") < fast);
    }

    @Test
    public void c_fireAndAutofireUseTheWeaponGroups() {
        fly(null);
        // Slot group 0 holds the primary weapons; fire (-5) held for 300 ms must leave at least
        // one projectile alive.
        Object[] guns = group(0);
        hold(-5, 300);
        assertTrue(live(guns));
        // the secondary group fires with key 1
        key('1');
        assertTrue("secondary", live(group(1)));
        // The result is not asserted; this only lets primary shots expire, so the next live check
        // can only pass by autofire.
        await(() -> !live(guns), 10000);
        key('7');
        // The first '7' sets firstRun; guns then fire without any fire key, and the second '7'
        // clears it and shots die out.
        assertTrue((Boolean) get(flight, "firstRun"));
        assertTrue(await(() -> live(guns), 3000));
        key('7');
        assertFalse((Boolean) get(flight, "firstRun"));
        assertTrue(await(() -> !live(guns), 10000));
    }

    @Test
    public void g_actionMenuAutopilotDocksAtTheStation() {
        fly(null);
        // Action menu entry 2; the hub screen appearing within 90 s means the ship docked.
        autopilot(flight, 2);
        assertTrue(await(() -> on("GameplayScreen"), 90000));
    }

    @Test
    public void d_hostilesDestroyedByFireEndTheMissionThatPays() {
        // A fresh task worth 5000 per task(), so a completed mission must raise experience by
        // exactly 5000.
        Object task = task();
        fly(task);
        int before = experience();
        Object[] units = units();
        // units() guarantees at least three units, and the first three are expected to be alerted
        // hostiles.
        for (int i = 0; i < 3; i++) {
            Object part = get(units[i], "part");
            assertTrue("hostile", (Boolean) get(part, "alerted"));
            // Up to 20 rounds: each puts the hostile 3000 ahead of the stopped ship, then fires
            // for a second, stopping once its hp reaches 0.
            for (int t = 0; t < 20 && (Integer) get(part, "hp") > 0; t++) {
                ahead(units[i], 3000);
                hold(-5, 1000);
            }
            assertTrue("hp " + get(part, "hp"), (Integer) get(part, "hp") <= 0);
        }
        assertTrue(await(() -> (Boolean) get(flight, "infoDialogOpen"), 20000));
        assertTrue((Boolean) get(task, "complete"));
        // Fire closes the result dialog; the payout is checked only after it closes.
        key(-5);
        assertFalse((Boolean) get(flight, "infoDialogOpen"));
        assertEquals(before + 5000, experience());
    }

    @Test
    public void e_lockOnNeedsTheScanner() {
        fly(task());
        // With the scanner installed a lock must come within 20 one-second tries.
        assertTrue(lockOn(units()[0], 20));
        Object training;
        synchronized (canvas()) {
            call(call("TelviNex.GameState", "getPlayer"), "uninstall", scanner);
            // Item 17 is removed as well, so no other installed part can provide the lock.
            training = call(call("TelviNex.GameState", "getPlayer"), "getItem", 17); // the training ship's own
            if (training != null) call(call("TelviNex.GameState", "getPlayer"), "uninstall", training);
        }
        fly(task());
        // The lock result is kept and asserted only after the equipment is back, so a failure here
        // still leaves later tests their scanner.
        boolean locked = lockOn(units()[0], 8);
        synchronized (canvas()) {
            call(call("TelviNex.GameState", "getPlayer"), "equipItem", scanner, 0);
            if (training != null) call(call("TelviNex.GameState", "getPlayer"), "equipItem", training, 0);
        }
        assertFalse(locked);
    }

    @Test
    public void f_missionTimerEndsInAFailureThatPaysNothing() {
        Object task = task();
        fly(task);
        int before = experience();
        synchronized (canvas()) {
            Object world = get(flight, "worldController");
            set(world, "timeLimit", (int) (long) (Long) get(world, "elapsed") + 3000);
        }
        assertTrue(await(() -> (Boolean) get(flight, "infoDialogOpen"), 20000));
        assertTrue((Boolean) get(task, "failed"));
        key(-5);
        assertFalse((Boolean) get(flight, "infoDialogOpen"));
        // A failed mission leaves experience unchanged, and the player stays on the flight screen.
        assertEquals(before, experience());
        assertTrue(on("GameScreen3"));
    }

    @Test
    public void h_pauseMenuResumesAndQuits() {
        fly(null);
        key(-6);
        // Pause (-6) sets inputLocked; fire resumes and clears it.
        assertTrue((Boolean) get(flight, "inputLocked"));
        key(-5); // resume
        assertFalse((Boolean) get(flight, "inputLocked"));
        key(-6);
        // A single press of -4 moves to the quit entry; a held key would only repeat every 150 ms,
        // so a press gives exactly one step.
        key(-4); // right steps down once; a held down key steps only every 150 ms
        key(-5); // quit
        // Quitting ends on RaceScreen, the main menu.
        assertTrue(await(() -> on("RaceScreen"), 20000));
    }

    @Test
    public void i_deathLeavesForTheMainMenuAfterThreeSeconds() {
        fly(null);
        synchronized (canvas()) {
            set(get(player(), "ownPart"), "hp", 0);
        }
        assertTrue(await(() -> (Boolean) get(flight, "gameOver"), 5000));
        // A confirm right after death must not leave the flight screen; only after 80 more frames
        // does a second confirm reach the main menu.
        key(-5);
        assertTrue(on("GameScreen3"));
        frames(80);
        key(-5);
        assertTrue(await(() -> on("RaceScreen"), 20000));
    }

    @Test
    public void j_theMainMenusSwapEntryMakesUpAccelerate() {
        // Relies on i_ leaving the main menu open; raceView belongs to screens[0].
        Object view = get(((Object[]) get("TelviNex.Globals", "screens"))[0], "raceView");
        // Down (-2) at most five times, until entry 1 (the swap) is selected.
        for (int i = 0; i < 5 && !get(view, "selected").equals(1); i++) {
            key(-2);
        }
        key(-5); // the up/down swap
        // swapAim stays set for the tests that follow.
        assertEquals(Boolean.TRUE, get("TelviNex.Globals", "swapAim"));
        fly(null);
        set(player(), "speed", 0f);
        hold(-1, 400); // swapped: up accelerates
        assertTrue((Float) get(player(), "speed") > 0);
    }

    @Test
    public void k_fireOnAnotherStationsScannedNodeFliesThereAndReloadsTheFlight() {
        // state: at the home station; the tests above leave the hero where their flights ended, seen
        // once in system 15, not yet known, where the station offers of a docking never end
        synchronized (canvas()) {
            // Cell 78 is the home station, the same one GameModelTest checks a new game starts at.
            call("TelviNex.GameState", "switchHero", call("TelviNex.SpatialUtil", "getCell", 78));
        }
        fly(null);
        Object hud = get(flight, "hudController");
        Object home = call(call("TelviNex.GameState", "getHero"), "getIndex");
        Object world = get(flight, "worldController");
        // turn until another station's node sits under the aim with no station in line (a
        // hovered station holds the node's scan)
        for (int i = 0; i < 300 && (get(hud, "hoveredNode") == null || get(hud, "hoveredStation") != null || call(hud, "currentSlotIndex").equals(home)); i++) {
            hold(-3, 30);
        }
        Object node = get(hud, "hoveredNode");
        for (int i = 0; i < 100 && get(hud, "selectedNode") == null; i++) { // its scan, the node kept under the aim
            frames(5);
            // Projects the node's global position to screen coordinates through the renderer's
            // camera.
            Object v = call(call(get("TelviNex.Globals", "renderer"), "getCamera"), "toScreen", call(node, "transformGlobal", newInstance("TelviNex.Vector3")));
            // The offset from column 88 tells how far the node is from the aim; e.g. x 100 gives
            // 12, so a 15 ms turn with -4 follows.
            int x = (Integer) get(v, "x") - 88;
            // Within 6 pixels the ship holds still and only frames pass, giving the scan time to
            // select the node.
            if (Math.abs(x) > 6) {
                hold(x < 0 ? -3 : -4, 15);
            }
        }
        // Read before firing, since the flight's reload changes what the HUD shows.
        int station = (Integer) call(hud, "currentSlotIndex");
        key(-5);
        // A new worldController on the flight screen marks the reload after the trip.
        assertTrue(await(() -> get(flight, "worldController") != world && on("GameScreen3"), 120000));
        assertEquals(station, call(call("TelviNex.GameState", "getHero"), "getIndex"));
    }

    @Test
    public void l_aStoryGoalMetInFlightIsHandedInAtTheStation() {
        fly(null);
        synchronized (canvas()) { // state: stage 13's side jobs done, a side job just handed in
            // One advance from stage 12, with missionsDone at 99 and an empty current task, sets
            // up the state the comment describes.
            call("TelviNex.GameState", "advanceTutorial");
            set("TelviNex.GameState", "missionsDone", 99);
            call("TelviNex.GameState", "setCurrentTask", get("TelviNex.Loot", "EMPTY"));
        }
        // Await returning false after 8 s means no dialog opened in flight; the goal is handed in
        // only after docking.
        assertFalse("no dialog in flight", await(() -> (Boolean) get(flight, "infoDialogOpen"), 8000));
        autopilot(flight, 2);
        assertTrue(await(() -> on("GameplayScreen"), 90000));
        // Up to six confirms work through the station's dialogs; stops early once stage 14 is
        // reached.
        for (int i = 0; i < 6 && stage() < 14; i++) {
            key(-5); // the station's dialogs
        }
        assertEquals(14, stage());
    }

    @Test
    public void m_aWaitNearTheStationEndsInFlight() {
        fly(null);
        synchronized (canvas()) { // stage 18: wait in space near Pebelon Gamma, the ship's station
            // Setting stage 17 then advancing lands on stage 18.
            call("TelviNex.GameState", "setTutorialStage", 17);
            call("TelviNex.GameState", "advanceTutorial");
            call("TelviNex.GameState", "switchHero", call("TelviNex.SpatialUtil", "getCell", 56));
        }
        // Switching to cell 56 meets the wait goal; its result dialog must open in flight.
        assertTrue("the result dialog", await(() -> (Boolean) get(flight, "infoDialogOpen"), 20000));
        key(-5);
        assertEquals(19, stage());
    }

    @Test
    public void n_theCarrierLeadsIntoTheVoidAndTheJumpDriveOut() {
        fly(null);
        Object level;
        synchronized (canvas()) { // state: stage 24, whose target station is Miga Gamma (48); a jump drive bought
            // items[60] is the jump drive that the stage comment names, installed as a single
            // copy.
            call(call("TelviNex.GameState", "getPlayer"), "equipItem", call(((Object[]) call("TelviNex.GameData", "getItems"))[60], "copy", 1), 0);
            call("TelviNex.GameState", "setTutorialStage", 23);
            call("TelviNex.GameState", "advanceTutorial");
            call("TelviNex.GameState", "switchHero", call("TelviNex.SpatialUtil", "getCell", 48));
            level = get(flight, "level");
            // Setting the same screen again relaunches the flight; the old level is kept so the
            // wait below can tell when a new one is loaded.
            call(get("TelviNex.Globals", "screenManager"), "setScreen", flight);
        }
        // Ready only when a new level is on the flight screen, its world is complete and input is
        // neither waiting nor locked.
        boolean ready = await(() -> get(flight, "level") != level && on("GameScreen3") && get(flight, "worldController") != null && (Boolean) get(get(flight, "worldController"), "complete")
                && !(Boolean) get(flight, "waiting") && !(Boolean) get(flight, "inputLocked"), 30000);
        assertTrue("ready: waiting " + get(flight, "waiting") + ", input locked " + get(flight, "inputLocked"), ready);
        Object outside = get(flight, "level");
        autopilot(flight, 5); // the Carrier
        // isHeroReady becomes true in the void; after the return it is expected false again.
        assertTrue("into the void", await(() -> stage() == 25 && (Boolean) call("TelviNex.GameState", "isHeroReady")
                && on("GameScreen3") && get(flight, "worldController") != null && (Boolean) get(get(flight, "worldController"), "complete"), 60000));
        // state: the void's three raiders hold their fire while this test only waits (an idle ship
        // falls to them in 15-36 s, the wait ends after 10-15 s)
        assertTrue(await(() -> get(flight, "level") != outside && get(flight, "level") != null && get(get(flight, "level"), "units") != null, 10000));
        holdFire();
        assertTrue("stage 25's wait", await(() -> (Boolean) get(flight, "infoDialogOpen"), 30000));
        key(-5);
        assertEquals(26, stage());
        Object inside = get(flight, "level");
        assertTrue(await(() -> !(Boolean) get(flight, "inputLocked") && !(Boolean) get(flight, "waiting"), 10000));
        // Quick menu, then -3 twice, picks the jump drive; in the void it leads back to cell 48.
        key(-7); // the quick menu's jump drive: in the void it leads back
        assertTrue(await(() -> (Boolean) get(get(flight, "hudPanel"), "menuOpen"), 5000));
        key(-3);
        key(-3);
        assertTrue("out again", await(() -> get(flight, "level") != inside && !(Boolean) call("TelviNex.GameState", "isHeroReady"), 60000));
        assertEquals(48, call(call("TelviNex.GameState", "getHero"), "getIndex"));
    }

    @Test
    public void o_theJumpDriveLeavesThoughTheShipDriftsIntoTheStationsReach() {
        synchronized (canvas()) { // state: at Lonisa Beta (78) with a jump drive
            call("TelviNex.GameState", "switchHero", call("TelviNex.SpatialUtil", "getCell", 78));
            // Installs the jump drive only when getItem(18) finds none, so n_'s drive is not
            // installed twice.
            if (call(call("TelviNex.GameState", "getPlayer"), "getItem", 18) == null) {
                call(call("TelviNex.GameState", "getPlayer"), "equipItem", call(((Object[]) call("TelviNex.GameData", "getItems"))[60], "copy", 1), 0);
            }
        }
        fly(null);
        Object level = get(flight, "level");
        key(-7); // the quick menu's jump drive; no to the void, then a station of this system
        assertTrue(await(() -> (Boolean) get(get(flight, "hudPanel"), "menuOpen"), 5000));
        key(-3);
        key(-3);
        // Two -3 presses on the quick menu start the jump transition.
        assertTrue(await(() -> (Boolean) get(flight, "transitionActive"), 5000));
        key(-4);
        key(-5);
        key(-5);
        Object map = get(flight, "transitionOverlay");
        // State 3 of the transition overlay is the one where -1 moves through planets.
        assertTrue(await(() -> (Integer) get(map, "state") == 3, 10000));
        key(-1);
        // The planet under planetIndex after the move is the destination the hero must reach.
        Object destination = ((Object[]) get(map, "planets"))[(Integer) get(map, "planetIndex")];
        key(-5);
        key(-5);
        assertTrue(await(() -> (Boolean) get(flight, "sequenceStarted"), 5000));
        synchronized (canvas()) { // a hit pushes the ship into the station's docking reach
            // Puts the ship onto station 0 after the jump sequence has started, so docking reach
            // and the jump compete.
            call(player(), "moveTo", call(((Object[]) call(level, "getStations"))[0], "transformPosition", newInstance("TelviNex.Vector3")));
        }
        // Parsed as (new level and GameScreen3) or GameplayScreen; either end is accepted, and the
        // hero's index then decides which one won.
        assertTrue(await(() -> get(flight, "level") != level && on("GameScreen3") || on("GameplayScreen"), 60000));
        assertEquals(call(destination, "getIndex"), call(call("TelviNex.GameState", "getHero"), "getIndex"));
    }

    @Test
    public void p_retreatFliesBackToWhereTheFlightBegan() {
        fly(null);
        Object start = newInstance("TelviNex.Vector3");
        synchronized (canvas()) {
            // A copy of the position, since the ship's vector changes as it flies.
            call(start, "set", call(player(), "getPosition"));
            // Moves the ship 20000 along x so the retreat has a long way back.
            call(player(), "setPosition", (Integer) get(start, "x") + 20000, (Integer) get(start, "y"), (Integer) get(start, "z"));
        }
        // Action 0 is the retreat; the ship turning idle marks its end.
        autopilot(flight, 0);
        assertTrue(await(() -> (Boolean) call(player(), "isIdle"), 60000));
        Object way = newInstance("TelviNex.Vector3");
        call(way, "set", call(player(), "getPosition"));
        call(way, "subtract", start);
        // Ending within 2500 of the start counts as back where the flight began.
        assertTrue((Integer) call(way, "length") < 2500);
    }

    @Test
    public void q_stage42sTimerEndsTheGameWhenItRunsOut() {
        fly(null);
        Object level;
        synchronized (canvas()) { // state: stage 40 at the Carrier's station, Fenpeon Beta (91)
            // Stage 27 then 39, each advanced once, reaches stage 40.
            call("TelviNex.GameState", "setTutorialStage", 27);
            call("TelviNex.GameState", "advanceTutorial");
            call("TelviNex.GameState", "setTutorialStage", 39);
            call("TelviNex.GameState", "advanceTutorial");
            call("TelviNex.GameState", "switchHero", call("TelviNex.SpatialUtil", "getCell", 91));
            level = get(flight, "level");
            call(get("TelviNex.Globals", "screenManager"), "setScreen", flight);
        }
        assertTrue(await(() -> get(flight, "level") != level && on("GameScreen3") && get(flight, "worldController") != null && (Boolean) get(get(flight, "worldController"), "complete")
                && !(Boolean) get(flight, "waiting") && !(Boolean) get(flight, "inputLocked"), 30000));
        holdFire();
        Object outside = get(flight, "level");
        autopilot(flight, 5); // the Carrier
        assertTrue("into the void", await(() -> stage() == 41 && get(flight, "level") != outside && on("GameScreen3")
                && get(flight, "level") != null && get(get(flight, "level"), "units") != null, 60000));
        holdFire();
        // The miner's arrival opens a dialog; confirming it leads to stage 42 with its timer.
        assertTrue("the miner's arrival", await(() -> (Boolean) get(flight, "infoDialogOpen"), 90000));
        key(-5);
        assertEquals(42, stage());
        synchronized (canvas()) { // state: its 60 s about to run out
            set(get(flight, "worldController"), "elapsed", 57000L);
        }
        assertTrue(await(() -> (Boolean) get(flight, "infoDialogOpen"), 20000));
        key(-5);
        assertTrue(await(() -> on("RaceScreen"), 20000));
        // Running out ends the game: main menu and stage 0.
        assertEquals(0, stage());
        // Loot.EMPTY stands for no mission, so it must not be marked failed.
        assertFalse("no mission is not left failed", (Boolean) get(get("TelviNex.Loot", "EMPTY"), "failed"));
    }

    /**
     * Launches a flight at story stage 12 (hints seen) with the given mission (null: the story's
     * task). The first launch installs a gun, a missile and a scanner as bought in the hub.
     */
    private static void fly(Object task) {
        // All setup runs under the canvas lock as one batch.
        synchronized (canvas()) {
            Object player = call("TelviNex.GameState", "getPlayer");
            // Only the first launch buys equipment; scanner stays non-null afterwards.
            if (scanner == null) {
                Object[] items = (Object[]) call("TelviNex.GameData", "getItems");
                // Each item is a one-unit copy of a template from getItems.
                scanner = call(items[57], "copy", 1);
                for (Object item : new Object[] {call(items[0], "copy", 1), call(items[21], "copy", 1), scanner}) {
                    call(player, "equipItem", item, 0);
                }
            }
            if (task != null) {
                // Set before the story advance; d_ and f_ find their own task still current, and
                // use its completion and failure flags.
                call("TelviNex.GameState", "setCurrentTask", task);
            }
            call("TelviNex.GameState", "setTutorialStage", 11);
            // Setting stage 11 and advancing once yields stage 12 together with its story task.
            call("TelviNex.GameState", "advanceTutorial"); // stage 12 with its story task
            for (String h : new String[] {"cargoFull", "shieldsDown", "hullDamaged", "autopilot", "wingmen",
                    "equipmentReady", "mining", "bigAsteroid", "jumpDrive", "quickMenu"}) {
                set("TelviNex.Globals", h + "HintShown", true);
            }
            call(get("TelviNex.Globals", "screenManager"), "setScreen", flight);
        }
        // Waits first for the flight screen, then for its world to finish loading and input to
        // open.
        assertTrue(await(() -> on("GameScreen3"), 30000));
        // the opening shot, then input
        assertTrue(await(() -> get(flight, "worldController") != null && (Boolean) get(get(flight, "worldController"), "complete") && !(Boolean) get(flight, "waiting")
                && !(Boolean) get(flight, "inputLocked"), 20000));
        // the mission's hostiles hold their fire: their hits would kill the waiting ship or push it
        // into the station (docking)
        holdFire();
        // A few frames so the firing change has effect before the test acts.
        frames(3);
    }

    private static void holdFire() {
        // A level without units leaves the loop without work; only units whose class is Fighter
        // are stopped.
        Object[] units = (Object[]) get(get(flight, "level"), "units");
        for (int i = 0; units != null && i < units.length; i++) {
            if (units[i].getClass().getSimpleName().equals("Fighter")) {
                call(units[i], "setCanFire", false);
            }
        }
    }

    private static Object[] units() {
        Object[] units = (Object[]) get(get(flight, "level"), "units");
        // At least three units, since d_ fights the first three.
        assertTrue(units != null && units.length > 2);
        return units;
    }

    /** Puts the unit 'distance' ahead of the stopped ship. */
    private static void ahead(Object unit, int distance) {
        Object ship = player();
        synchronized (canvas()) {
            Object pos = get(ship, "pos");
            Object dir = get(ship, "dir");
            int[] p = new int[3];
            String[] axis = {"x", "y", "z"};
            for (int i = 0; i < 3; i++) {
                // Adds dir times distance over 4096 per axis, multiplied as long so the product
                // cannot overflow int; e.g. dir x 4096 and distance 3000 add 3000.
                p[i] = (Integer) get(pos, axis[i]) + (int) ((long) (Integer) get(dir, axis[i]) * distance / 4096);
            }
            try {
                // a method handle: Method.invoke fails in the MIDlet loader after 15 calls
                for (Class<?> k = unit.getClass(); k != null; k = k.getSuperclass()) {
                    for (java.lang.reflect.Method m : k.getDeclaredMethods()) {
                        if (m.getName().equals("setPosition") && m.getParameterCount() == 3) {
                            java.lang.invoke.MethodHandles.publicLookup().unreflect(m).invoke(unit, p[0], p[1], p[2]);
                            // After the call, k becomes Object.class and break leaves the inner
                            // loop; the outer step then moves to null and ends the search.
                            k = Object.class;
                            break;
                        }
                    }
                }
            } catch (Throwable e) {
                throw new RuntimeException(e);
            }
            set(ship, "speed", 0f);
        }
    }

    /** Keeps the hostile 6000 ahead (it flies at the ship) until the HUD locks on it. */
    private static boolean lockOn(Object unit, int seconds) {
        // One try per second; the unit is placed again each time because it flies toward the ship.
        for (int t = 0; t < seconds; t++) {
            ahead(unit, 6000);
            if (await(() -> get(get(flight, "hudController"), "lockedUnit") != null, 1000)) {
                return true;
            }
        }
        return false;
    }

    private static Object player() {
        return get(flight, "playerUnit");
    }

    private static Object[] group(int g) {
        // Array.get reads the slots array whatever its element type; group g is itself an array of
        // weapons.
        Object[] slot = (Object[]) Array.get(get(player(), "slots"), g);
        // An empty group gives live() nothing to find.
        return slot == null ? new Object[0] : slot;
    }

    /** A projectile of the group is in flight. */
    private static boolean live(Object[] group) {
        for (Object m : group) {
            // Each weapon keeps a lifeLeft array; any positive entry means a projectile is still
            // flying, and a null weapon counts as none.
            int[] life = m == null ? new int[0] : (int[]) get(m, "lifeLeft");
            for (int l : life) {
                if (l > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int stage() {
        return (Integer) get("TelviNex.GameState", "tutorialStage");
    }

    private static int experience() {
        return (Integer) get("TelviNex.GameState", "experience");
    }

    private static Object canvas() {
        return get(get("TelviNex.Globals", "midlet"), "canvas");
    }

    /** A courier mission of another client paying 5000. */
    private static Object task() {
        // The second argument is the 5000 payout d_ checks.
        return newInstance("TelviNex.Loot", 1, 5000, -1);
    }

    private static Object newInstance(String className, Object... args) {
        try {
            // Takes the first public constructor with the right number of parameters; argument
            // types are not compared.
            for (java.lang.reflect.Constructor<?> c : type(className).getConstructors()) {
                if (c.getParameterCount() == args.length) {
                    return c.newInstance(args);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // No constructor with that many parameters.
        throw new IllegalArgumentException(className);
    }
}
