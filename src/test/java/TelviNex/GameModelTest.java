package TelviNex;

import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

/** New game, docking, bar missions, mission checks, blueprints and standings. */
public class GameModelTest {

    @Before
    public void newGame() {
        TextTest.setUpScreen();
        Globals.random = new Random(7);
        GameData.load();
        GameData.init();
        GameState.resetState();
    }

    @Test
    public void newGameStartsAtHomeWithStarterShip() {
        assertEquals(0, GameState.getExperience());
        assertEquals(78, GameState.getHero().getIndex());
        assertEquals(10, GameState.getPlayer().getType());
        assertEquals(2, GameState.getPlayer().getUsedSlotCount(0));
        assertTrue(GameState.getPlayer().hasItem(54) && GameState.getPlayer().hasItem(59) && GameState.getPlayer().hasItem(82));
        assertEquals(4, GameState.getPrimaryTask().getKind());
        assertEquals(78, GameState.getPrimaryTask().getHeroId());
        assertSame(Loot.EMPTY, GameState.getSecondaryTask());
        assertEquals(GameState.getPlayer().getMaxHp(), GameState.currentHp);
    }

    @Test
    public void firstDockFillsStationAndSecondDockKeepsIt() {
        final Upgrade station = SpatialUtil.getCell(96); // a trader system: always one ship for sale
        GameState.switchHero(station);
        final Item[] stock = station.getItems();
        assertNotNull(stock);
        assertEquals(1, station.getEffects().length);
        final int people = station.getAbilities().length;
        assertTrue(people >= 3 && people <= 5);
        GameState.switchHero(SpatialUtil.getCell(97));
        GameState.switchHero(station);
        assertSame(stock, station.getItems());
        assertSame(station, GameState.getHero());
    }

    @Test
    public void barMissionPaysByDistanceAndTargetsAnotherStation() {
        GameState.switchHero(SpatialUtil.getCell(78));
        final ItemData person = new ItemData(-1, "Client", 78, 0, 0, false, 0, -1, -1);
        for (int i = 0; i < 20; i++) {
            final Loot mission = new ItemFactory().createItem(person);
            assertTrue(mission.getValue() > 0);
            assertEquals(0, mission.getValue() % 50);
            if (mission.getKind() == 0 || mission.getKind() == 11) {
                assertTrue(mission.getHeroId() != 78);
            }
            assertTrue(GameState.getUnlockedLocations()[SpatialUtil.getCell(mission.getHeroId()).getLevel()]);
        }
    }

    @Test
    public void onlyAMissionWhoseGoalIsMetIsReady() {
        GameState.setSecondaryTask(new Loot(11, 500, 79));
        assertNull(GameState.findReadyTask(true, 0));
        GameState.switchHero(SpatialUtil.getCell(79));
        assertSame(GameState.getSecondaryTask(), GameState.findReadyTask(true, 0));
        assertNull(GameState.findReadyTask(false, 0));
    }

    @Test(timeout = 20000)
    public void aNewRandomTargetIsNotTheStationOfTheTaskAtHand() {
        GameState.setSecondaryTask(new Loot(11, 500, 79));
        GameState.targetMonster = 79;
        for (int i = 0; i < 11; i++) {
            GameState.switchHero(SpatialUtil.getCell(79)); // the 11th switch draws a new target
        }
        assertTrue(GameState.targetMonster != 79 && GameState.targetMonster >= 0);
    }

    @Test
    public void killsTurnAFactionHostile() {
        final Joystick world = GameState.getWorld();
        assertFalse(world.isDeflectedPositive(3));
        for (int i = 0; i < 13; i++) {
            world.onKeyPressed(3);
        }
        assertTrue(world.isDeflectedPositive(3));
        assertEquals(65, world.getAxis(1));
    }

    @Test
    public void aMedalCountsItsOwnStatisticAndALateLevelIsAnnouncedAtTheNextCheck() {
        MedalRegistry.reset();
        for (int i = 0; i < 5; i++) {
            MedalRegistry.record(this); // five dockings
        }
        MedalRegistry.update(0);
        int[] counts = MedalRegistry.getMedalCounts();
        assertEquals(1, counts[13]); // Wanderer: dock 5 times
        assertEquals(0, counts[8]); // Digger: mine 5 asteroids, none mined
        GameState.weaponRating = 5; // five asteroids mined after the hub's check
        MedalRegistry.update(0);
        MedalRegistry.clearMedals(); // launch
        MedalRegistry.reset(); // the next docking
        MedalRegistry.update(0);
        assertEquals(1, MedalRegistry.getMedalCounts()[8]);
        assertEquals(1, MedalRegistry.getLevels()[13]);
    }

    @Test
    public void theStageFourLoadOfTheCheapestOrePaysForStageSixsGunAndArmour() {
        GameState.switchHero(SpatialUtil.getCell(78));
        int cost = 0;
        int ore = GameData.getItems()[154].getSellPrice(); // Iron Ore, the cheapest
        final Item[] market = GameState.getHero().getItems();
        for (int i = 0; i < market.length; i++) {
            final int id = market[i].getId();
            if (id == 26 || id == 75) {
                cost += market[i].getPrice(); // Light Gun, Armour Plate
            } else if (id == 154) {
                ore = market[i].getSellPrice();
            }
        }
        assertTrue(cost > 0 && cost <= 25 * ore);
    }

    @Test
    public void whatTheStoryAsksForCanBeHadWhenItAsks() {
        // stage 1's training ship, as the hub builds it, keeps its scanner into stage 7's fight
        final Creature ship = GameData.getPlayers()[10].createShip();
        ship.insertItem(GameData.getItemTemplates()[90].createStack(), 0);
        ship.insertItem(GameData.getItemTemplates()[81].createStack(), 1);
        GameState.setPlayer(ship);
        GameState.setTutorialStage(5);
        GameState.advanceTutorial();
        assertNotNull(ship.getItem(17));
        // stage 20 asks for the equipment its station sells: the rockets of item 41
        GameState.setTutorialStage(19);
        GameState.advanceTutorial();
        GameState.switchHero(SpatialUtil.getCell(55));
        ship.equipItem(GameData.getItems()[41].copy(10), 0);
        assertSame(GameState.getPrimaryTask(), GameState.findReadyTask(true, 0));
        // stage 33's 50 prototype cores are stocked where it is handed in, and so is the jump
        // drive that leads back out of the void (stages 25-29), where stage 23 pays its reward
        GameState.setTutorialStage(32);
        GameState.advanceTutorial();
        GameState.switchHero(SpatialUtil.getCell(10));
        assertTrue(Item.containsPair(164, 50, GameState.getHero().getItems()));
        assertTrue(Item.containsPair(60, 1, GameState.getHero().getItems()));
    }
}
