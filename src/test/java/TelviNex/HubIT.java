/*
 * Integration tests that drive the emulated MIDlet with key presses and read its state through
 * reflective field access from the statically imported Emulator helpers. The tests run in name
 * order and share one game. The first dock starts a new game and skips its intro, and later tests
 * reuse that game, so money, the ship bought in d_ and similar state carry forward. Before each
 * test, dock sets state while holding the canvas lock, switches to the hub screen and presses fire
 * until the hub is idle. Helpers then walk the hub menu and the trade session's tabs and rows, and
 * tests compare credits and cargo counts before and after each action.
 */
package TelviNex;

import static TelviNex.Emulator.*;
import static org.junit.Assert.*;

import java.util.function.Predicate;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Station hub jobs, driven by keys in the emulator. The game's state is read through fields
 * (repeated reflective method calls into the MIDlet's classes fail on Java 17).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HubIT {
    /**
     * Static because JUnit builds a new instance per test; it makes the new game and intro skip
     * happen only on the first dock.
     */
    private static boolean started;
    /**
     * The screen at index 1 of Globals.screens, read again on every arrive.
     */
    private Object hub;

    private static Object gs(String field) {
        return get("TelviNex.GameState", field);
    }

    /**
     * The money balance lives in the GameState field named experience, so every credit check in
     * these tests reads that field.
     */
    private static int credits() {
        return (Integer) gs("experience");
    }

    private static int f(Object o, String field) {
        return (Integer) get(o, field);
    }

    private boolean flag(String f) {
        return (Boolean) get(hub, f);
    }

    /**
     * Blocks that change game state hold this object's monitor, so they never interleave with code
     * that synchronizes on the same canvas.
     */
    private static Object canvas() {
        return get(get("TelviNex.Globals", "midlet"), "canvas");
    }

    /**
     * First time: a new game, whose intro flight (skipped with #) takes the player into the hub.
     * Each test then docks afresh and waits until the hub takes menu keys. State set only to reach
     * the jobs quickly: story stage 30 (every entry unlocked), no tasks, the hub's hints seen.
     */
    @Before
    public void dock() {
        // Fire is pressed up to 20 times to clear dialogs, results, events and messages; the
        // assert fails if the hub still is not idle after that.
        arrive(() -> { });
        for (int i = 0; i < 20 && !idle(); i++) {
            key(-5);
        }
        assertTrue(idle());
    }

    /** Docks with that state set besides the usual, and ends the intro with fire. */
    private void arrive(Runnable state) {
        // Only on the first call: # is pressed every 25 frames, at most 20 times, then it waits up
        // to 60 s for the gameplay screen.
        if (!started) {
            newGame();
            for (int i = 0; i < 20 && !on("GameplayScreen"); i++) {
                key('#');
                frames(25);
            }
            assertTrue(screenName(), await(() -> on("GameplayScreen"), 60000));
            started = true;
        }
        // The shared empty loot, written into both task slots to mean no task.
        Object none = get("TelviNex.Loot", "EMPTY");
        hub = ((Object[]) get("TelviNex.Globals", "screens"))[1];
        // The order matters. The defaults are written first, then the caller's state, and only
        // then does setScreen enter the hub. Tests that check what happens on arrival (fees,
        // medals, rewards) need their state in place before entry. Because both task slots are
        // reset here, a task must be set inside the Runnable to survive.
        synchronized (canvas()) {
            set("TelviNex.GameState", "tutorialStage", 30);
            Object[] tasks = (Object[]) gs("tasks");
            tasks[0] = none;
            tasks[1] = none;
            for (String h : new String[] {"trade", "tradeLeft", "tradeRight", "tradeFire", "tradeConfirm", "bar", "status",
                    "slot", "buy", "edit", "medalPending", "medalUnlocked"}) {
                set("TelviNex.Globals", h + "HintShown", true);
            }
            state.run();
            call(get("TelviNex.Globals", "screenManager"), "setScreen", hub);
        }
        assertTrue(await(() -> on("GameplayScreen"), 20000));
        key(-5);
    }

    /**
     * Idle means the intro timer has reached 6000 and none of the four overlay flags is set.
     */
    private boolean idle() {
        return (Long) get(hub, "introTimer") >= 6000L && !flag("dialogPending") && !flag("resultOpen")
                && !flag("eventActive") && !flag("messageOpen");
    }

    private void menu(int entry) {
        // Steps down at most 6 times until menuIndex matches, then fires; callers assert the
        // matching open flag afterwards.
        for (int i = 0; i < 6 && f(hub, "menuIndex") != entry; i++) {
            key(-2);
        }
        key(-5);
    }

    private Object session() {
        return get(get(hub, "tradeScreen"), "hangar");
    }

    private int tab() {
        return f(session(), "tabIndex");
    }

    /**
     * tabItems is indexed by tab and then by itemIndex; a tab with no list gives null.
     */
    private Object row() {
        Object[] rows = ((Object[][]) get(session(), "tabItems"))[tab()];
        return rows == null ? null : rows[f(session(), "itemIndex")];
    }

    /** Moves down the list from the top until the row passes the test. */
    private boolean seek(Predicate<Object> test) {
        // At most 80 steps. It stops early when the cursor wraps back to row 0 after moving, or
        // when a step leaves the cursor where it was (end of list).
        for (int i = 0; i < 80; i++) {
            Object r = row();
            if (r != null && test.test(r)) {
                return true;
            }
            if (i > 0 && f(session(), "itemIndex") == 0) {
                return false;
            }
            int at = f(session(), "itemIndex");
            key(-2);
            if (f(session(), "itemIndex") == at) {
                return false;
            }
        }
        return false;
    }

    /**
     * Presses -3 while the current tab is above the target and -4 while it is below, at most 4
     * times; for example, from tab 3 to tab 1 it presses -3 until tab reads 1.
     */
    private void toTab(int t) {
        for (int i = 0; i < 4 && tab() != t; i++) {
            key(tab() > t ? -3 : -4);
        }
        assertEquals(t, tab());
    }

    private boolean message() {
        return (Boolean) get(session(), "messagePending");
    }

    /** Fire; then closes the message it opened, if any. */
    private void fireAndClose() {
        key(-5);
        if (message()) {
            key(-5);
        }
    }

    private static Object item(Object row) {
        return get(row, "item");
    }

    /**
     * Rows without an item give -1, so predicates on id never match empty slots.
     */
    private static int id(Object row) {
        Object it = item(row);
        return it == null ? -1 : f(it, "id");
    }

    /** Units of an item id in the player's cargo. */
    private static int held(int id) {
        Object[] cargo = (Object[]) get(gs("player"), "cargo");
        int n = 0;
        for (int i = 0; cargo != null && i < cargo.length; i++) {
            if (cargo[i] != null && f(cargo[i], "id") == id) {
                n += f(cargo[i], "amount");
            }
        }
        return n;
    }

    @Test
    public void a_buyAndSellAtThePriceRuleWithHeldRepeat() {
        synchronized (canvas()) {
            // state: enough money, and 30 more of the station's first goods in stock
            set("TelviNex.GameState", "experience", 5000000);
            Object goods = ((Object[]) get(gs("hero"), "items"))[0];
            call(gs("hero"), "addItem", call(goods, "copy", 30));
        }
        menu(0);
        assertTrue(flag("tradeOpen"));
        toTab(1);
        // A stock above 11 guarantees the 12 or more units bought below can come from the station.
        assertTrue(seek(r -> item(r) != null && f(item(r), "stock") > 11 && !(Boolean) get(item(r), "locked")));
        Object it = item(row());
        int id = id(row()), price = (Integer) call(it, "getPrice"), sell = (Integer) call(it, "getSellPrice");
        int c0 = credits(), h0 = held(id), s0 = f(it, "stock");
        key(-5); // edit the row
        assertTrue((Boolean) get(session(), "editing"));
        key(-4); // one unit
        hold(-4, 800); // one more, then ten more after 500 ms held
        // The row's amount includes what was already held, so subtracting h0 leaves only the units
        // added in this edit.
        int n = f(it, "amount") - h0;
        assertTrue("bought " + n, n >= 12);
        key(-5); // commit
        // For example, at price 100 with n = 12, credits fall by 1200 and stock by 12.
        assertEquals(c0 - n * price, credits());
        assertEquals(h0 + n, held(id));
        assertEquals(s0 - n, f(item(row()), "stock"));
        // The row is reopened, one unit is removed with -3, and the edit is committed, which sells
        // that unit back at the sell price.
        key(-5);
        key(-3); // sell one back
        key(-5);
        assertEquals(c0 - n * price + sell, credits());
        assertEquals(h0 + n - 1, held(id));
        // Integer division truncates: a price of 105 gives a sell price of 94.
        assertEquals(price * 9 / 10, sell);
    }

    @Test
    public void b_tooLittleMoneyIsRefusedAndChangesNothing() {
        synchronized (canvas()) {
            set("TelviNex.GameState", "experience", 0); // state: no money
        }
        menu(0);
        toTab(1);
        // An item not held and in stock. With zero money, fire opens a refusal message instead of
        // entering edit mode.
        assertTrue(seek(r -> item(r) != null && f(item(r), "amount") == 0 && f(item(r), "stock") > 0));
        int id = id(row());
        key(-5);
        assertTrue(message());
        assertFalse((Boolean) get(session(), "editing"));
        // Closes the message, then presses -4, which would add a unit if an edit had opened; the
        // asserts show that nothing moved.
        key(-5);
        key(-4);
        assertEquals(0, credits());
        assertEquals(0, held(id));
    }

    @Test
    public void b2_theLastUnitOfAnItemDearerThanAllTheMoneyCanBeSold() {
        arrive(() -> {
            set("TelviNex.GameState", "experience", 0); // state: no money
            call(gs("player"), "addItem", 19, 1); // state: one turret in the hold
        });
        // The same idle wait as dock, since this test arrives a second time with its own state.
        for (int i = 0; i < 20 && !idle(); i++) {
            key(-5);
        }
        menu(0);
        toTab(1);
        assertTrue(seek(r -> id(r) == 19));
        key(-5); // edit the row
        key(-3); // sell it
        key(-5); // commit
        assertFalse((Boolean) get(session(), "editing"));
        assertEquals(0, held(19));
        // Selling succeeds even with no money, and it pays something.
        assertTrue(credits() > 0);
    }

    @Test
    public void c_lockedRefusedUnequipToCargoThenInstallOrExchange() {
        menu(0);
        toTab(0);
        assertTrue(seek(r -> item(r) != null));
        Object slotItem = item(row());
        int id = id(row()), h0 = held(id);
        set(slotItem, "locked", true); // state: locked, as the story's first items are
        // Fire on an installed item opens its action list, which is tab 3.
        key(-5); // the slot's action list
        assertEquals(3, tab());
        // The option 0, kind 7 row is the action this test uses to unequip.
        assertTrue(seek(r -> get(r, "option").equals(0) && get(r, "kind").equals(7)));
        key(-5);
        // A locked item is refused with a message, and cargo stays at h0.
        assertTrue(message()); // text 160
        key(-5);
        assertEquals(h0, held(id));
        // -7 returns to the slot tab. The item is then unlocked and selected again, and
        // unequipping it puts one unit into cargo.
        key(-7);
        assertTrue(await(() -> tab() == 0, 2000));
        set(slotItem, "locked", false);
        assertTrue(seek(r -> item(r) == slotItem));
        key(-5);
        assertTrue(seek(r -> get(r, "option").equals(0) && get(r, "kind").equals(7)));
        fireAndClose();
        assertEquals(h0 + 1, held(id));
        assertEquals(0, tab());
        // Only one item of a kind may be installed: with another of its kind still installed,
        // the item goes into that one's slot (exchange), else into its empty slot.
        Object other = null;
        // Looks for an installed item whose row[1] matches the unequipped one's, meaning the same
        // kind.
        for (Object o : (Object[]) get(gs("player"), "installed")) {
            if (o != null && ((int[]) get(o, "row"))[1] == ((int[]) get(slotItem, "row"))[1]) {
                other = o;
            }
        }
        if (other != null) {
            set(other, "locked", false); // state: the story locks the start items
        }
        Object target = other;
        int otherId = other == null ? -1 : f(other, "id"), o0 = held(otherId);
        // Without such an item the target is an empty slot row (kind 2); otherwise it is that
        // item's row, so the install becomes an exchange.
        assertTrue(seek(r -> target == null ? get(r, "kind").equals(2) : item(r) == target));
        key(-5);
        assertTrue(seek(r -> id(r) == id));
        fireAndClose();
        // The item leaves cargo again. On an exchange, the displaced item lands in cargo.
        assertEquals(h0, held(id));
        if (other != null) {
            assertEquals(o0 + 1, held(otherId));
        }
    }

    @Test
    public void d_buyAShipWithTradeIn() {
        synchronized (canvas()) {
            set("TelviNex.GameState", "experience", 20000000); // state: enough money
            // rollDrops is called up to 50 times until it returns a ship list.
            Object ships = null; // state: the station sells ships (one roll in six has none)
            for (int i = 0; i < 50 && ships == null; i++) {
                ships = call("TelviNex.ItemFactory", "rollDrops", gs("hero"));
            }
            call(gs("hero"), "setShips", ships);
        }
        menu(0);
        toTab(1);
        assertTrue(seek(r -> get(r, "ship") != null));
        Object ship = get(row(), "ship");
        // The ship's row holds its type in [0] and its price in [2]; the player's current row[2]
        // is credited as trade-in.
        int type = ((int[]) get(ship, "row"))[0], price = ((int[]) get(ship, "row"))[2];
        int old = ((int[]) get(gs("player"), "row"))[2], c0 = credits();
        key(-5);
        assertTrue(message());
        key(-5); // yes
        assertEquals(type, ((int[]) get(gs("player"), "row"))[0]);
        // For example, with c0 = 1,000,000, old = 50,000 and price = 300,000, credits end at
        // 750,000.
        assertEquals(c0 + old - price, credits());
    }

    @Test
    public void e_deliveringABlueprintsComponentsGivesTheProduct() {
        Object[] units = (Object[]) gs("npcs");
        Object unit = null;
        Object[] templates = (Object[]) call("TelviNex.GameData", "getItems");
        synchronized (canvas()) {
            // state: an owned production unit not yet started, its components in cargo
            for (int i = 0; i < units.length && unit == null; i++) {
                if (get(units[i], "counts") != null && f(units[i], "targetId") < 0) {
                    unit = units[i];
                }
            }
            assertNotNull(unit);
            set(unit, "finished", true);
            int[] ids = (int[]) call(unit, "getUnitSlots");
            int[] counts = (int[]) get(unit, "counts");
            for (int k = 0; k < ids.length; k++) {
                call(gs("player"), "addToCargo", call(templates[ids[k]], "copy", counts[k]));
            }
        }
        int product = f(unit, "unitIndex"), p0 = held(product);
        int[] ids = (int[]) call(unit, "getUnitSlots");
        menu(0);
        toTab(2);
        Object u = unit;
        assertTrue(seek(r -> get(r, "unit") == u));
        key(-5);
        assertEquals(4, tab());
        // For each component, the test opens its row, answers any question, holds -4 to load,
        // delivers, closes any message and, if still in tab 4, steps to the next row.
        for (int k = 0; k < ids.length; k++) {
            key(-5); // edit the component row; question 91 (load the goods?) -> yes
            if (message()) {
                key(-5);
            }
            // The hold lengthens by 500 ms for every ten units already in the row; an amount of 25
            // gives 700 + 1000 = 1700 ms.
            hold(-4, 700 + 500 * (f(item(row()), "amount") / 10));
            key(-5); // deliver
            if (message()) {
                key(-5);
            }
            if (tab() == 4) {
                key(-2);
            }
        }
        // The product goes up by currentCount, and every component is gone from cargo.
        assertEquals(p0 + f(unit, "currentCount"), held(product));
        for (int k = 0; k < ids.length; k++) {
            assertEquals(0, held(ids[k]));
        }
    }

    @Test
    public void f_infoOverlayOnLeftSoft() {
        menu(0);
        toTab(1);
        assertTrue(seek(r -> item(r) != null));
        key(-6);
        // -6 opens the info overlay (phase 1), and -7 returns to phase 0.
        assertTrue(await(() -> f(get(hub, "tradeScreen"), "phase") == 1, 2000));
        key(-7);
        assertTrue(await(() -> f(get(hub, "tradeScreen"), "phase") == 0, 2000));
    }

    /** In the bar: selects person k, talks until the action menu, accepts and says yes. */
    private Object accept(int k) {
        Object bar = get(hub, "barScreen");
        Object[] people = (Object[]) get(bar, "items");
        // Steps down through at most people.length rows until person k is selected.
        for (int i = 0; i < people.length && f(bar, "selectedIndex") != k; i++) {
            key(-2);
        }
        // Fires at most 10 times to page through the talk until state 2, the action menu.
        for (int i = 0; i < 10 && f(bar, "state") != 2; i++) {
            key(-5); // talk, page through the text
        }
        assertEquals(2, f(bar, "state"));
        key(-5); // accept
        key(-5); // yes
        assertEquals(3, f(bar, "state"));
        return people[k];
    }

    @Test
    public void g_acceptingABarCargoJobMakesItTheSideTaskAndLoadsItsCrates() throws Exception {
        Object hero = gs("hero"), factory = type("TelviNex.ItemFactory").getConstructor().newInstance();
        int k = -1;
        synchronized (canvas()) {
            Object[] people = null;
            // buildOffers is rolled up to 500 times until a slot-0 person offers kind-0 loot whose
            // amount fits the cargo capacity.
            for (int n = 0; n < 500 && k < 0; n++) { // state: the people are rolled until one offers a mission
                people = (Object[]) call(factory, "buildOffers", hero);
                for (int i = 0; i < people.length && k < 0; i++) {
                    Object loot = get(people[i], "loot");
                    if (f(people[i], "slot") == 0 && loot != null && f(loot, "kind") == 0
                            && f(loot, "amount") <= (Integer) call(gs("player"), "getCargoCapacity")) {
                        k = i;
                    }
                }
            }
            call(hero, "setPeople", (Object) people);
        }
        set(gs("player"), "cargo", null); // state: an empty hold
        menu(1);
        assertTrue(flag("barOpen"));
        assertTrue(k >= 0);
        Object loot = get(accept(k), "loot");
        // The accepted loot becomes the side task in tasks[1], and its crates arrive in cargo as
        // item 116.
        assertSame(loot, ((Object[]) gs("tasks"))[1]);
        assertEquals("a kind-0 job loads its crates", f(loot, "amount"), held(116));
    }

    @Test
    public void h_statusAndInfoOpenAndClose() {
        // Entry 4 opens status and -7 closes it. Entry 5 opens the sub menu, where one -4 is
        // expected to show page 3.
        menu(4);
        assertTrue(flag("statusOpen"));
        key(-7);
        assertTrue(await(() -> !flag("statusOpen"), 2000));
        menu(5);
        assertTrue(flag("subMenuOpen"));
        key(-4);
        assertEquals(3, f(get(hub, "subMenu"), "page"));
        key(-7);
        assertTrue(await(() -> !flag("subMenuOpen"), 2000));
    }

    @Test
    public void i_launchGoesToFlight() {
        set(gs("player"), "cargo", null); // state: an empty hold (an overloaded one refuses with text 84)
        // -7 asks to launch, fire confirms, and GameScreen3 is the flight screen.
        key(-7);
        assertTrue(await(() -> flag("messageOpen"), 2000));
        key(-5);
        assertTrue(await(() -> on("GameScreen3"), 20000));
    }

    private static int here() {
        return (Integer) call(gs("hero"), "getIndex");
    }

    @Test
    public void j_dockingFeeWhenTheStationsFactionIsHostile() {
        // The standing pair is chosen per faction: faction 0 gives {-80, 0}, 1 gives {80, 0}, 2
        // gives {30, -80} and 3 gives {30, 80}.
        int faction = (Integer) call(call("TelviNex.GameState", "getCurrentLocation"), "getFaction");
        assertTrue(faction < 4);
        // state: standing with the station's faction past the hostile mark (kills move it)
        int[] hostile = {faction == 0 ? -80 : faction == 1 ? 80 : 30, faction == 2 ? -80 : faction == 3 ? 80 : 0};
        Object world = gs("world");
        // Three arrivals. First, with no money, yes fails and the ship leaves. Next, no leaves and
        // keeps the 100000. Finally, yes pays dockingFee and stays docked.
        arrive(() -> {
            set(world, "axes", hostile.clone());
            set("TelviNex.GameState", "experience", 0);
        });
        assertTrue(flag("paymentPending"));
        key(-5); // yes, with too little money: text 83
        key(-5);
        assertTrue(await(() -> on("GameScreen3"), 20000));
        arrive(() -> set("TelviNex.GameState", "experience", 100000));
        key(-4); // no
        key(-5);
        assertTrue(await(() -> on("GameScreen3"), 20000));
        assertEquals(100000, credits());
        arrive(() -> { });
        int fee = f(hub, "dockingFee");
        key(-5); // yes
        assertEquals(100000 - fee, credits());
        assertFalse(flag("messageOpen"));
        assertTrue(on("GameplayScreen"));
        set(world, "axes", new int[] {30, 0});
    }

    @Test
    public void k_medalsAwardedOnDockingOneDialogEach() {
        arrive(() -> {
            for (int i = 0; i < 50; i++) {
                // Fifty extra landings make the hub queue medal rewards, one of which is [13, 3].
                call("TelviNex.MedalRegistry", "onLanding", hub); // state: 50 more landings
            }
        });
        assertTrue(await(() -> flag("eventActive"), 3000));
        int[][] awards = (int[][]) get(hub, "pendingRewards");
        assertTrue(java.util.Arrays.deepToString(awards).contains("[13, 3]"));
        // Each fire advances eventIndex by one; the last fire closes the event.
        for (int i = 1; i < awards.length; i++) {
            key(-5);
            assertEquals(i, f(hub, "eventIndex"));
        }
        key(-5);
        assertFalse(flag("eventActive"));
    }

    @Test
    public void l_finishedMissionPaysItsRewardInTheHub() throws Exception {
        // state: a transport job to this station as the side task
        Object task = type("TelviNex.Loot").getConstructor(int.class, int.class, int.class).newInstance(0, 7000, here());
        int c0 = credits();
        arrive(() -> ((Object[]) gs("tasks"))[1] = task);
        assertTrue(await(() -> flag("resultOpen"), 3000));
        // Fire is pressed up to 10 times to page through the result. The reward is then paid, and
        // the slot goes back to EMPTY.
        for (int i = 0; i < 10 && flag("resultOpen"); i++) {
            key(-5);
        }
        assertEquals(c0 + 7000, credits());
        assertSame(get("TelviNex.Loot", "EMPTY"), ((Object[]) gs("tasks"))[1]);
    }

    @Test
    public void m_finishedProductsWaitingHereGoIntoCargo() {
        Object unit = ((Object[]) gs("npcs"))[0];
        int product = f(unit, "unitIndex"), p0 = held(product);
        arrive(() -> { // state: three products of a blueprint finished for this station
            // targetId and currentCount are swapped only for the addLootItem call and then
            // restored, so the unit itself ends unchanged.
            int target = f(unit, "targetId"), count = f(unit, "currentCount");
            set(unit, "targetId", here());
            set(unit, "currentCount", 3);
            call("TelviNex.GameState", "addLootItem", unit);
            set(unit, "targetId", target);
            set(unit, "currentCount", count);
        });
        assertTrue(await(() -> flag("messageOpen"), 3000));
        String[] lines = (String[]) get(get(hub, "messageBox"), "lines");
        // The message's first line must be a prefix of text 92.
        assertTrue(((String) call(get("TelviNex.Globals", "texts"), "getText", 92)).startsWith(lines[0]));
        assertEquals(p0 + 3, held(product));
        // Every waiting loot entry is taken, leaving the array all null.
        for (Object e : (Object[]) gs("loot")) {
            assertNull(e);
        }
    }

    /** Opens the bar after the station's people are rolled until one makes this offer; accepts it. */
    private Object bar(int slot) throws Exception {
        Object hero = gs("hero"), factory = type("TelviNex.ItemFactory").getConstructor().newInstance();
        synchronized (canvas()) {
            set("TelviNex.GameState", "experience", 5000000); // state: money, a fresh roll of people
            // The first story person with the wanted slot is moved to this station.
            for (Object p : (Object[]) gs("storyPeople")) {
                if (f(p, "slot") == slot) {
                    call(p, "setStationId", here()); // state: a story seller sits here
                    break;
                }
            }
            Object[] offers = null;
            // People are rolled up to 500 times until an offer with this slot exists.
            for (int i = 0; i < 500 && !has(offers, slot); i++) {
                offers = (Object[]) call(factory, "buildOffers", hero);
            }
            call(hero, "setPeople", (Object) offers);
        }
        menu(1);
        Object[] people = (Object[]) get(get(hub, "barScreen"), "items");
        // Accepts the first bar entry with the slot; fail throws, so the null return is never
        // reached.
        for (int i = 0; i < people.length; i++) {
            if (f(people[i], "slot") == slot) {
                return accept(i);
            }
        }
        fail("no offer of slot " + slot);
        return null;
    }

    private static boolean has(Object[] offers, int slot) {
        for (int i = 0; offers != null && i < offers.length; i++) {
            if (f(offers[i], "slot") == slot) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void n_barSellsItems() throws Exception {
        // Matches the balance that bar sets before buying.
        int c0 = 5000000;
        Object p = bar(2);
        int id = f(p, "templateId");
        assertEquals(c0 - f(p, "price"), credits());
        assertTrue(held(id) >= f(p, "count"));
    }

    @Test
    public void o_barSellsABlueprint() throws Exception {
        Object p = bar(3);
        assertEquals(5000000 - f(p, "price"), credits());
        Object unit = null;
        for (Object u : (Object[]) gs("npcs")) {
            // The last npc whose unitIndex matches the offer's heroId is kept.
            unit = f(u, "unitIndex") == f(p, "heroId") ? u : unit;
        }
        assertTrue((Boolean) get(unit, "finished"));
    }

    @Test
    public void p_barSellsASystemsLocationAndShowsItOnTheMap() throws Exception {
        Object p = bar(4);
        assertEquals(5000000 - f(p, "price"), credits());
        assertTrue(((boolean[]) gs("unlockedLocations"))[f(p, "systemId")]);
        Object bar = get(hub, "barScreen");
        // Fires up to 5 times until the map popup opens; it must be the hub's own galaxy map.
        for (int i = 0; i < 5 && !(Boolean) get(bar, "popupOpen"); i++) {
            key(-5);
        }
        assertTrue((Boolean) get(bar, "popupOpen"));
        assertSame(get(hub, "galaxyMap"), get(bar, "galaxyMap"));
        key(-7);
        assertTrue(await(() -> !(Boolean) get(bar, "popupOpen"), 3000));
    }

    @Test
    public void q_barHiresWingmen() throws Exception {
        set("TelviNex.GameState", "wingmen", null); // state: no wingmen yet
        Object p = bar(6);
        String[] names = (String[]) gs("wingmen");
        assertEquals(1 + f(p, "wingmanCount"), names.length);
        assertEquals(get(p, "name"), names[0]);
        assertEquals(5000000 - f(p, "buyCost"), credits());
    }

    @Test
    public void r_sellingAnInstalledItem() {
        Object[] installed = (Object[]) get(gs("player"), "installed");
        // If slot 0 is empty, the first item template is installed there.
        if (installed[0] == null) { // state: a weapon installed (the ship bought in d_ came bare)
            Object[] templates = (Object[]) call("TelviNex.GameData", "getItems");
            call(gs("player"), "installItem", call(templates[0], "copy", 1), 0);
        }
        menu(0);
        toTab(0);
        assertTrue(seek(r -> item(r) != null));
        Object it = item(row());
        set(it, "locked", false); // state: the story locks its start items
        int c0 = credits(), sell = (Integer) call(it, "getSellPrice");
        key(-5);
        // The option 1, kind 7 row is the action that sells; credits rise by the sell price, and
        // the item is no longer installed.
        assertTrue(seek(r -> get(r, "option").equals(1) && get(r, "kind").equals(7)));
        fireAndClose();
        assertEquals(c0 + sell, credits());
        for (Object o : (Object[]) get(gs("player"), "installed")) {
            assertNotSame(it, o);
        }
    }

    @Test
    public void s_anEmptySlotWithNothingToFitOnlyGoesBack() {
        synchronized (canvas()) {
            set(gs("player"), "cargo", null); // state: nothing in cargo that a slot takes
        }
        menu(0);
        toTab(0);
        assertTrue(seek(r -> get(r, "kind").equals(2)));
        key(-5); // the slot's list: "Nothing suitable in cargo"
        assertEquals(3, tab());
        key(-5); // the cursor rests on the slot's own row: nothing to do
        key(-7);
        assertTrue(await(() -> tab() == 0, 2000));
    }

    @Test
    public void t_theMissionLogShowsTheStoryFightsRewardJob() throws Exception {
        synchronized (canvas()) { // state: the side job that stage 14's won fight hands out
            // The object Loader2 builds for 98 becomes the secondary task; the mission log opens,
            // closes any first-time hint, and is then closed with -7.
            Object loader = type("TelviNex.Loader2").getConstructor().newInstance();
            call("TelviNex.GameState", "setSecondaryTask", call(loader, "load", 98));
        }
        menu(3);
        assertTrue(flag("missionLogOpen"));
        if (flag("dialogPending")) {
            key(-5); // its first-time hint
        }
        key(-7);
        assertTrue(await(() -> !flag("missionLogOpen"), 2000));
    }
}
