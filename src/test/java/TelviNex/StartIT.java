/*
 * Runs the packaged game in the emulator through the Emulator helper, sending key codes and
 * reading fields by class and field name. NAME_ASCENDING makes a_ to d_ run in order, each
 * continuing from the screen and state the previous one left, so they cannot run alone. The
 * sequence goes from the splash screen to the main menu, a new game and a paused flight, then a
 * menu restart that must reset stock and medals, and finally exit.
 */
package TelviNex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The program's start: sound question, logos, main menu, new game, system pause, exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartIT {
    @Test
    public void a_startReachesMainMenu() {
        Emulator.start();
        assertTrue(Emulator.await(() -> Emulator.on("SplashScreen"), 30000));
        Emulator.key(-2);
        Emulator.key(-5);
        // After the two keys the sound question has been answered no.
        assertEquals(Boolean.FALSE, Emulator.get("TelviNex.Globals", "soundEnabled"));
        // Fire is pressed up to 100 times to get through the logos to the menu.
        for (int i = 0; i < 100 && !Emulator.on("RaceScreen"); i++) {
            Emulator.key(-5);
        }
        assertTrue(Emulator.on("RaceScreen"));
    }

    @Test
    public void b_newGameFliesAndPauseOpensPauseMenu() {
        Emulator.newGame();
        // Screen slot 2 holds the flight; it is taken before the pause so the check reads that
        // object.
        Object flight = ((Object[]) Emulator.get("TelviNex.Globals", "screens"))[2];
        // Calls pauseApp directly, as the platform does when it interrupts the midlet.
        Emulator.call(Emulator.get("TelviNex.Globals", "midlet"), "pauseApp");
        Emulator.frames(5);
        Emulator.key(-5);
        assertTrue(Emulator.await(() -> Emulator.on("GameScreen3") && Emulator.get(flight, "pauseMenu") != null
                && (Boolean) Emulator.call(Emulator.get(flight, "pauseMenu"), "isActive"), 5000));
    }

    @Test
    public void c_aNewGameFromTheMenuForgetsTheStationsAndMedalsOfTheLastOne() {
        Object beta = Emulator.call("TelviNex.SpatialUtil", "getCell", 78);
        // The changes are made while holding the canvas's lock.
        synchronized (Emulator.get(Emulator.get("TelviNex.Globals", "midlet"), "canvas")) {
            Emulator.call("TelviNex.GameState", "setTutorialStage", 5);
            Emulator.call("TelviNex.GameState", "switchHero", beta); // stage 6's fixed stock
            Emulator.call(beta, "setItems", (Object) null); // all of it bought
            Emulator.call("TelviNex.MedalRegistry", "update", 200000);
        }
        Emulator.key(-4);
        Emulator.key(-5);
        assertTrue(Emulator.await(() -> Emulator.on("RaceScreen"), 30000));
        Emulator.newGame();
        // Slot 5 of the medal levels must be back to 0 in the new game.
        assertEquals(0, ((int[]) Emulator.call("TelviNex.MedalRegistry", "getLevels"))[5]); // the credits medal
        synchronized (Emulator.get(Emulator.get("TelviNex.Globals", "midlet"), "canvas")) {
            Emulator.call("TelviNex.GameState", "setTutorialStage", 5);
            Emulator.call("TelviNex.GameState", "switchHero", beta);
        }
        // Stage 6's stock must be rebuilt with items 26 and 75, even though the last game emptied
        // it.
        Object[] stock = (Object[]) Emulator.call(beta, "getItems");
        assertEquals(26, Emulator.call(stock[0], "getId"));
        assertEquals(75, Emulator.call(stock[2], "getId"));
    }

    @Test
    public void d_quitToMainMenuThenExitEndsTheMidlet() {
        Emulator.call(Emulator.get("TelviNex.Globals", "midlet"), "pauseApp");
        Emulator.frames(5);
        Emulator.key(-5);
        Emulator.key(-4);
        Emulator.key(-5);
        assertTrue(Emulator.await(() -> Emulator.on("RaceScreen"), 30000));
        // Four presses of -1 must leave the menu's selection on entry 2.
        for (int i = 0; i < 4; i++) {
            Emulator.key(-1);
        }
        assertEquals(2, Emulator.get(Emulator.get(((Object[]) Emulator.get("TelviNex.Globals", "screens"))[0], "raceView"), "selected"));
        Emulator.key(-5);
        // The midlet must stop running within ten seconds of the choice.
        assertTrue(Emulator.await(() -> !Emulator.running(), 10000));
    }
}
