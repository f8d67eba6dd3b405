package TelviNex;

import static TelviNex.Emulator.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Flight jobs of the level: mining, the tractor, the quick menu (items, wingmen, jump drive). State
 * set to reach them: story stage 12 with the hints seen, one hired wingman, a tractor beam (56), a
 * jump drive (60) and rockets (21) installed, then the flight loaded again. The jumps run last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelIT {
    private static Object flight;
    private static Object mined;

    @BeforeClass
    public static void fly() {
        newGame();
        flight = ((Object[]) get("TelviNex.Globals", "screens"))[2];
        synchronized (canvas()) {
            call("TelviNex.GameState", "setTutorialStage", 12);
            for (String h : new String[] {"cargoFull", "shieldsDown", "hullDamaged", "autopilot", "wingmen",
                    "equipmentReady", "mining", "bigAsteroid", "jumpDrive", "quickMenu"}) {
                set("TelviNex.Globals", h + "HintShown", true);
            }
            call("TelviNex.GameState", "setWingmen", (Object) new String[] {"Ana"});
            set("TelviNex.GameState", "wingmenTimeLeft", 600000); // the contract runs 10 minutes
            Object player = call("TelviNex.GameState", "getPlayer");
            Object[] items = (Object[]) call("TelviNex.GameData", "getItems");
            int[] ids = {56, 60, 21}, slots = {0, 1, 0}; // the jump drive not over the mining scanner (slot 0)
            for (int i = 0; i < ids.length; i++) {
                call(player, "equipItem", call(items[ids[i]], "copy", 3), slots[i]);
            }
            call(get("TelviNex.Globals", "screenManager"), "setScreen", flight);
        }
        frames(10);
        assertTrue(screenName() + get("TelviNex.GameState", "tutorialStage") + get(flight, "level") + get(flight, "waiting"), await(() -> on("GameScreen3") && get(flight, "level") != null && !(Boolean) get(flight, "waiting"), 30000));
    }

    @Test
    public void a_miningARockPutsTheYieldIntoCargo() {
        Object hud = get(flight, "hudController");
        Object ship = get(flight, "playerUnit");
        set(hud, "scanTime", 800); // state: a quick scan
        Object rock = aimAt(hud, "scannedDrone", nearestRock(null));
        mined = rock;
        set(rock, "level", 2); // state: a small rock, two stages of the game
        int ore = (Integer) get(rock, "typeId");
        int before = cargo(ore);
        key(-5);
        assertTrue(await(() -> get(ship, "miningBar") != null, 30000));
        Object bar = get(ship, "miningBar");
        synchronized (canvas()) { // state: the needle, which drifts at random, kept still in the green
            set(bar, "swingPeriod", 1e9f);
            set(bar, "needlePosition", 0f);
        }
        assertTrue(await(() -> get(ship, "miningBar") == null, 30000));
        assertFalse((Boolean) call(bar, "isFailed"));
        assertTrue(cargo(ore) > before);
    }

    @Test
    public void b_tractorCollectsAWreck() {
        Object hud = get(flight, "hudController");
        Object wreck = nearestRock(mined);
        synchronized (canvas()) { // state: a destroyed rock left as a wreck holding 3 ore 155
            set(wreck, "state", (short) 4);
            set(wreck, "lootable", true);
            set(wreck, "spawnTable", new int[] {155, 3});
        }
        int before = cargo(155);
        aimAt(hud, "lootTarget", wreck);
        assertTrue(await(() -> cargo(155) == before + 3, 30000));
        assertNull(get(hud, "lootTarget"));
    }

    @Test
    public void c_quickMenuFiresAnItemAndOrdersTheWingman() {
        Object[] units = (Object[]) call(get(flight, "level"), "getUnits");
        Object wingman = units[units.length - 1];
        assertTrue((Boolean) call(wingman, "isWingman"));
        Object rockets = ((Object[]) call(call("TelviNex.GameState", "getPlayer"), "getSlotItems", 1))[0];
        int rounds = (Integer) call(rockets, "getAmount");
        quickMenu();
        key(-1); // items: a direction selects, the same again confirms
        key(-1);
        key(-1); // the first item
        key(-1);
        assertTrue(await(() -> call(rockets, "getAmount").equals(rounds - 1), 5000));
        quickMenu();
        key(-2); // wingmen
        key(-2);
        key(-2); // "hunt freely"
        key(-2);
        assertTrue(await(() -> get(wingman, "phase").equals(3), 5000));
    }

    @Test
    public void d_jumpDriveOpensTheMapAndLoadsTheChosenSystem() {
        Object here = call("TelviNex.GameState", "getCurrentLocation");
        int target = ((int[]) call(here, "getAdjacentIds"))[0];
        ((boolean[]) call("TelviNex.GameState", "getUnlockedLocations"))[target] = true; // state: a neighbour known
        Object world = get(flight, "worldController");
        quickMenu();
        key(-3);
        key(-3);
        assertTrue(await(() -> (Boolean) get(flight, "transitionActive"), 5000));
        Object map = get(flight, "transitionOverlay");
        assertTrue(await(() -> (Boolean) get(map, "dialogOpen"), 10000));
        key(-4); // its question (text 243): no, then the map takes the d-pad
        key(-5);
        choose(map, target);
        assertArrival(world, target);
    }

    @Test
    public void e_autopilotIntoTheGateOpensTheMapAndArrivesInTheChosenSystem() {
        assertTrue(await(() -> get(flight, "worldController") != null && (Boolean) get(get(flight, "worldController"), "complete") && !(Boolean) get(flight, "waiting")
                && !(Boolean) get(flight, "inputLocked"), 30000));
        Object here = call("TelviNex.GameState", "getCurrentLocation");
        int target = ((int[]) call(here, "getAdjacentIds"))[0];
        ((boolean[]) call("TelviNex.GameState", "getUnlockedLocations"))[target] = true; // state: a neighbour known
        Object world = get(flight, "worldController");
        autopilot(flight, 1); // the gate
        assertTrue(await(() -> (Boolean) get(flight, "transitionActive"), 60000));
        choose(get(flight, "transitionOverlay"), target);
        assertArrival(world, target);
    }

    /** The flight loaded again (a new world) in the system. */
    private static void assertArrival(Object world, int system) {
        assertTrue(await(() -> get(flight, "worldController") != world && on("GameScreen3"), 60000));
        assertEquals(system, call(call("TelviNex.GameState", "getCurrentLocation"), "getId"));
    }

    /**
     * On the galaxy map: the d-pad moves the cursor onto the system, fire opens it, its first
     * station, yes.
     */
    private static void choose(Object map, int target) {
        for (int i = 0; i < 30 && !get(map, "systemIndex").equals(target); i++) {
            float[] d = offset(map, target);
            if (Math.abs(d[0]) < 15 && Math.abs(d[1]) < 15) {
                frames(10); // the map pulls the cursor onto the system under it
                continue;
            }
            int axis = Math.abs(d[0]) > Math.abs(d[1]) ? 0 : 1; // held until near: the map pans per frame
            holdUntil(axis == 0 ? (d[0] < 0 ? -3 : -4) : (d[1] < 0 ? -1 : -2), () -> Math.abs(offset(map, target)[axis]) < 10, 3000);
        }
        assertEquals(target, get(map, "systemIndex"));
        key(-5); // into the system
        assertTrue(await(() -> (Integer) get(map, "state") == 3, 20000));
        key(-5); // its first station, then yes
        key(-5);
    }

    /** The system's place on screen less the cursor's. */
    private static float[] offset(Object map, int target) {
        Object node = ((Object[]) get(map, "systemNodes"))[target];
        Object v = call(get(map, "camera"), "project", call(node, "getWorldPos", (Object) null));
        return new float[] {(Integer) get(v, "x") - (Float) get(map, "cursorX"), (Integer) get(v, "y") - (Float) get(map, "cursorY")};
    }

    /** Opens the quick menu: right soft, then the crosshair animation. */
    private static void quickMenu() {
        key(-7);
        Object panel = get(flight, "hudPanel");
        assertTrue(await(() -> (Boolean) get(panel, "menuOpen") && (Boolean) get(panel, "busy"), 5000));
    }

    /**
     * Places the stopped ship 12000 before the target and the chase camera behind it (state) and
     * keeps the aim pointer on the target until the hud's field names it.
     */
    private static Object aimAt(Object hud, String field, Object target) {
        Object ship = get(flight, "playerUnit");
        Object pointer = get("TelviNex.Pointer", "position");
        for (int tries = 0; tries < 2 && get(hud, field) != target; tries++) { // a unit passing in front takes the hover first
            synchronized (canvas()) {
                Object dir = get(ship, "dir");
                int[] p = new int[3], c = new int[3];
                String[] axis = {"x", "y", "z"};
                for (int i = 0; i < 3; i++) { // the rock's own position (far rocks are drawn nearer)
                    int d = (Integer) get(dir, axis[i]);
                    p[i] = (Integer) get(target, "pos" + axis[i].toUpperCase()) - d * 3;
                    c[i] = p[i] - d * 1200 / 4096 + (i == 1 ? 300 : 0);
                }
                call(ship, "setPosition", p[0], p[1], p[2]);
                call(get(flight, "viewport"), "setTranslation", c[0], c[1], c[2]); // the chase camera behind it
                set(ship, "speed", 0f);
                set(pointer, "x", 0); // off the target while the chase camera settles
            }
            frames(100);
            long end = System.currentTimeMillis() + 20000;
            while (get(hud, field) != target && System.currentTimeMillis() < end) { // another wreck may be in tow first
                Object v = call(get(flight, "viewport"), "toScreen", call(target, "transformPosition", (Object) null));
                set(pointer, "x", get(v, "x"));
                set(pointer, "y", get(v, "y"));
                frames(1);
            }
        }
        assertSame(field + " station " + get(hud, "selectedStation") + " node " + get(hud, "selectedNode") + " loot " + get(hud, "lootTarget")
                + " unit " + get(hud, "scanCandidate"), target, get(hud, field));
        return target;
    }

    /** The rock nearest the ship, of size 40 or more, other than 'except'. */
    private static Object nearestRock(Object except) {
        Object ship = get(get(flight, "playerUnit"), "pos");
        Object best = null;
        long bestDistance = Long.MAX_VALUE;
        for (Object d : (Object[]) get(get(flight, "level"), "drones")) {
            long dx = (Integer) get(d, "posX") - (Integer) get(ship, "x"), dy = (Integer) get(d, "posY") - (Integer) get(ship, "y"),
                    dz = (Integer) get(d, "posZ") - (Integer) get(ship, "z");
            if (d != except && (Integer) get(d, "sizePercent") >= 40 && dx * dx + dy * dy + dz * dz < bestDistance) {
                best = d;
                bestDistance = dx * dx + dy * dy + dz * dz;
            }
        }
        return best;
    }

    /** Units of the item in the player's cargo. */
    private static int cargo(int id) {
        Object[] cargo = (Object[]) call(call("TelviNex.GameState", "getPlayer"), "getCargo");
        int n = 0;
        for (int i = 0; cargo != null && i < cargo.length; i++) {
            if (cargo[i] != null && (Integer) call(cargo[i], "getId") == id) {
                n += (Integer) call(cargo[i], "getAmount");
            }
        }
        return n;
    }

    private static Object canvas() {
        return get(get("TelviNex.Globals", "midlet"), "canvas");
    }
}
