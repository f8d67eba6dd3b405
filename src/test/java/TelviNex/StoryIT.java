package TelviNex;

import static TelviNex.Emulator.*;
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * A new game played by keys only: the intro skipped, stage 1 handed in, then stage 2's 10 t of
 * ore mined in the asteroid field and brought to the station, which moves the story to stage 4.
 * The test reads the game's state to choose its keys and sets none.
 */
public class StoryIT {
    private static Object flight() {
        return ((Object[]) get("TelviNex.Globals", "screens"))[2];
    }

    private static int stage() {
        return (Integer) get("TelviNex.GameState", "tutorialStage");
    }

    private static int cargo() {
        return (Integer) call(call("TelviNex.GameState", "getPlayer"), "getCargoUsed");
    }

    /** In the hub: fire closes the dialogs until none is left, then right soft and yes launch. */
    private static void launchFromHub() {
        Object hub = ((Object[]) get("TelviNex.Globals", "screens"))[1];
        for (int i = 0; i < 30 && on("GameplayScreen"); i++) {
            frames(40);
            if ((Boolean) get(hub, "resultOpen") || (Boolean) get(hub, "dialogPending") || (Long) get(hub, "introTimer") < 6000L) {
                key(-5);
            } else {
                key(-7);
                frames(20);
                key(-5);
            }
        }
        assertTrue(await(() -> on("GameScreen3") && !(Boolean) get(flight(), "waiting"), 30000));
        for (int i = 0; i < 10 && !await(() -> !(Boolean) get(flight(), "inputLocked") && !(Boolean) get(flight(), "eventOpen"), 3000); i++) {
            key(-5); // a hint or radio box takes the keys until fire closes it
        }
    }

    /** The autopilot to the asteroid field, until the ship stops there. */
    private static void toField() {
        Object ship = get(flight(), "playerUnit");
        autopilot(flight(), 3);
        assertTrue(await(() -> (Boolean) call(ship, "isIdle"), 120000));
    }

    /** The rock's place on screen: x and y off the aim, and its depth (negative in front). */
    private static int[] offset(Object rock) {
        Object v = call(get(flight(), "viewport"), "toScreen", call(rock, "transformPosition", (Object) null));
        return new int[] {(Integer) get(v, "x") - 88, (Integer) get(v, "y") - 110, (Integer) get(v, "z")};
    }

    /** A minable rock in front, at the aim's height and in the hover's reach, not yet tried; null for none. */
    private static Object rockAhead(java.util.Set<Object> tried) {
        for (Object rock : (Object[]) get(get(flight(), "level"), "drones")) {
            int[] o = offset(rock);
            if (!tried.contains(rock) && (Integer) get(rock, "sizePercent") > 15 && (Boolean) call(rock, "isAlive") && !(Boolean) get(rock, "clipped")
                    && o[2] < 0 && Math.abs(o[1]) < 15 && Math.abs(o[0]) < 60) {
                return rock;
            }
        }
        return null;
    }

    /** A fixed rock still alive: the fixed ones come back ahead of the ship, the loose ones stay where they are. */
    private static boolean fixedRockLeft() {
        for (Object rock : (Object[]) get(get(flight(), "level"), "drones")) {
            if ((Boolean) get(rock, "fixed") && (Integer) get(rock, "level") > 0) {
                return true;
            }
        }
        return false;
    }

    /** Turns until the rock sits under the aim (the hover box is 40 px wide). */
    private static boolean aim(Object rock) {
        for (int i = 0; i < 100; i++) {
            int[] o = offset(rock);
            if (Math.abs(o[0]) < 8) {
                return true;
            }
            hold(o[0] < 0 ? -3 : -4, 15);
        }
        return false;
    }

    /** Keeps the mining needle in the green with left and right until the bar closes. */
    private static void mine(Object ship) {
        Object bar = get(ship, "miningBar");
        long end = System.currentTimeMillis() + 60000;
        while (get(ship, "miningBar") == bar && System.currentTimeMillis() < end) {
            if ((Boolean) get(flight(), "eventOpen")) {
                key(-5); // a hint stops the flight until fire closes it
            }
            // a held key pushes the needle harder each frame: released as soon as it is back
            if ((Float) get(bar, "needlePosition") < -4) {
                holdUntil(-4, () -> (Float) get(bar, "needlePosition") > -1, 500);
            } else if ((Float) get(bar, "needlePosition") > 4) {
                holdUntil(-3, () -> (Float) get(bar, "needlePosition") < 1, 500);
            } else {
                frames(1);
            }
        }
    }

    @Test
    public void aNewGameIsPlayedByKeysIntoStageFour() {
        newGame();
        key('*'); // the intro ends
        assertTrue(await(() -> on("GameplayScreen"), 30000));
        launchFromHub();
        assertEquals(2, stage());
        toField();
        for (int i = 0; i < 4 && !fixedRockLeft(); i++) {
            // the fixed rocks spawned too far from the field and shrank away: a new launch spawns them again
            key('9'); // the autopilot, still on at the field, off
            autopilot(flight(), 2); // the station
            assertTrue(await(() -> on("GameplayScreen"), 180000));
            launchFromHub();
            toField();
        }
        Object ship = get(flight(), "playerUnit");
        Object hud = get(flight(), "hudController");
        long end = System.currentTimeMillis() + 480000;
        int look = 0;
        java.util.Set<Object> tried = new java.util.HashSet<>();
        while (cargo() < 10 && System.currentTimeMillis() < end) {
            Object rock = rockAhead(tried);
            if (rock == null) {
                key('4'); // look round; after a whole turn fly off and back: rocks left behind come back ahead
                if (++look % 24 == 0) {
                    key('9'); // the autopilot, still on at the field, off; back with it after the flight
                    hold(-2, 1000);
                    frames(100);
                    hold(-1, 1500);
                    autopilot(flight(), 3);
                    await(() -> (Boolean) call(ship, "isIdle"), 60000);
                    tried.clear();
                }
                continue;
            }
            if (!aim(rock) || !await(() -> get(hud, "scannedDrone") == rock, 12000)) {
                tried.add(rock); // a station or ship in line takes the hover first: look elsewhere
                hold(-4, 400);
                continue;
            }
            key(-5); // mine it
            if (await(() -> get(ship, "miningBar") != null, 40000)) {
                mine(ship);
            } else {
                key(-5); // the lock off
            }
        }
        assertTrue("cargo " + cargo(), cargo() >= 10);
        if ((Boolean) call(ship, "isActive")) {
            key('9'); // the autopilot is still on: off
        }
        autopilot(flight(), 2); // the station
        assertTrue(await(() -> on("GameplayScreen"), 180000));
        for (int i = 0; i < 12 && stage() < 4; i++) {
            frames(40);
            key(-5); // stage 2 and 3 handed in, each new goal shown
        }
        assertEquals(4, stage());
    }
}
