package TelviNex;

import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

import TelviNex.Main.MissionMapPanel;
import TelviNex.Main.ShipHangarScreen;
import TelviNex.Main.TabView;

/**
 * New game, docking, bar missions, mission checks, blueprints and standings; the hub's lists, its
 * hangar deliveries and the mission screen's cancel.
 */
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
        assertEquals(1, station.getShips().length);
        final int people = station.getPeople().length;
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
            final Loot mission = new ItemFactory().createMission(person);
            assertTrue(mission.getValue() > 0);
            assertEquals(0, mission.getValue() % 50);
            if (mission.getKind() == 0 || mission.getKind() == 11) {
                assertTrue(mission.getHeroId() != 78);
            }
            assertTrue(GameState.getUnlockedLocations()[SpatialUtil.getCell(mission.getHeroId()).getSystemId()]);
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
        GameState.targetStation = 79;
        for (int i = 0; i < 11; i++) {
            GameState.switchHero(SpatialUtil.getCell(79)); // the 11th switch draws a new target
        }
        assertTrue(GameState.targetStation != 79 && GameState.targetStation >= 0);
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
            MedalRegistry.onLanding(this); // five dockings
        }
        MedalRegistry.update(0);
        int[] counts = MedalRegistry.getMedalCounts();
        assertEquals(1, counts[13]); // Wanderer: dock 5 times
        assertEquals(0, counts[8]); // Digger: mine 5 asteroids, none mined
        GameState.asteroidsMined = 5; // five asteroids mined after the hub's check
        MedalRegistry.update(0);
        MedalRegistry.onLaunch(); // launch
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
        final Creature ship = GameData.getShipTemplates()[10].createShip();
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

    /** The hangar as the hub opens it at the home station (GameController.initialize). */
    private static ShipHangarScreen hangar() {
        Globals.initResources();
        GameState.switchHero(SpatialUtil.getCell(78));
        final ShipHangarScreen hangar = new ShipHangarScreen(new String[] {"", "", "", "", ""}, "");
        hangar.showFleetPanel(GameState.getPlayer());
        hangar.showItems(Item.merge(GameState.getPlayer().getCargo(), GameState.getHero().getItems()));
        hangar.showBlockList(GameState.getNpcs());
        hangar.setTabIndex(0);
        return hangar;
    }

    /** The first production unit, bought (the only finished one) with four of its first component in cargo. */
    private static ArmyUnit boughtUnit() {
        ArmyUnit unit = null;
        for (int i = 0; unit == null; i++) {
            if (GameState.getNpcs()[i].counts != null) {
                unit = GameState.getNpcs()[i];
            }
        }
        unit.finished = true;
        GameState.getPlayer().addToCargo(GameData.getItems()[unit.getUnitSlots()[0]].copy(4));
        return unit;
    }

    /** Fire on the unit list's first unit opens its delivery tab on the first component. */
    private static void openDelivery(final ShipHangarScreen hangar) {
        while (hangar.getTabIndex() < 2) {
            hangar.nextTab();
        }
        hangar.confirm();
        assertEquals(4, hangar.getTabIndex());
    }

    @Test
    public void aListsCursorBackOnTheFirstRowKeepsTheListDrawable() {
        final TabView list = new TabView(0, 0, 176, 220, null, "");
        list.setTab(0, new String[] {"a", "b", "c"});
        list.setTabIndex(0); // steps down and up again, as every tab change does
        list.paint();
    }

    @Test
    public void aDeliveryToAUnitAtAnotherStationChargesTheQuotedFee() {
        final ArmyUnit unit = boughtUnit();
        unit.targetId = 79; // state: its first components went in at another station
        unit.label = SpatialUtil.getCell(79).getName();
        final int needed = unit.counts[0];
        GameState.setExperience(1000);
        final ShipHangarScreen hangar = hangar();
        openDelivery(hangar);
        hangar.confirm(); // edit
        hangar.nextTab();
        hangar.nextTab(); // two assigned
        hangar.confirm(); // deliver: question 142 quotes 20
        assertTrue(hangar.messagePending);
        hangar.confirm(); // yes
        assertEquals(needed - 2, unit.counts[0]);
        assertEquals(980, GameState.getExperience());
    }

    @Test
    public void cancellingADeliveryEditAfterAPurchaseLeavesTheItemsStock() {
        final ArmyUnit unit = boughtUnit();
        GameState.setExperience(1000000);
        final ShipHangarScreen hangar = hangar();
        hangar.nextTab();
        while (!((Entry) hangar.getCurrentItem()).isItem() || ((Entry) hangar.getCurrentItem()).item.getStock() == 0) {
            hangar.moveCursorDown();
        }
        hangar.confirm(); // edit, with the first edit's hint
        if (hangar.messagePending) {
            hangar.confirm();
        }
        hangar.nextTab(); // buy one
        hangar.confirm(); // commit, with the first purchase's hint
        if (hangar.messagePending) {
            hangar.confirm();
        }
        openDelivery(hangar);
        hangar.confirm(); // edit; question 91 (load the goods?)
        hangar.confirm(); // yes
        hangar.endEdit(false); // back
        final Item held = ((Entry) hangar.getCurrentItem()).item;
        assertEquals(unit.getUnitSlots()[0], held.getId());
        assertEquals(4, held.getAmount());
        assertEquals(0, held.getStock());
    }

    @Test
    public void cancellingTheSideMissionFreesItsClientToOfferItAgain() {
        final ItemData client = new ItemData(-1, "Client", 78, 0, 0, false, 0, -1, -1);
        client.setIcon(FaceSprites.randomFace(false, 0));
        client.setLoot(new ItemFactory().createMission(client));
        client.setText("A job.");
        // accepted in the bar (ItemActionScreen)
        GameState.setSecondaryTask(client.getEntry());
        GameState.getSecondaryTask().setAgent(client);
        client.setDone(true);
        final MissionMapPanel panel = new MissionMapPanel();
        panel.handleKey(16384); // options
        panel.handleKey(2); // up wraps to the last: cancel
        panel.handleKey(256);
        panel.handleKey(256); // yes
        assertTrue(GameState.getSecondaryTask().isEmpty());
        assertFalse(client.isDone());
    }
}
