/*
 * Builds space levels by hand and drives their units and weapons by calling update in steps of 40.
 * Private parts of SpaceLevel are reached by reflection: units with unitsLeft, world, and
 * createSprite for fitted weapons. Tests seed Globals.random where outcomes depend on it. They
 * then assert health, kills, positions and goal results after the stepping loops.
 */
package TelviNex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;

import org.junit.Test;

/** Weapons, hits, kill reports and mission goals of a space level. */
public class SpaceCombatTest {
    /**
     * A fighter at (0, 0, z) in the given level whose part starts with hp health; the other
     * constructor values are the same for every ship.
     */
    static Fighter ship(SpaceLevel level, int hp, int z) {
        Part part = new Part(2000.0F, hp, 1, 1, 0);
        part.setSpeed(100, 15000);
        Fighter f = new Fighter(1, 8, part, null, 0, 0, z);
        f.setSpaceLevel(level);
        return f;
    }

    static void setUnits(SpaceLevel level, Entity[] units) throws Exception {
        Field f = SpaceLevel.class.getDeclaredField("units");
        f.setAccessible(true);
        f.set(level, units);
        // unitsLeft is set to the array length along with units, so getUnitsLeft starts at the
        // count and falls as units go.
        Field left = SpaceLevel.class.getDeclaredField("unitsLeft");
        left.setAccessible(true);
        left.setInt(level, units.length);
    }

    private static void setWorld(SpaceLevel level, Clock player) throws Exception {
        Field world = SpaceLevel.class.getDeclaredField("world");
        world.setAccessible(true);
        // Puts the Clock into the level's private world field; the tests that need a player
        // position use it.
        world.set(level, player);
    }

    @Test
    public void playerShotDamagesAHostileAndTheKillIsReported() throws Exception {
        Globals.random = new Random(1);
        SpaceLevel level = new SpaceLevel(3);
        Fighter pirate = ship(level, 30, 3000);
        pirate.setState(0); // holds still
        Fighter friend = ship(level, 30, 1500); // in the line of fire: the player's shots pass it
        friend.part.setFriendly(true);
        setUnits(level, new Entity[] { pirate });
        Part player = new Part(1200.0F, 100, 1, 0, 0);
        player.setEnemies(new Part[] { friend.part, pirate.part });
        Material gun = new Material(0, 20, 15, -1, 3000, 200, 5.0F, new Vector3(), new Vector3());
        assertTrue(gun.fire(player, new Vector3(), new Vector3(0, 0, 4096)));
        // A second shot straight after the first is refused; update(200) further down lets the gun
        // fire again.
        assertFalse("reloading", gun.fire(player, new Vector3(), new Vector3(0, 0, 4096)));
        // Thirty steps of 40 let the shot arrive; one hit takes 20 of the pirate's 30 health while
        // the friend keeps all 30.
        for (int t = 0; t < 30; t++) gun.update(40);
        assertEquals(10, pirate.part.getHealth());
        assertEquals(30, friend.part.getHealth());
        gun.update(200);
        assertTrue(gun.fire(player, new Vector3(), new Vector3(0, 0, 4096)));
        for (int t = 0; t < 30; t++) gun.update(40);
        // The second hit takes the pirate past its remaining 10 and counts a kill for the player.
        // Once the fighter is set to state 1 and updated, it is dead and the level has no units
        // left.
        assertTrue(pirate.part.isDestroyed());
        assertEquals(1, player.kills);
        pirate.setState(1);
        pirate.update(40);
        assertFalse(pirate.isAlive());
        assertEquals(0, level.getUnitsLeft());
    }

    /** A flight's weapon built as a launch builds the fitted item, its node last in the level's sprites. */
    private static Material weapon(SpaceLevel level, int id) throws Exception {
        Method build = SpaceLevel.class.getDeclaredMethod("createSprite", int.class, int.class, int.class, int.class,
                int.class, int.class, int.class, int.class);
        build.setAccessible(true);
        Item item = GameData.getItems()[id];
        // The linked id is passed only for items of type 1, -1 otherwise, followed by attributes
        // 9, 11, 12 and 13 of the item.
        return (Material) build.invoke(level, id, 0, item.getKind(), item.getType() == 1 ? item.getLinkedId() : -1,
                item.getAttribute(9), item.getAttribute(11), item.getAttribute(12), item.getAttribute(13));
    }

    private static Renderable lastSprite(SpaceLevel level) {
        return level.getSprites()[level.getSprites().length - 1];
    }

    @Test
    public void twoBeamsKeepTheirOwnStartingPoints() throws Exception {
        SpaceLevel level = SpaceLevelTest.newLevel();
        level.loadLevel();
        level.loadLevel();
        Material first = weapon(level, 9);
        TrailEffect a = (TrailEffect) lastSprite(level);
        Material second = weapon(level, 10);
        TrailEffect b = (TrailEffect) lastSprite(level);
        Part player = level.getWorld().ownPart;
        Field vertices = TrailEffect.class.getDeclaredField("vertices");
        vertices.setAccessible(true);
        assertTrue(first.fire(player, new Vector3(), new Vector3(0, 0, 4096)));
        Viewpoint.position.set(0, 0, 5000);
        a.render();
        // The clone keeps the first drawing, since a's vertices field is read again after the
        // second render.
        int[] drawn = ((int[]) vertices.get(a)).clone();
        assertTrue(second.fire(player, new Vector3(), new Vector3(0, 0, 4096)));
        Viewpoint.position.set(0, 0, 20000); // the ship has flown on when the second beam starts
        b.render();
        // Rendering b and then a again must leave a's vertices unchanged, so each beam keeps the
        // start it fired from.
        a.render();
        assertArrayEquals(drawn, (int[]) vertices.get(a));
    }

    @Test
    public void shieldAndArmourTakeTheirShare() {
        Part p = new Part(1000.0F, 100, 0, 0, 0);
        p.setShield(30);
        p.setArmor(50);
        // Of the 50 damage, the shield is emptied and health loses only 10 of its 100.
        p.hit(50, null, 0, null);
        assertEquals(0, (int) p.getShieldPercent());
        assertEquals(90, p.getHealth());
    }

    @Test
    public void fighterAttacksTheAlertedSidesEnemyInReach() throws Exception {
        Globals.random = new Random(2);
        SpaceLevel level = new SpaceLevel(3);
        Fighter pirate = ship(level, 50, 0);
        Material gun = new Material(0, 5, 4, -1, 3000, 100, 16.0F, null, null);
        gun.setNpcWeapon(true);
        pirate.setMaterial(gun, 0);
        Part player = new Part(1200.0F, 100, 0, 0, 0);
        player.posZ = 5000;
        pirate.part.setTargets(new Part[] { player });
        setUnits(level, new Entity[] { pirate });
        // Pirate and gun are stepped together for 50 steps; the NPC gun fitted in slot 0 is what
        // hurts the player at z 5000.
        for (int t = 0; t < 50; t++) {
            pirate.update(40);
            gun.update(40);
        }
        assertTrue(player.getHealth() < 100);
        assertTrue(pirate.part.isInCombat() || player.isInCombat());
        assertTrue("the HUD marks it an enemy", pirate.part.isHostile);
    }

    @Test
    public void targetableHostileOffThePlayersPlaneComesToItsPlaneAndOnlyHostilesCountForGoal22() throws Exception {
        SpaceLevel level = new SpaceLevel(3);
        Fighter pirate = ship(level, 50, 40000);
        pirate.setPosition(0, 19000, 40000);
        Fighter miner = new Fighter(1, 0, new Part(2000.0F, 50, 1, 1, 0), null, 0, 19000, 40000);
        Part player = new Part(1200.0F, 100, 0, 0, 0);
        setWorld(level, new Clock(player));
        pirate.part.setTargets(new Part[] { player });
        setUnits(level, new Entity[] { pirate, miner });
        Fighter far = ship(level, 50, 200000);
        far.setTargetable(false);
        far.part.setTargets(new Part[] { player });
        Fighter above = ship(level, 50, 0);
        above.setPosition(0, 2900, 0); // in reach already, right above the player
        above.part.setTargets(new Part[] { player });
        // Four hundred steps: the pirate 19000 up must close within 4000 of the origin, the one
        // 2900 above drops within 300 of y 0, and far, not targetable, stays at z 200000.
        for (int t = 0; t < 400; t++) {
            pirate.update(40);
            far.update(40);
            above.update(40);
        }
        assertTrue(pirate.transformPosition(null).length() < 4000);
        assertTrue("one right above the player comes down to its guns", Math.abs(above.transformPosition(null).y) < 300);
        Fighter raider = ship(level, 50, 60000), friend = ship(level, 9999, 60000);
        raider.setPosition(0, -15000, 60000);
        friend.setPosition(0, -15000, 63000);
        friend.part.setFriendly(true);
        raider.part.setTargets(new Part[] { player, friend.part });
        friend.part.setTargets(new Part[] { raider.part });
        // Raider and friend fight far off at y -15000, yet the raider still ends on y 0 exactly.
        for (int t = 0; t < 400; t++) {
            raider.update(40);
            friend.update(40);
        }
        assertEquals("its fight with the player's friend far off comes to the player's plane", 0, raider.transformPosition(null).y);
        assertEquals("one the player can't target keeps to its reach", 200000, far.transformPosition(null).z);
        WaveSpawner goal = new WaveSpawner(22, 0, level);
        // Goal 22 fails while the pirate lives and holds once its health is 0, though the miner,
        // whose part has no targets, is still in the level.
        assertFalse(goal.check(0));
        pirate.part.setHealth(0);
        assertTrue("the neutral miner is no goal", goal.check(0));
    }

    @Test
    public void wingmanOrderedToAttackGoesForTheLockedTargetOutOfReach() throws Exception {
        SpaceLevel level = new SpaceLevel(3);
        Fighter wing = ship(level, 50, 0), pirate = ship(level, 50, 40000);
        wing.setSquad(true, 0);
        wing.part.setFriendly(true);
        wing.part.setTargets(new Part[] { pirate.part });
        setUnits(level, new Entity[] { wing, pirate });
        wing.update(40);
        // One update alone leaves the wingman at z 0; only after setTarget(4, pirate) does it move
        // past z 1000 in ten steps.
        assertEquals(0, wing.transformPosition(null).z);
        wing.setTarget(4, pirate);
        for (int t = 0; t < 10; t++) wing.update(40);
        assertTrue(wing.transformPosition(null).z > 1000);
    }

    @Test
    public void wingmanHoldsOnTheMenusHoldOrderAndFollowsOnItsFollowOrder() throws Exception {
        SpaceLevel level = new SpaceLevel(3);
        Clock player = new Clock(new Part(1200.0F, 100, 0, 0, 0));
        setWorld(level, player);
        player.setPosition(0, 0, 40000);
        Fighter wing = ship(level, 50, 0);
        wing.setSquad(true, 0);
        wing.setTarget(1, null); // the menu's first order 1 reads "Hold position"
        for (int t = 0; t < 10; t++) wing.update(40);
        assertEquals(0, wing.transformPosition(null).z);
        wing.setTarget(1, null); // then it reads "Follow me"
        for (int t = 0; t < 10; t++) wing.update(40);
        // Giving order 1 a second time turns the hold into following the player at z 40000, so the
        // wingman moves past z 1000.
        assertTrue(wing.transformPosition(null).z > 1000);
    }
}
