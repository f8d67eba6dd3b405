/*
 * Drives SpaceLevel and the flight screens directly under JUnit, with no emulator. Before each
 * test, newLevel rebuilds every static piece of game state the level reads: the screen and text
 * table, data, a seeded random source, stage 12 of the story, sound and the renderers. Each test
 * then adjusts the story, the mission or the equipment and runs load before steering, firing,
 * checking wave goals or mining. The Globals and GameState statics are shared, so each test
 * depends on newGame resetting them first. Private fields and methods are reached through
 * reflection (field, needle, jump, createSprite) to reach states that keys would otherwise set up.
 */
package TelviNex;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;

import TelviNex.Main.GameScreen;
import TelviNex.Main.GameScreen3;

/** A system in flight mode loaded as flight loads it: the player's ship, weapons, missions, mining. */
public class SpaceLevelTest {
    /**
     * Built by newGame with stage-12 state; tests that change the story or the mission first build
     * a new one, so the load sees the changed state.
     */
    private SpaceLevel level;

    @Before
    public void newGame() {
        level = newLevel();
    }

    /** A new game in free flight at the home station, its system not loaded yet (also HudMarkerTest). */
    static SpaceLevel newLevel() {
        // Returns at once after its first call, so each test reuses the same surface and fonts.
        TextTest.setUpScreen();
        Globals.initDefaults();
        // A fixed seed makes each run draw the same random sequence, so placements are repeatable.
        Globals.random = new Random(5);
        GameData.load();
        GameData.init();
        // The state is reset after the data is loaded and before the stage is set, so the stage is
        // applied to a fresh record.
        GameState.resetState();
        GameState.setTutorialStage(12); // free flight at the home station
        Globals.sound = new SceneState();
        Globals.screenManager = new ScreenManager(null, null);
        Globals.screens = new Screen[4];
        GameScreen.activeCount = 2; // as flight sets it
        Globals.renderer3D = new Renderer3D();
        Globals.renderer = new SceneRenderer(Globals.renderer3D);
        return new SpaceLevel(3);
    }

    private void load() {
        // loadLevel works over several calls and reports true once finished; this pins it at
        // exactly two passes, so a change in their number fails here first.
        assertFalse("pass 0", level.loadLevel());
        assertTrue("pass 1", level.loadLevel());
    }

    @Test
    public void levelLoadsWithAShipThatSteersFiresAndTakesDamage() {
        load();
        assertTrue(level.getStations()[0] instanceof Station);
        assertTrue(level.getStations()[2] instanceof Beacon);
        assertEquals(Globals.maxDrones, level.getDrones().length);
        assertTrue(level.getDrones()[0] instanceof Asteroid);
        Clock ship = level.getWorld();
        assertEquals(10000, ship.getPosition().z);
        ship.turnLeft(200);
        ship.accelerate(1000);
        // The frame is rendered before update, as a running flight does each tick.
        ship.render(40, null, null, null, 0); // a 40 ms frame
        ship.update();
        assertTrue(ship.getPosition().z > 10000 && ship.getPosition().x > 10);
        Part pirate = new Part(2000.0F, 10, 0, 0, 0);
        Vector3 p = ship.getPosition();
        // d runs from the start point (10, 10, 10000) to where the ship now is; if the ship moved
        // to (110, 10, 10100), d is (100, 0, 100) with length about 141.4, so the pirate lands
        // near x 2231, z 12221, 3000 units further along that line.
        Vector3 d = new Vector3(p.x - 10, p.y - 10, p.z - 10000); // the ship's heading after the turn
        pirate.posX = p.x + d.x * 3000 / d.length();
        pirate.posZ = p.z + d.z * 3000 / d.length();
        // Kept at the ship's height, so the shots need no climb to reach it.
        pirate.posY = p.y;
        ship.ownPart.setEnemies(new Part[] { pirate });
        ship.fire(40, 0);
        // Fifty 40 ms steps give each gun in row 0 of slots two seconds to carry its shots to the
        // pirate.
        for (int t = 0; t < 50; t++) {
            for (int i = 0; i < ship.slots[0].length; i++) ship.slots[0][i].update(40);
        }
        assertTrue(pirate.isDestroyed());
        int y = ship.getPosition().y, z = ship.getPosition().z;
        ship.ownPart.hit(30, new Vector3(0, -4096, 4096), 0, null); // a shot from above and behind
        assertTrue(ship.getHullPercent() < 100);
        ship.update();
        assertTrue("pushed on", ship.getPosition().z > z);
        assertEquals("the ship can't climb back, so the push keeps to its plane", y, ship.getPosition().y);
    }

    @Test
    public void hitsFromTheStationsSideDoNotCarryTheShipIntoItsDock() {
        load();
        Clock ship = level.getWorld();
        // Five hits, each followed by 40 updates; after every one, the aim must still be outside
        // the main station.
        for (int hit = 0; hit < 5; hit++) {
            ship.ownPart.hit(1, new Vector3(0, 0, -4096), 0, null); // a shot flying towards the station
            for (int t = 0; t < 40; t++) ship.update();
            assertFalse("hit " + hit, level.hitsMainStation(ship.getAim()));
        }
        assertTrue("jolted", ship.getPosition().z < 10000);
        ship.turnLeft(1024); // about, to face the station
        ship.accelerate(1000);
        ship.render(40, null, null, null, 0);
        // Stops as soon as the aim enters the station, with at most 40 updates.
        for (int t = 0; t < 40 && !level.hitsMainStation(ship.getAim()); t++) ship.update();
        assertTrue("flown in", level.hitsMainStation(ship.getAim()));
    }

    @Test
    public void theStartingGunsStillFireAfterStageEight() {
        GameState.setTutorialStage(7);
        // Reaching stage 8 through advanceTutorial, not setTutorialStage, runs what that step does
        // to the ship's items.
        GameState.advanceTutorial(); // stage 8 puts the catalogue prices on the ship's items
        load();
        int guns = 0;
        // Counts the filled places in slot row 0; the starting ship has two guns there.
        for (int i = 0; i < level.getWorld().slots[0].length; i++) {
            if (level.getWorld().slots[0][i] != null) guns++;
        }
        assertEquals(2, guns);
    }

    @Test
    public void theFlightsHullIsTheRecordsWithTheArmourFitted() {
        // The plate is fitted in slot 0 before load, so the flight's hull is built with it.
        GameState.getPlayer().equipItem(GameData.getItems()[75].copy(1), 0); // the armour plate
        load();
        Clock ship = level.getWorld();
        ship.update();
        // After one update the record and the flight agree on full health.
        assertEquals(GameState.getPlayer().getMaxHp(), GameState.getPlayer().getHp());
        ship.ownPart.hit(30, null, 0, null);
        ship.update();
        // A hit in flight must write the flight part's hp back to the player record.
        assertEquals(ship.ownPart.getHp(), GameState.getPlayer().getHp());
    }

    @Test
    public void theQuickMenusJumpIsRefusedOnlyDuringAMission() throws Exception {
        GameState.getPlayer().equipItem(GameData.getItems()[60].copy(1), 0); // a warp drive
        load();
        HudPanel panel = new HudPanel();
        // With no current task the jump must be accepted; with a patrol task it must be refused.
        GameState.setCurrentTask(Loot.EMPTY);
        assertTrue(jump(panel));
        GameState.setCurrentTask(new Loot(1, "client", 0, 0, 5000, 79, 5)); // a patrol job
        assertFalse(jump(panel));
    }

    /** Opens the quick menu and picks its left entry (the jump drive) twice, as keys do. */
    private boolean jump(HudPanel panel) throws Exception {
        panel.clearPendingAction(false);
        // Sets the panel's private menuOpen and busy flags, so the menu is open and ready to take
        // input.
        for (String flag : new String[] { "menuOpen", "busy" }) {
            Field f = HudPanel.class.getDeclaredField(flag);
            f.setAccessible(true);
            f.setBoolean(panel, true);
        }
        // Key code 4 is sent twice, once to choose the entry and once to confirm it.
        panel.handleInput(4, level, null);
        panel.handleInput(4, level, null);
        return panel.hasPendingAction();
    }

    @Test
    public void theIntrosRestartPlaysItsRadioFromTheFirstLine() {
        GameState.setTutorialStage(0);
        // A new level is needed because the one from newGame was built at stage 12; stage 0 loads
        // the intro flight.
        level = new SpaceLevel(3);
        load();
        MessagePopup radio = new MessagePopup();
        radio.setItems(level.getDialogue());
        level.getWorld().render(40, null, null, radio, 0);
        radio.update(1000L, 600L, level.getWorld()); // the first line
        radio.update(30000L, 600L, level.getWorld());
        radio.update(30600L, 600L, level.getWorld()); // the second
        // Restarting must rewind the radio, so the next updates start from its first line again.
        new WorldController(null, null, level, null, null).restart();
        Globals.graphics.setColor(0);
        Globals.graphics.fillRect(0, 0, 176, 220);
        // The cleared black screen is kept as a baseline; after two more updates the radio must
        // have drawn over it.
        int[] blank = TextTest.pixels();
        radio.update(1000L, 600L, level.getWorld());
        radio.update(3100L, 600L, level.getWorld());
        assertFalse(java.util.Arrays.equals(blank, TextTest.pixels()));
    }

    /** A story flight at the stage's station, as a launch from there loads it. */
    private void storyFlight(int stage) {
        // Setting the previous stage and advancing runs the stage's own setup, as the story does.
        GameState.setTutorialStage(stage - 1);
        GameState.advanceTutorial();
        // A negative hero id means the task names no station, so the current one stays.
        if (GameState.getPrimaryTask().getHeroId() >= 0) {
            GameState.switchHero(SpatialUtil.getCell(GameState.getPrimaryTask().getHeroId()));
        }
        level = new SpaceLevel(3);
        load();
    }

    @Test
    public void stage21IsWonByShootingGrellsGuardsAndLostWithGrell() {
        storyFlight(21);
        Entity[] units = level.getUnits();
        assertFalse(level.checkPrimaryWave(0));
        // 100000 damage destroys guards 1 and 2; their update(40) then lets the wave check see
        // them as gone.
        units[1].part.hit(100000, null, 0, null);
        units[2].part.hit(100000, null, 0, null);
        for (int i = 1; i < 3; i++) units[i].update(40);
        assertTrue(level.checkPrimaryWave(0));
        // The secondary wave stays unmet, because Grell himself still flies.
        assertFalse(level.checkSecondaryWave(0));
    }

    @Test
    public void stage29IsWonByHoldingOutTwoMinutes() {
        storyFlight(29);
        // The limit falls between 119000 and 120000 ms, so the goal is met only at two minutes.
        assertFalse(level.checkPrimaryWave(119000));
        assertTrue(level.checkPrimaryWave(120000));
    }

    @Test
    public void afterTheLastStageFlightsHaveTrafficAgain() {
        storyFlight(45);
        // Clearing the task and building a new level matches a launch with no mission after the
        // story ends.
        GameState.setCurrentTask(Loot.EMPTY); // no mission, as a launch finds it
        level = new SpaceLevel(3);
        load();
        assertTrue(level.getUnits() != null && level.getUnits().length > 0);
    }

    @Test
    public void idleCheckSendsIdleDefendersAndMinersBackToWork() {
        GameState.setSecondaryTask(new Loot(0, "client", 0, 0, 5000, 79, 10)); // a bar job: five defenders
        GameState.switchHero(SpatialUtil.getCell(79));
        GameState.setCurrentTask(Loot.EMPTY);
        load();
        // Runs one idle check for each unit, each update passing 20001 ms.
        for (int check = 0; check < level.getUnits().length; check++) {
            level.update(20001);
        }
        for (Entity unit : level.getUnits()) {
            assertFalse(unit.getClass().getSimpleName(), unit.isIdle());
        }
    }

    @Test
    public void everyWeaponTheCatalogueHoldsBuilds() throws Exception {
        load();
        // createSprite is private and takes eight ints, so it is looked up and opened through
        // reflection.
        Method build = SpaceLevel.class.getDeclaredMethod("createSprite", int.class, int.class, int.class, int.class,
                int.class, int.class, int.class, int.class);
        build.setAccessible(true);
        Item[] items = GameData.getItems();
        for (int id = 0; id < items.length; id++) {
            // Only items with a type of 2 or less are built as weapons; null entries are skipped.
            if (items[id] != null && items[id].getType() <= 2) {
                assertNotNull("item " + id, build.invoke(level, id, 0, items[id].getKind(), -1, 10, 10, 10, 10));
            }
        }
    }

    @Test
    public void theHubsShipKeepsItsPlaceAndOnlyRisesFromIt() {
        GameScreen hub = new GameScreen(23); // the hub's backdrop, entered until it runs as GameplayScreen does
        while (!hub.isRunning()) hub.enter();
        SceneNode ship = hub.world.getUnits()[0].model;
        int x = ship.getX(), y = ship.getY(), z = ship.getZ();
        assertTrue("starts off the origin", y != 0 && z != 0);
        hub.update(0);
        assertEquals(x, ship.getX());
        assertEquals(z, ship.getZ());
        // The ship may rise by less than 100 but must never sink or move across.
        assertTrue(ship.getY() + " from " + y, ship.getY() >= y && ship.getY() < y + 100);
    }

    /**
     * getDeclaredField searches only the object's own class, so a field declared in a superclass
     * fails with NoSuchFieldException.
     */
    private static Field field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @Test
    public void stage41sGoalMetStartsStage42sTimedGoal() throws Exception {
        GameState.setTutorialStage(40);
        GameState.advanceTutorial();
        // Making stage 41's goal the current task opens the flight as a launch for that goal
        // would.
        GameState.setCurrentTask(GameState.getPrimaryTask()); // stage 41's flight, its goal the current task
        GameScreen3 flight = new GameScreen3();
        while (!flight.isRunning()) flight.initialize();
        SpaceLevel level = (SpaceLevel) field(flight, "level").get(flight);
        Dialog result = new Dialog(); // the result dialog that the met goal opens (checkTaskResult)
        result.show(GameState.getCurrentTask(), 1);
        // The result dialog and the locks are set directly, as a met goal would have left them.
        field(flight, "infoDialog").set(flight, result);
        field(flight, "infoDialogOpen").setBoolean(flight, true);
        field(flight, "inputLocked").setBoolean(flight, true);
        flight.handleKey(256); // fire closes it
        assertEquals(42, GameState.getTutorialStage());
        // Closing the dialog moves the story to stage 42 and starts its 60-second timer.
        assertEquals(60000, ((WorldController) field(flight, "worldController").get(flight)).timeLimit);
        assertFalse("the timer's end meets no goal: it fails the stage", level.checkPrimaryWave(60000));
    }

    @Test
    public void aFlightLeftWhileItsLevelStillLoadsIsReleased() {
        GameScreen3 flight = new GameScreen3();
        // A single initialize call runs only the first load pass, so the flight is not yet running
        // when it is released.
        flight.initialize(); // the level's first load pass
        assertFalse(flight.isRunning());
        flight.release();
    }

    private static float needle(MiningBar bar) throws Exception {
        Field f = MiningBar.class.getDeclaredField("needlePosition");
        f.setAccessible(true);
        return f.getFloat(bar);
    }

    @Test
    public void miningBarHeldInTheZoneClearsItsStagesWithAYield() throws Exception {
        assertNotNull("the starter ship's mining laser", GameState.getPlayer().getInventoryItem(19));
        MiningBar bar = new MiningBar(2, 154, new HudPanel());
        int t = 0;
        while (bar.update(40, needle(bar) > 0 ? 0x4 : 0x20)) t += 40;
        assertTrue("two stages take 6000 + 4980 ms", t >= 10980);
        assertFalse(bar.isSuccess()); // only a 7-stage rock gives the bonus
        assertTrue(bar.getValue() > 0);
        assertFalse(bar.isFailed());
    }

    @Test
    public void miningBarLeftAloneLosesTheYield() {
        MiningBar bar = new MiningBar(7, 154, new HudPanel());
        int t = 0;
        while (bar.update(40, 0) && t < 60000) t += 40;
        assertTrue(bar.isFailed());
        assertEquals(0, bar.getValue());
    }
}
