/*
 * Builds a flight scene directly, with no emulator: a level, a chase camera on the ship, and a
 * TargetHud read and driven through reflection. The tests check three things. Off-screen station
 * and gate markers sit on an ellipse around the screen centre, on opposite sides. The gate's shown
 * distance never grows on a straight approach. The hostile alarm music ends once the only hostile
 * is dead. Each test calls fly first; frame then advances the ship, renders it with the HUD and
 * refreshes the scene graph.
 */
package TelviNex;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;

/** The flight HUD's station and gate markers: placed apart on their sides, with a distance that falls on approach. */
public class HudMarkerTest {
    private SpaceLevel level;
    private Clock ship;
    private Camera viewport;
    private SceneNode2 root;
    private TargetHud hud;

    /**
     * getDeclaredMethod searches only the runtime class, so a method declared in a superclass
     * would not be found; get has the same limit for fields.
     */
    private static Object call(Object o, String name, Class<?>[] types, Object... args) throws Exception {
        Method m = o.getClass().getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(o, args);
    }

    private static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** A flight at the home station with the chase camera GameScreen3 builds. */
    private void fly() {
        level = SpaceLevelTest.newLevel();
        level.loadLevel();
        level.loadLevel();
        ship = level.getWorld();
        viewport = Camera.create(Globals.screenWidth, Globals.screenHeight, 750, 500, 32000);
        root = new SceneNode2();
        root.addChild(viewport);
        Globals.renderer.setCamera(viewport);
        SpringCamera cam = new SpringCamera(ship.body, viewport);
        IkSolver ik = new IkSolver(ship.body, viewport);
        ik.setEnabled(false);
        root.addChild(ik);
        root.addChild(cam);
        WorldController.attach(cam, level);
        hud = new TargetHud(level);
    }

    private void frame() {
        ship.update(true, viewport);
        ship.render(40, hud, null, null, 0);
        root.refresh(true);
    }

    /** Puts the ship at (x, 0, z) facing the point. */
    private void place(int x, int z, Vector3 look) throws Exception {
        // The yaw field is written from atan2 of the x and z offsets to the look point, then 60
        // frames run before anything is measured.
        ship.setPosition(x, 0, z);
        Field yaw = Clock.class.getDeclaredField("yaw");
        yaw.setAccessible(true);
        yaw.setInt(ship, MathUtil.atan2(look.x - x, look.z - z));
        ship.turnLeft(0);
        for (int f = 0; f < 60; f++) {
            frame();
        }
    }

    private int[] locate(Entity e) throws Exception {
        call(hud, "locate", new Class<?>[] {Camera.class, Entity.class}, viewport, e);
        // Returns the screen x, the screen y, and 1 if the entity is on screen or 0 if not.
        return new int[] {(Integer) get(hud, "screenX"), (Integer) get(hud, "screenY"), (Boolean) get(hud, "onScreen") ? 1 : 0};
    }

    private int meters(Entity e) throws Exception {
        Vector3 p = e.part.getPosition(null);
        String s = (String) call(hud, "formatDistance", new Class<?>[] {int.class, int.class, int.class, Part.class}, p.x, p.y, p.z, ship.stats);
        // The last character is a unit suffix that is dropped before parsing; "1234m" gives 1234.
        return Integer.parseInt(s.substring(0, s.length() - 1));
    }

    @Test
    public void offScreenStationAndGateMarkersSitOnTheEdgeOnTheirOwnSides() throws Exception {
        fly();
        Entity station = level.getStations()[0], gate = level.getStations()[1];
        Vector3 s = station.transformPosition(new Vector3()), g = gate.transformPosition(new Vector3());
        Vector3 mid = new Vector3((s.x + g.x) / 2, 0, (s.z + g.z) / 2);
        // The station-to-gate vector turned a quarter turn in the x-z plane: s = (0, 0) and g =
        // (10, 0) give side (0, 10).
        Vector3 side = new Vector3(-(g.z - s.z), 0, g.x - s.x);
        side.setLength(100000);
        place(mid.x, mid.z, new Vector3(mid.x + side.x, 0, mid.z + side.z)); // between them, facing away
        int[] ps = locate(station), pg = locate(gate);
        // The marker ellipse is centred 10 pixels above mid-screen, with half-axes cx - 5 and
        // screenHeight / 2 - 20.
        int cx = Globals.screenWidth / 2, cy = Globals.screenHeight / 2 - 10;
        for (int[] p : new int[][] {ps, pg}) {
            assertEquals(0, p[2]);
            // The ellipse equation: a point exactly on the edge sums to 1, and 0.1 is allowed
            // either way.
            double edge = Math.pow((p[0] - cx) / (double) (cx - 5), 2) + Math.pow((p[1] - cy) / (double) (Globals.screenHeight / 2 - 20), 2);
            assertEquals("on the edge ellipse", 1.0, edge, 0.1);
        }
        // Opposite signs of the x offsets give a negative product.
        assertTrue("opposite sides", (ps[0] - cx) * (pg[0] - cx) < 0);
    }

    @Test
    public void theGatesDistanceFallsAllTheWayIn() throws Exception {
        fly();
        Entity gate = level.getStations()[1];
        Vector3 g = gate.transformPosition(new Vector3());
        Vector3 away = new Vector3(g);
        // A negative length points the vector opposite g, so the ship starts 150000 units out on
        // the far side of the origin.
        away.setLength(-150000); // far behind the station
        place(away.x, away.z, g);
        int last = meters(gate);
        assertTrue(last > 20000);
        ship.accelerate(5000);
        // Up to 5000 frames; each distance must be no greater than the last, and the loop stops
        // within 20000 units of the gate.
        for (int f = 0; f < 5000; f++) {
            frame();
            int m = meters(gate);
            assertTrue(m + "m after " + last + "m", m <= last);
            last = m;
            Vector3 d = new Vector3(g);
            d.subtract(ship.getPosition());
            if (d.length() < 20000) {
                break;
            }
        }
        assertTrue(last < 2000 && last > 0);
    }

    @Test
    public void theHostileAlarmEndsWithTheLastHostile() throws Exception {
        fly();
        // Templates are scanned from index 0 until the player holds a kind-17 item, equipping the
        // first match in slot 0; the HUD is then rebuilt.
        for (int i = 0; GameState.getPlayer().getItem(17) == null; i++) {
            if (GameData.getItems()[i] != null && GameData.getItems()[i].getKind() == 17) {
                GameState.getPlayer().equipItem(GameData.getItems()[i].copy(1), 0); // a scanner
            }
        }
        hud = new TargetHud(level);
        Fighter pirate = SpaceCombatTest.ship(level, 30, 20000);
        pirate.update(40);
        pirate.activate(true, 0);
        SpaceCombatTest.setUnits(level, new Entity[] { pirate });
        TargetHud.variant = 0;
        HudPanel panel = new HudPanel();
        hud.draw(ship.stats, viewport, null, panel, 40);
        Field track = SceneState.class.getDeclaredField("track");
        track.setAccessible(true);
        // While the pirate lives, the HUD switches the sound to track 1.
        assertEquals("the hostile alarm", 1, track.getInt(Globals.sound));
        pirate.part.setHealth(0);
        pirate.update(40);
        // After the pirate dies and track 6 plays again, a new draw leaves track 6 in place; stop
        // ends the sound.
        Globals.sound.playMusic(6); // the system's music again
        hud.draw(ship.stats, viewport, null, panel, 40);
        assertEquals(6, track.getInt(Globals.sound));
        Globals.sound.stop();
    }
}
