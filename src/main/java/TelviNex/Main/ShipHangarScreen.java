/*
 * Runs a hangar screen on top of TabView with five tabs. Tab 0 lists the player's ship and its
 * slots, tab 1 the shop's ships and items, and tab 2 finished units and loot; confirm alone opens
 * tab 3 (actions for a fleet row) and tab 4 (items a unit needs). While editing is set, left and
 * right change a trade or delivery amount, moving money through GameState experience and the local
 * cargoUsed count, and endEdit can restore a snapshot. While messagePending is set, input goes to
 * the shared MessageBox, and buyPending or confirmPending tell confirm which answer it is reading.
 */
package TelviNex.Main;

import TelviNex.ArmyUnit;
import TelviNex.Creature;
import TelviNex.Entry;
import TelviNex.FaceSprites;
import TelviNex.GameData;
import TelviNex.GameState;
import TelviNex.Globals;
import TelviNex.ImageUtils;
import TelviNex.Item;
import TelviNex.LootEntry;
import TelviNex.MenuRenderer;
import TelviNex.MessageBox;
import TelviNex.TextRenderer;

import javax.microedition.lcdui.Image;

/**
 * Tabs 0 to 2 are the ones with drawn headers that previousTab and nextTab move between; tabs 3
 * and 4 are detail lists that paint without headers and are left only through confirm or a call to
 * setTabIndex.
 */
public class ShipHangarScreen extends TabView {

    /**
     * The item types image.
     */
    public Image          itemTypesImage;

    /**
     * The spare image.
     */
    public Image          spareImage;

    /**
     * The ships image.
     */
    public Image          shipsImage;

    /**
     * The ships color image.
     */
    public Image          shipsColorImage;

    /**
     * The overlay drawn on the selected item type.
     */
    private Image         itemTypesSelImage;

    /**
     * The editing.
     */
    private boolean       editing         = false;

    /**
     * The message pending.
     */
    public boolean        messagePending;

    /**
     * The message box.
     */
    private MessageBox    messageBox      = new MessageBox();

    /**
     * The type counts.
     */
    private int[]         typeCounts;

    /**
     * The cargo used.
     */
    private int           cargoUsed;

    /**
     * The items.
     */
    private Item[]        items;

    /**
     * The selected unit.
     */
    private ArmyUnit      selectedUnit;
    /**
     * itemIndex and firstVisible of the fleet row that opened tab 3.
     */
    private int           savedItemIndex;
    /**
     * Restored after every tab 3 action that does not return early, so the cursor goes back to the
     * fleet row it left.
     */
    private int           savedFirstVisible;

    // State variables
    private int           savedStock;
    /**
     * Together with savedStock, savedMoney and savedCargoUsed, these hold the values endEdit puts
     * back: the item's amount and its assigned count.
     */
    private int           savedAmount;
    private int           savedAssigned;
    /**
     * Money is the GameState experience value, so endEdit writes this back with setExperience
     * rather than adding a difference.
     */
    private int           savedMoney;
    /**
     * Kept apart from the player's own cargo figure because previousTab and nextTab change
     * cargoUsed one step at a time during editing, and showItems resyncs it from the player.
     */
    private int           savedCargoUsed;

    // Image instances
    private Image         logoImage;

    // State fields
    private boolean       confirmPending;
    /**
     * Together with confirmPending, tells confirm which question the message box was answering:
     * buyPending for a ship purchase, confirmPending for the fee on a remote delivery. A message
     * with neither flag set is just closed.
     */
    private boolean       buyPending;
    /**
     * Nonzero delivery steps that did not change cargoUsed; while any are pending, committing a
     * delivery to a unit at another station asks the remote-delivery question first.
     */
    private int           pendingSteps;

    // Label strings
    protected String      footerLabel;

    /**
     * Instantiates a new ship hangar screen.
     * 
     * @param tabs
     *            the tabs
     * @param label
     *            the label
     */
    public ShipHangarScreen(final String[] tabs, final String label) {
        // The convenience form always covers the whole screen as given by Globals.
        this(0, 0, Globals.screenWidth, Globals.screenHeight, tabs, label);
    }

    /**
     * Instantiates a new ship hangar screen.
     * 
     * @param x
     *            the x
     * @param y
     *            the y
     * @param w
     *            the w
     * @param h
     *            the h
     * @param tabs
     *            the tabs
     * @param label
     *            the label
     */
    private ShipHangarScreen(final int x, final int y, final int w, final int h, final String[] tabs, final String label) {
        super(0, 0, w, h, tabs, label);

        // Initialize images
        if (logoImage == null) {
            // The logo path is built from the current location's id, so the logo shown is the one
            // for the location where the screen was created; later location changes do not reload
            // it.
            logoImage = ImageUtils.loadImage("/data/interface/logo_" + GameState.getCurrentLocation().getId() + "_relief.aei", true);
        }
    }

    /**
     * Release images.
     */
    public final void releaseImages() {
        // showFleetPanel reloads its whole group of four images only when itemTypesImage is null,
        // so clearing that field is what brings the images back on the next showFleetPanel; items
        // is dropped with the images.
        spareImage = null;
        itemTypesImage = null;
        shipsImage = null;
        items = null;
    }

    /**
     * Show fleet
     * 
     * @param ship
     *            the ship
     */
    public final void showFleetPanel(final Creature ship) {
        final Entry[] tabItemList;

        // One null check guards all four loads, so the item and ship images are loaded together on
        // first use and stay loaded until releaseImages.
        if (itemTypesImage == null) {
            itemTypesImage = ImageUtils.loadImage("/data/interface/item_types.aei", true);
            itemTypesSelImage = ImageUtils.loadImage("/data/interface/item_types_sel.aei", true);
            shipsImage = ImageUtils.loadImage("/data/interface/ships.aei", true);
            shipsColorImage = ImageUtils.loadImage("/data/interface/ships_color.aei", true);
        }

        // Two fixed rows (title and ship) plus the installed item count plus the ship's slot row
        // count give the length; the loop below writes one header for each slot type that has
        // slots and one row for each slot entry.
        tabItemList = new Entry[ship.getInstalledItems().length + 2 + ship.getSlotRowCount()];
        int idx = 0;

        tabItemList[idx++] = new Entry(Globals.strings.get(77));
        tabItemList[idx++] = new Entry(ship);

        // Slot types run 0 to 3. Header labels use strings 123, 124, 125 and 127, and each header
        // keeps its type index so paintItem can print the used and total slot counts for that
        // type.
        for (int i = 0; i < 4; i++) {
            if (ship.getSlotCount(i) > 0) {
                tabItemList[idx++] = new Entry(Globals.strings.get(i == 0 ? 123 : i == 1 ? 124 : i == 2 ? 125 : 127), i);
                final Item[] items = ship.getSlotItems(i);
                for (int k = 0; k < items.length; k++) {
                    if (items[k] != null) {
                        tabItemList[idx++] = new Entry(items[k]);
                    } else {
                        // An empty slot becomes an entry holding only its slot type;
                        // showItemActions later uses that type to list cargo items that fit.
                        tabItemList[idx++] = new Entry(i);
                    }
                    // The slot position is set on the row just added, whichever branch made it;
                    // confirm passes it to installItem and removeFromSlot so an action hits the
                    // same slot.
                    tabItemList[idx - 1].slotIndex = k;
                }
            }
        }

        tabItems[0] = tabItemList;
        // Set tab item count for Tab 0
        if (tabItems[0] == null) {
            itemCounts[0] = 0;
        } else if (tabItems[0].length == 0) {
            tabItems[0] = null;
            itemCounts[0] = 0;
        } else {
            itemCounts[0] = tabItems[0].length;
        }
        // Both visibleCount and itemCounts[0] end up as the full row count, which updateLayout and
        // the cursor wrap logic work from.
        visibleCount = tabItems[0].length;
        itemCounts[0] = visibleCount;
        updateLayout();
    }

    /**
     * Show unit list items
     * 
     * @param items
     *            the items
     */
    public final void showBlockList(final ArmyUnit[] items) {
        // A null unit array leaves tab 2 as it was.
        if (items == null) {
            return;
        }
        // Starts at 1 for the title row. Only finished units get a row, so the count grows by one
        // per finished unit.
        int count = 1;

        // Count finished units
        for (int i = 0; i < items.length; i++) {
            if (items[i].finished) {
                count++;
            }
        }
        final int itemCount = count;
        boolean noItems = true;
        final LootEntry[] available = GameState.getLoot();
        if (available != null) {
            for (int i = 0; i < available.length; i++) {
                if (available[i] != null) {
                    count++;
                }
            }
            // A second header is added only when at least one loot entry is non-null. Example: two
            // finished units out of five and two loot entries give 1 + 2 + 2 + 1 = 6 rows: title,
            // two units, loot header, two loot rows.
            if (count > itemCount) {
                noItems = false;
                count++;
            }
        }

        final Entry[] rows = new Entry[count];
        int idx = 0;

        rows[idx++] = new Entry(Globals.strings.get(131));

        for (int i = 0; i < items.length; i++) {
            if (items[i].finished) {
                rows[idx++] = new Entry(items[i]);
            }
        }

        if (!noItems) {
            rows[idx++] = new Entry(Globals.strings.get(132));

            for (int i = 0; i < available.length; i++) {
                if (available[i] != null) {
                    rows[idx++] = new Entry(available[i]);
                }
            }
        }

        // Tab 2's row count and visible count are both set to the full length after setTab stores
        // the rows.
        super.setTab(2, rows);
        visibleCount = tabItems[2].length;
        itemCounts[2] = visibleCount;
        updateLayout();
    }

    /**
     * Show shop items
     * 
     * @param items
     *            the items
     */
    public final void showItems(final Item[] items) {
        // The list is stored before the null check, so a null argument also clears the array that
        // confirm later splits into cargo and hero items.
        this.items = items;

        if (items == null) {
            return;
        }
        final Entry[] itemsTab;
        int count = 0;
        final Creature[] ships;

        // Count types
        typeCounts = new int[5];
        for (int i = 0; i < items.length; i++) {
            typeCounts[items[i].getType()]++;
        }
        for (int i = 0; i < typeCounts.length; i++) {
            if (typeCounts[i] > 0) {
                count++;
            }
        }
        // The ship group takes one header plus one row per ship owned by the hero, placed ahead of
        // the item groups.
        if ((ships = GameState.getHero().getShips()) != null) {
            count += 1 + ships.length;
        }
        // Example: four items of types 0, 0, 1 and 4 plus two ships give three type headers and 1
        // + 2 ship rows, so the array holds 4 + 6 = 10 entries.
        itemsTab = new Entry[items.length + count];

        int idx = 0;

        if (ships != null) {
            // The ship header carries type index -1, so paintItem prints its label with no count.
            itemsTab[idx++] = new Entry(Globals.strings.get(68), -1);
            for (int i = 0; i < ships.length; i++) {
                itemsTab[idx++] = new Entry(ships[i]);
            }
        }

        // Items are grouped by type in type order, each header directly followed by every item of
        // that type; the inner loop rescans the full list once per type.
        for (int i = 0; i < 5; i++) {
            if (typeCounts[i] > 0) {
                itemsTab[idx++] = new Entry(Globals.strings.get(i == 0 ? 123 : i == 1 ? 124 : i == 2 ? 125 : i == 3 ? 127 : 128), i);
                for (int k = 0; k < items.length; k++) {
                    if (items[k].getType() == i) {
                        itemsTab[idx++] = new Entry(items[k]);
                    }

                }
            }
        }

        super.setTab(1, itemsTab);
        // cargoUsed is resynced from the player each time the shop list is rebuilt, which drops
        // any count left over from earlier editing steps.
        cargoUsed = GameState.getPlayer().getCargoUsed();
        visibleCount = tabItems[1].length;
        itemCounts[1] = visibleCount;
        updateLayout();
    }

    /**
     * Show item actions
     * 
     * @param item
     *            the item
     */
    private void showItemActions(final Entry item) {
        // Tab 3 is cleared first so a new action list never mixes with the previous one.
        tabItems[3] = null;
        itemCounts[3] = 0;

        final boolean isShip = item.isShip();
        final Entry[] actions;
        int total = 0;
        int entryIdx = 0;

        // The filter type for cargo rows is the slot type for headers and empty slots, and the
        // installed item's own type when the preview is an item.
        int slotIndex = item.slotType;
        if (!isShip && !item.isEmptySlot()) {
            slotIndex = item.item.getType();
        }

        // total is the number of candidate rows: every hero ship when the preview is a ship,
        // otherwise every cargo item whose type matches the filter.
        if (isShip) {
            final Creature[] ships;
            if ((ships = GameState.getHero().getShips()) != null) {
                total += ships.length;
            }
        } else {
            final Item[] items;
            if ((items = GameState.getPlayer().getCargo()) != null) {
                for (int i = 0; i < items.length; i++) {
                    if (items[i].getType() == slotIndex) {
                        total++;
                    }
                }
            }
        }
        boolean extraGroup = !isShip && !item.isEmptySlot();
        // Example for an installed item with two matching cargo items: 2 + 2 + 1 + 1 + 2 = 8 rows,
        // namely title, preview, option header, two options, candidate header and two cargo rows.
        // For an empty slot with no match: 0 + 2 + 2 = 4 rows, the last being the placeholder.
        actions = new Entry[total + (2 + (total == 0 ? 2 : 1) + (!extraGroup ? 0 : 1)) + (!extraGroup ? 0 : 2)];

        // Title
        actions[entryIdx++] = new Entry(Globals.strings.get(135));

        // Item preview
        actions[entryIdx++] = new Entry(item);

        // Only an installed item gets the option group, whose two entries carry codes 0 and 1 and
        // are told apart in confirm by isUnequipOption and isSellOption.
        if (!isShip && !item.isEmptySlot()) {
            actions[entryIdx++] = new Entry(Globals.strings.get(136));
            actions[entryIdx++] = new Entry(Globals.strings.get(137), true, 0);
            actions[entryIdx++] = new Entry(Globals.strings.get(138), true, 1);
        }

        // The candidate header uses string 140 for ships and 139 for items.
        actions[entryIdx++] = new Entry(isShip ? Globals.strings.get(140) : Globals.strings.get(139));

        if (total > 0) {
            if (isShip) {
                final Creature[] ships = GameState.getHero().getShips();
                for (int i = 0; i < ships.length; i++) {
                    actions[entryIdx++] = new Entry(ships[i]);
                }
            } else {
                final Item[] items = GameState.getPlayer().getCargo();
                for (int i = 0; i < items.length; i++) {
                    if (items[i].getType() == slotIndex) {
                        actions[entryIdx++] = new Entry(items[i]);
                    }
                }
            }
        } else {
            // With no candidates, one entry with code -1 fills the last row; entryIdx is not
            // advanced because nothing follows it.
            actions[entryIdx] = new Entry(Globals.strings.get(141), false, -1);
        }
        super.setTab(3, actions);
        visibleCount = tabItems[3].length;
        itemCounts[3] = visibleCount;
        updateLayout();
    }

    /**
     * Show slot available items
     * 
     * @param unit
     *            the unit
     */
    private void showSlotItems(final ArmyUnit unit) {
        // Kept for later use: nextTab caps deliveries by this unit's counts, paintItem reads its
        // delivered and required amounts, and confirm delivers to it.
        selectedUnit = unit;

        tabItems[4] = null;
        itemCounts[4] = 0;

        final Entry[] rows;
        final Item[] items = GameState.getPlayer().getCargo();
        final Item[] defaultItems = GameData.getItemTemplates();
        final int[] itemIds = unit.getUnitSlots();

        // Each unit slot id yields one row, taken from cargo when the player carries that id and
        // from the item templates otherwise.
        rows = new Entry[itemIds.length + 1];
        int rowIdx = 0;
        for (int i = 0; i < itemIds.length; i++) {
            boolean found = false;
            if (items != null) {
                for (int k = 0; k < items.length; k++) {
                    // Only the first cargo item with a matching id is used for that slot.
                    if (items[k].getId() == itemIds[i]) {
                        // Use the item from the player's cargo
                        rows[rowIdx++] = new Entry(items[k]);
                        // The assigned count is zeroed so every delivery edit starts from nothing
                        // assigned.
                        items[k].setAssigned(0);
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                // Use default item as placeholder
                rows[rowIdx++] = new Entry(defaultItems[itemIds[i]]);
                defaultItems[itemIds[i]].setAssigned(0);
            }
        }

        super.setTab(4, rows);
        visibleCount = tabItems[4].length;
        itemCounts[4] = visibleCount;
        updateLayout();
    }

    /**
     * Checks whether editing or a message is active.
     * 
     * @return true, if editing or a message is active
     */
    public final boolean isBusy() {
        // True while either editing or a message holds the input, so callers can tell that keys
        // are being consumed here.
        return editing || messagePending;
    }

    /**
     * Checks whether editing is active.
     * 
     * @return true, if editing is active
     */
    public final boolean isEditing() {
        return editing;
    }

    /**
     * End current action
     * 
     * @param reset
     *            the reset
     */
    public final void endEdit(final boolean reset) {
        // Restores the snapshot taken when editing began in confirm. This undoes every trade
        // or transfer step along with the money and cargo change.
        if (editing) {
            // The item is read from the current cursor row, which is the row editing started on
            // because both cursor moves return early while editing is set.
            final Item item = ((Entry) tabItems[tabIndex][itemIndex]).item;
            item.setStock(savedStock);
            item.setAmount(savedAmount);
            item.setAssigned(savedAssigned);
            GameState.setExperience(savedMoney);
            cargoUsed = savedCargoUsed;
        }
        // The snapshot fields are zeroed and editing cleared whether or not a restore took place.
        savedStock = savedAmount = savedAssigned = 0;
        editing = false;
    }

    /**
     * Previous tab, or decrease the amount while editing
     */
    public final void previousTab() {
        if (editing && !messagePending) {
            // On the shop tab, trade(false) returns the money change for one step down and that
            // value is added to money as it is. Example: stepping back one unit priced 50 returns
            // 50, money rises by 50 and cargoUsed drops from 12 to 11.
            if (tabIndex == 1) {
                final int cost;
                // Adjust the traded amount
                if ((cost = ((Entry) tabItems[tabIndex][itemIndex]).item.trade(false)) > 0) {
                    cargoUsed--;
                }
                GameState.addExperience(cost);
            } else if (tabIndex == 4) {
                final Item item;
                final int cost;
                // Adjust the delivered amount
                if ((cost = (item = ((Entry) tabItems[tabIndex][itemIndex]).item).transfer(true)) > 0) {
                    cargoUsed--;
                } else if (cost != 0) {
                    pendingSteps--;
                }
                // The tab 4 row may be a template or a cargo object, so amount and assigned are
                // copied onto every cargo item with the same id to keep the cargo in step with the
                // row.
                final Item[] items;
                if ((items = GameState.getPlayer().getCargo()) != null) {
                    for (int i = 0; i < items.length; i++) {
                        if (items[i].getId() == item.getId()) {
                            items[i].setAmount(item.getAmount());
                            items[i].setAssigned(item.getAssigned());
                        }
                    }
                }
            }
            updateLayout();
            return;
        }
        // Outside editing and messages, left switches tabs only from tabs 0 to 2; on tabs 3 and 4
        // it does nothing.
        if (!messagePending && tabIndex < 3) {
            super.previousTab();
            return;
        }

        // With a question showing, left moves the message box selection instead.
        if (messagePending) {
            messageBox.selectPrevious();
        }
    }

    /**
     * Next tab, or increase the amount while editing
     */
    public final void nextTab() {
        if (editing && !messagePending) {
            if (tabIndex == 1) {
                final int cost;
                // Adjust the traded amount
                if ((cost = ((Entry) tabItems[tabIndex][itemIndex]).item.trade(true)) < 0) {
                    cargoUsed++;
                }
                GameState.addExperience(cost);
            } else if (tabIndex == 4) {
                final Item item;
                // Adjust the delivered amount up to the unit's remaining need
                if ((item = ((Entry) tabItems[tabIndex][itemIndex]).item).getAssigned() < selectedUnit.getCountOf(item.getId())) {
                    final int cost;
                    // A negative return adds a ton of cargo; any other nonzero return is counted
                    // in pendingSteps, which later triggers the remote-delivery question.
                    if ((cost = item.transfer(false)) < 0) {
                        cargoUsed++;
                    } else if (cost != 0) {
                        pendingSteps++;
                    }
                }
                final Item[] items;
                if ((items = GameState.getPlayer().getCargo()) != null) {
                    for (int i = 0; i < items.length; i++) {
                        if (items[i].getId() == item.getId()) {
                            items[i].setAmount(item.getAmount());
                            items[i].setAssigned(item.getAssigned());
                        }
                    }
                }
            }
            updateLayout();
            return;
        }
        // Right switches tabs only from tabs 0 and 1, so tab 2 is the rightmost tab header.
        if (!messagePending) {
            if (tabIndex < 2) {
                super.nextTab();
                return;
            }
        } else {
            messageBox.selectNext();
        }
    }

    /**
     * Decrease buy or sell quantity
     */
    public final void decreaseBulk() {
        if (editing) {
            // Ten single steps are taken, each with its own limit checks and cost, so a bulk step
            // near a limit behaves like repeated single steps at that limit.
            for (int i = 0; i < 10; i++) {
                previousTab();
            }
        }
    }

    /**
     * Increase buy or sell quantity
     */
    public final void increaseBulk() {
        if (editing) {
            for (int i = 0; i < 10; i++) {
                nextTab();
            }
        }
    }

    /**
     * Move cursor up
     */
    public final void moveCursorUp() {

        // The cursor is frozen while editing or a message is active; endEdit and the edit
        // arithmetic rely on the row staying the same.
        if (editing || messagePending) {
            return;
        }
        boolean cursorMoved = false;
        int selectedIndex = itemIndex;
        Entry row;

        // Scans upward for the nearest selectable row; selectedIndex drops by one for every
        // unselectable row passed over.
        for (int i = itemIndex; i > 0; i--) {
            row = (Entry) tabItems[tabIndex][i - 1];
            if (row.selectable) {
                cursorMoved = true;
                break;
            }
            selectedIndex--;
        }
        // At the top, or on row 1 beneath an unselectable row 0, the cursor wraps to the last row
        // and scrolls to the end. Example: 10 rows and visibleCount 6 give firstVisible 3;
        // paintItems turns a result of -1 into 0.
        if (itemIndex == 0 || itemIndex == 1 && !((Entry) tabItems[tabIndex][0]).selectable) {
            selectedIndex = itemCounts[tabIndex] - 1;
            itemIndex = itemCounts[tabIndex] - 1;
            firstVisible = itemCounts[tabIndex] - visibleCount - 1;
        }
        // TabView makes the actual step only when a selectable row was found above.
        if (cursorMoved) {
            super.moveCursorUp();
        }
        // If the step landed on an unselectable row such as a header, the method calls itself to
        // continue upward past it.
        if (selectedIndex > 0) {
            row = (Entry) tabItems[tabIndex][itemIndex];
            if (!row.selectable) {
                moveCursorUp();
            }
        }
        updateLayout();
    }

    /**
     * Move cursor down
     */
    public final void moveCursorDown() {
        if (editing || messagePending) {
            return;
        }
        boolean cursorMoved = false;
        int selectedIndex = itemIndex;
        Entry row;

        // Scans downward for the nearest selectable row, counting skipped rows into selectedIndex.
        for (int i = itemIndex; i < itemCounts[tabIndex] - 1; i++) {
            row = (Entry) tabItems[tabIndex][i + 1];
            if (row.selectable) {
                cursorMoved = true;
                break;
            }
            selectedIndex++;
        }
        // Wraps to the top when on the last row, or when three rows from the end with the next two
        // unselectable. Example: 10 rows, cursor on 7, rows 8 and 9 both headers, so the cursor
        // goes to 0.
        if (itemIndex == itemCounts[tabIndex] - 1
                || itemIndex == itemCounts[tabIndex] - 3 && !((Entry) tabItems[tabIndex][itemIndex + 1]).selectable && !((Entry) tabItems[tabIndex][itemIndex + 2]).selectable) {
            selectedIndex = 0;
            itemIndex = 0;
            firstVisible = 0;
        }
        if (cursorMoved) {
            super.moveCursorDown();
        }
        // A landing on an unselectable row before the end recurses to keep moving down.
        if (selectedIndex < itemCounts[tabIndex] - 1) {
            row = (Entry) tabItems[tabIndex][itemIndex];
            if (!row.selectable) {
                moveCursorDown();
            }
        }
        updateLayout();
    }

    /**
     * Ok confirm action
     * 
     * @return always 0.
     */
    public final int confirm() {
        Entry item;

        if (messagePending) {
            messagePending = false;

            // On the shop tab, a message that is not the ship-purchase question is simply closed.
            if (tabIndex == 1 && !buyPending) {
                return 0;
            }

            // With editing on, the answer decides whether it stays on: a decline clears editing
            // without restoring the snapshot.
            if (editing) {
                editing = messageBox.isConfirmed();
            }

            if (confirmPending) {
                confirmPending = false;
                if (messageBox.isConfirmed()) {
                    // This branch charges the quoted fee and then replays previousTab pendingSteps
                    // times with editing forced on, stepping the counted remote transfers back
                    // before leaving editing.
                    if (!editing) {
                        item = (Entry) tabItems[tabIndex][itemIndex];
                        GameState.addExperience(-item.item.getAssigned() * 10);

                        editing = true;
                        final int steps = pendingSteps;
                        for (int i = 0; i < steps; i++) {
                            previousTab();
                        }
                        editing = false;
                        return 0;
                    }
                    // The question is asked only while editing, so a confirmed one keeps editing
                    // set and the delivery below goes on; the quoted fee is charged here.
                    item = (Entry) tabItems[tabIndex][itemIndex];
                    GameState.addExperience(-item.item.getAssigned() * 10);
                } else {
                    // A declined fee question restores the snapshot through endEdit, which needs
                    // editing set to run its restore.
                    editing = true;
                    endEdit(false);
                }
                // Both answers end here with editing set, so control falls through to the tab 4
                // delivery code below; after a decline it is the restored snapshot that gets
                // delivered.
                pendingSteps = 0;
                editing = true;
            } else if (buyPending) {
                buyPending = false;
                messagePending = false;
                // Buy a ship
                if (messageBox.isConfirmed()) {
                    item = (Entry) tabItems[tabIndex][itemIndex];

                    // The current ship's price counts as a trade-in. Example: money 5000, current
                    // ship 1000, new ship 3000 leaves money at 3000.
                    GameState.addExperience(GameState.getPlayer().getPrice() - item.ship.getPrice());

                    // The old ship's installed items and cargo are read before setPlayer replaces
                    // it, since afterwards they are only reachable through these locals.
                    final Creature player = GameState.getPlayer();
                    final Item[] installed = player.getInstalledItems();
                    final Item[] spareItems = player.getCargo();
                    GameState.setPlayer(GameData.getShipTemplates()[item.ship.getType()].createShip());
                    GameState.getPlayer().setColor(item.ship.getColor());
                    GameState.getPlayer().initSlots();
                    GameState.getPlayer().setCargo(spareItems);

                    // Every item installed on the old ship goes into the new ship's cargo, none
                    // into slots.
                    if (installed != null) {
                        for (int i = 0; i < installed.length; i++) {
                            if (installed[i] != null) {
                                GameState.getPlayer().addToCargo(installed[i]);
                            }
                        }
                    }
                    // The first hero ship entry of the bought type is replaced by a fresh ship of
                    // the old type and color, so the ship traded in shows up in the list.
                    final Creature[] ships = GameState.getHero().getShips();
                    for (int i = 0; i < ships.length; i++) {
                        if (ships[i].getType() == item.ship.getType()) {
                            ships[i] = GameData.getShipTemplates()[player.getType()].createShip();
                            ships[i].setColor(player.getColor());
                            break;
                        }
                    }
                    // Tabs 0 and 1 are rebuilt from the new ship before jumping to tab 0, so no
                    // row refers to the replaced player object.
                    showFleetPanel(GameState.getPlayer());
                    showItems(Item.merge(GameState.getPlayer().getCargo(), GameState.getHero().getItems()));
                    setTabIndex(0);

                    String messageStr = new String(Globals.strings.get(143));

                    // replaceSubstring takes the text, the replacement and then the token; here
                    // the ship name from string 532 plus type replaces "#N".
                    messageStr = GameState.replaceSubstring(messageStr, Globals.strings.get(532 + item.ship.getType()), "#N");
                    messageBox.show(messageStr);

                    // The purchase message stays up and takes the next confirm.
                    messagePending = true;

                    ((GameplayScreen) Globals.screens[1]).getMainPanel().showShip(GameState.getPlayer().getType(), GameState.getPlayer().getColor());

                    return 0;
                }
                return 0;
            } else {
                return 0;
            }
        }
        // Check if tab and item are selected
        if (tabItems[tabIndex] == null || tabItems[tabIndex][itemIndex] == null) {
            return 0;
        }
        item = (Entry) tabItems[tabIndex][itemIndex];
        // Confirmation before delivering to a unit at another location
        if (tabIndex == 4 && editing && pendingSteps > 0 && !messagePending && selectedUnit.getTargetId() >= 0) {
            if (selectedUnit.getTargetId() != GameState.getHero().getIndex()) {
                String messageStr = new String(Globals.strings.get(142));
                messageStr = GameState.replaceSubstring(messageStr, selectedUnit.getLabel(), "#S");
                // The quoted fee is ten per assigned unit. Example: 4 assigned shows a fee of 40,
                // the same amount confirm charges after a yes.
                messageStr = GameState.replaceSubstring(messageStr, MenuRenderer.formatThousands(item.item.getAssigned() * 10), "#C");
                messageBox.showQuestion(messageStr, true);
                messagePending = true;
                confirmPending = true;
                return 0;
            }
        }
        // Display item actions
        if (tabIndex == 0) {
            // The fleet cursor and scroll position are saved before tab 3 replaces the view, so
            // confirm can put them back after the action.
            savedItemIndex = itemIndex;
            savedFirstVisible = firstVisible;
            showItemActions(item);
            setTabIndex(3);

            // The empty-slot hint appears once, guarded by a Globals flag.
            if(!Globals.slotHintShown && item.isEmptySlot()){
                messageBox.show(Globals.strings.get(301));
                Globals.slotHintShown = true;
                messagePending = true;
            }
        } else if (tabIndex == 1) {
            // Buy a ship
            if (item.isShip()) {
                // Affordability counts money plus the current ship's trade-in. Example: price
                // 3000, money 1500, trade-in 1000 gives a shortfall of 500 in the message.
                if (item.ship.getPrice() > GameState.getExperience() + GameState.getPlayer().getPrice()) {
                    messageBox.show(GameState.replaceSubstring(Globals.strings.get(83), MenuRenderer.formatThousands(item.getPrice() - GameState.getExperience() - GameState.getPlayer().getPrice()), "#C"));
                    messagePending = true;
                    return 0;
                }
                // A positive GameState.lastTarget blocks buying a ship and shows string 161
                // instead of the question.
                if(GameState.lastTarget > 0){
                    messageBox.show(Globals.strings.get(161));
                    messagePending = true;
                    return 0;
                }
                buyPending = true;
                messageBox.showQuestion(Globals.strings.get(144), true);
                messagePending = true;
                return 0;
                // Toggle editing of the item
            } else {
                if (item.item.isLocked()) {
                    messageBox.show(Globals.strings.get(160));
                    messagePending = true;
                } else if (!editing && item.item.getAmount() == 0 && GameState.getExperience() < item.item.getPrice()) {
                    messageBox.show(GameState.replaceSubstring(Globals.strings.get(83), MenuRenderer.formatThousands(item.item.getPrice() - GameState.getExperience()), "#C"));
                    messagePending = true;
                } else {
                    // Confirm toggles editing on the shop tab: the first press starts it and takes
                    // the snapshot, the second commits the traded amount.
                    editing = !editing;
                    if (!editing) {
                        // First-time hint
                        if(item.isItem() && item.item.getType() != 4 && !Globals.buyHintShown){
                            messageBox.show(Globals.strings.get(303));
                            Globals.buyHintShown = true;
                            messagePending = true;
                        }

                        // Committing an item with an id from 132 to 153 sets one of 22 achievement
                        // flags, indexed by id minus 132.
                        if (item.getItemId() >= 132 && item.getItemId() < 154) {
                            GameState.achievementFlags[item.getItemId() - 132] = true;
                        }
                        Item[] slotItems;
                        // Merge with an installed item of the same id
                        if (item.isItem() && item.item.getType() == 1 && item.item.getAmount() > 0) {
                            if ((slotItems = GameState.getPlayer().getSlotItems(1)) != null) {
                                for (int i = 0; i < slotItems.length; i++) {
                                    final Item playerItem = slotItems[i];
                                    if (playerItem != null && playerItem.getId() == item.item.getId()) {
                                        final Item newItem = item.item.copy(item.item.getAmount() + playerItem.getAmount());
                                        // Clear the merged item in the shop list
                                        if (items != null) {
                                            for (int k = 0; k < items.length; k++) {
                                                if (items[k].getId() == newItem.getId()) {
                                                    items[k].setAmount(0);
                                                }
                                            }
                                        }
                                        // Install the merged item
                                        GameState.getPlayer().installItem(newItem, i);
                                        GameState.getPlayer().removeFromCargo(newItem.getId(), newItem.getAmount());

                                        showFleetPanel(GameState.getPlayer());
                                        String messageStr = new String(Globals.strings.get(87));

                                        messageStr = GameState.replaceSubstring(messageStr, Globals.strings.get(569 + newItem.getId()), "#N");
                                        messageBox.show(messageStr);

                                        messagePending = true;
                                        break;
                                    }
                                }
                            }
                        }
                        // Update panels
                        GameState.getPlayer().setCargo(Item.select(items, true));
                        GameState.getHero().setItems(Item.select(items, false));
                        showItems(Item.merge(GameState.getPlayer().getCargo(), GameState.getHero().getItems()));
                        updateLayout();
                    } else {
                        if(!Globals.editHintShown){
                            messageBox.show(Globals.strings.get(302));
                            Globals.editHintShown = true;
                            messagePending = true;
                        }
                        // Remember values to restore on cancel
                        savedStock = item.item.getStock();
                        savedAmount = item.item.getAmount();
                        savedAssigned = item.item.getAssigned();
                        savedMoney = GameState.getExperience();
                        savedCargoUsed = cargoUsed;
                    }
                }
            }
        } else if (tabIndex == 2 && !item.isLoot()) {
            // Loot rows are excluded; a unit row opens tab 4 listing that unit's needed items.
            showSlotItems(item.unit);
            setTabIndex(4);
            // Perform item action. The previewed entry is always at index 1
        } else if (tabIndex == 3) {
            // Rows 0 to 2 (title, preview and first header) take no action; the preview entry at
            // row 1 is the subject of every action.
            if (itemIndex > 2) {
                Entry preview = ((Entry) tabItems[tabIndex][1]);
                Item previewItem;

                // A locked item in the previewed slot row blocks every action.
                if ((previewItem = preview.item) != null) {
                    if (previewItem.isLocked()) {
                        messageBox.show(Globals.strings.get(160));
                        messagePending = true;
                        return 0;
                    }
                    // An item of kind 20 is also blocked while GameState.lastTarget is positive.
                    if(previewItem != null && previewItem.getKind() == 20 && GameState.lastTarget > 0){
                        messageBox.show(Globals.strings.get(160));
                        messagePending = true;
                        return 0;
                    }
                }
                // A ship preview lists the hero's ships, so choosing one runs the same purchase
                // checks as the shop tab.
                if (item.isShip()) {
                    // Buy a ship
                    if (item.ship.getPrice() > GameState.getExperience() + GameState.getPlayer().getPrice()) {
                        messageBox.show(GameState.replaceSubstring(Globals.strings.get(83), MenuRenderer.formatThousands(item.getPrice() - GameState.getExperience() - GameState.getPlayer().getPrice()), "#C"));
                        messagePending = true;
                        return 0;
                    }
                    if(GameState.lastTarget > 0){
                        messageBox.show(Globals.strings.get(161));
                        messagePending = true;
                        return 0;
                    }
                    buyPending = true;
                    messageBox.showQuestion(Globals.strings.get(144), true);
                    messagePending = true;
                    return 0;

                } else if (item.isOption()) {
                    // Move to cargo or sell
                    String text;
                    // Type 1 items move as a whole stack and others one at a time. Example: an
                    // installed type 1 stack of 25 moves all 25, a type 0 item moves 1.
                    final boolean wholeAmount = previewItem.getType() == 1;
                    if (item.isUnequipOption()) {
                        text = new String(Globals.strings.get(88));
                        text = GameState.replaceSubstring(text, Globals.strings.get(569 + previewItem.getId()), "#N");
                        messageBox.show(text);
                        final Item itemCopy = previewItem.copy(wholeAmount ? previewItem.getAmount() : 1);
                        GameState.getPlayer().addToCargo(itemCopy);
                        GameState.getPlayer().uninstall(previewItem);

                        showFleetPanel(GameState.getPlayer());
                        showItems(Item.merge(GameState.getPlayer().getCargo(), GameState.getHero().getItems()));
                        setTabIndex(0);
                    } else if (item.isSellOption()) {
                        text = new String(Globals.strings.get(86));
                        text = GameState.replaceSubstring(text, Globals.strings.get(569 + previewItem.getId()), "#N");
                        messageBox.show(text);
                        final Item itemCopy = previewItem.copy(wholeAmount ? previewItem.getAmount() : 1);
                        GameState.getHero().addItem(itemCopy);
                        GameState.addExperience(previewItem.getSellPrice());

                        GameState.getPlayer().uninstall(previewItem);
                        showFleetPanel(GameState.getPlayer());
                        showItems(Item.merge(GameState.getPlayer().getCargo(), GameState.getHero().getItems()));
                        setTabIndex(0);
                    }
                    // Both option paths show their message and need the next confirm to close it.
                    messagePending = true;
                } else {
                    final Entry slotEntry = (Entry) tabItems[tabIndex][1];
                    String messageStr;

                    // Only one installed item of this kind
                    if (GameState.getPlayer().findInstalled(item.item.getKind()) != null && !item.item.allowsMultiple() && (!slotEntry.isItem() || slotEntry.item.getKind() != item.item.getKind())) {
                        messageStr = new String(Globals.strings.get(164));
                        messageBox.show(messageStr);
                        messagePending = true;
                        return 0;
                    }
                    // Install into an empty slot
                    if (slotEntry.isEmptySlot()) {
                        final boolean wholeAmount = item.item.getType() == 1;
                        messageStr = new String(Globals.strings.get(87));

                        messageStr = GameState.replaceSubstring(messageStr, Globals.strings.get(569 + item.item.getId()), "#N");
                        messageBox.show(messageStr);

                        final Item itemCopy = item.item.copy(wholeAmount ? item.item.getAmount() : 1);
                        GameState.getPlayer().installItem(itemCopy, slotEntry.slotIndex);
                        GameState.getPlayer().removeFromCargo(itemCopy.getId(), wholeAmount ? itemCopy.getAmount() : 1);

                        showFleetPanel(GameState.getPlayer());
                        showItems(Item.merge(GameState.getPlayer().getCargo(), GameState.getHero().getItems()));
                        setTabIndex(0);
                        // Exchange items
                    } else {
                        // Cargo rows here share the slot item's type, so one wholeAmount flag serves
                        // both items.
                        final boolean wholeAmount = slotEntry.item.getType() == 1;
                        messageStr = new String(Globals.strings.get(87));
                        messageStr = GameState.replaceSubstring(messageStr, Globals.strings.get(569 + item.item.getId()), "#N");
                        messageBox.show(messageStr);

                        // The old slot item goes to cargo before it leaves the slot, and the new
                        // one is installed before its quantity is taken from cargo.
                        final Item itemCopy = slotEntry.item.copy(wholeAmount ? slotEntry.item.getAmount() : 1);
                        GameState.getPlayer().addToCargo(itemCopy);
                        GameState.getPlayer().removeFromSlot(slotEntry.item, slotEntry.slotIndex);
                        GameState.getPlayer().installItem(item.item.copy(wholeAmount ? item.item.getAmount() : 1), slotEntry.slotIndex);
                        GameState.getPlayer().removeFromCargo(item.item.getId(), wholeAmount ? item.item.getAmount() : 1);

                        showFleetPanel(GameState.getPlayer());
                        showItems(Item.merge(GameState.getPlayer().getCargo(), GameState.getHero().getItems()));
                        setTabIndex(0);
                    }
                }
                // Only actions that did not return early reach this restore.
                itemIndex = savedItemIndex;
                firstVisible = savedFirstVisible;
            }
        } else if (tabIndex == 4) {
            if (editing) {
                boolean slotAssigned = false;
                boolean slotFreed = false;

                // Everything assigned to this row goes to the unit in one call, tagged with the
                // hero's index.
                selectedUnit.consume(item.item, item.item.getAssigned(), GameState.getHero().getIndex());
                // A completed unit for another station becomes loot and the view goes to tab 2;
                // one for the hero's station puts a copy of the item numbered by getUnitIndex,
                // with the unit's current count, into cargo and the view goes to tab 1.
                if (selectedUnit.isComplete()) {
                    if(selectedUnit.getTargetId() != GameState.getHero().getIndex())
                    {
                        String messageStr = new String(Globals.strings.get(89));
                        messageStr = GameState.replaceSubstring(messageStr, Globals.strings.get(569 + selectedUnit.getUnitIndex()), "#N");
                        messageStr = GameState.replaceSubstring(messageStr, selectedUnit.getLabel(), "#S");
                        messageBox.show(messageStr);

                        GameState.addLootItem(selectedUnit);

                        setTabIndex(2);
                    }
                    else
                    {
                        String messageStr = new String(Globals.strings.get(90));
                        messageStr = GameState.replaceSubstring(messageStr, Globals.strings.get(569 + selectedUnit.getUnitIndex()), "#N");
                        messageBox.show(messageStr);

                        // The product is a copy of the unit's item id with the unit's current count.
                        final Item itemCopy = GameData.getItemTemplates()[selectedUnit.getUnitIndex()].copy(selectedUnit.getCurrentCount());
                        GameState.getPlayer().addToCargo(itemCopy);

                        setTabIndex(1);
                    }
                    slotFreed = true;
                    selectedUnit.reset();
                    slotAssigned = true;
                }
                // Editing ends here without endEdit, so the delivery and its money and cargo
                // changes stay.
                editing = false;
                GameState.getPlayer().setCargo(Item.select(GameState.getPlayer().getCargo(), true));

                // Refresh shop and unit lists
                showItems(Item.merge(GameState.getPlayer().getCargo(), GameState.getHero().getItems()));
                showBlockList(GameState.getNpcs());
                updateLayout();
                // After completion the cursor steps down, at most once per row, until it rests on
                // a non-unit row whose item id is the unit's product id, such as the new cargo row
                // or the loot row.
                if (slotAssigned) {
                    for (int i = 0; i < tabItems[tabIndex].length; i++) {
                        moveCursorDown();
                        if (!((Entry) tabItems[tabIndex][itemIndex]).isUnit() && ((Entry) tabItems[tabIndex][itemIndex]).getItemId() == selectedUnit.getUnitIndex()) {
                            break;
                        }
                    }
                }
                // The completion message stays up for the next confirm; an incomplete delivery
                // shows none.
                if (slotFreed) {
                    messagePending = true;
                }
                return 0;
            }
            // pendingSteps is counted again from zero for each delivery edit.
            pendingSteps = 0;
            // A unit with no target (negative) and some of the item in cargo gets question 91; a
            // no answer clears editing in the message path.
            if (selectedUnit.getTargetId() < 0 && ((Entry) tabItems[tabIndex][itemIndex]).item.getAmount() > 0) {
                messageBox.showQuestion(Globals.strings.get(91), true);
                messagePending = true;
            }
            savedStock = item.item.getStock();
            savedAssigned = item.item.getAssigned();
            savedAmount = item.item.getAmount();
            savedMoney = GameState.getExperience();
            savedCargoUsed = cargoUsed;

            // editing is false when this code is reached, so this turns it on after the snapshot.
            editing = !editing;
        }
        return 0;
    }

    /**
     * Updates layout.
     */
    @Override
    public final void updateLayout() {

        // The layout only changes when at least three tabs exist; otherwise TabView's layout
        // stands.
        if (tabItems.length >= 3) {
            if (tabIndex == 1 || tabIndex == 4) {
                // The shop and delivery tabs reserve an extra row plus 2 pixels for their column header.
                contentTop = top + 14 + headerHeight + rowHeight + 2;
            } else {
                contentTop = top + 14 + headerHeight;
            }
        }
        super.updateLayout();
        // When the cursor sits on an unselectable row 0 such as a title, it moves to row 1 and the
        // layout runs again; a single step, so row 1 is assumed to be selectable.
        if (itemCounts[tabIndex] > 0 && itemIndex == 0) {
            boolean selectable = itemCounts[tabIndex] == 0 ? false : ((Entry) tabItems[tabIndex][itemIndex]).selectable;

            if (!selectable) {
                itemIndex++;
                super.updateLayout();
            }
        }
    }

    public void paint() {
        // The message box is painted last so it overlays the tabs, rows and scroll bar.
        paintBackground();

        MenuRenderer.drawButton(title, left, top, width, height);
        // Draw logo
        Globals.graphics.drawImage(logoImage, Globals.screenWidth - 20, Globals.screenHeight - 30 - 16, 40);

        // Detail tabs draw no tab headers, so their header height collapses to 1 pixel.
        if (tabIndex > 2) {
            headerHeight = 1;
        } else {
            headerHeight = getHeaderHeight();
        }
        paintTabs();
        paintItems();
        paintScrollBar();
        if (messagePending) {
            messageBox.paint();
        }
    }

    public void paintFooter() {
        // Footer bar
        Globals.graphics.setColor(MenuRenderer.shadowColor);
        Globals.graphics.fillRect(left + 2, top + height - 14, width - 4, 12);
        Globals.graphics.setColor(0);
        Globals.graphics.drawLine(left + 3, top + height - 15, width - 3, top + height - 15);
        Globals.graphics.drawLine(left + 3, top + height - 1, width - 3, top + height - 1);
        Globals.graphics.drawRect(left + 3, top + height - 13, width - 6, 10);
        Globals.graphics.setColor(MenuRenderer.frameColor);
        Globals.graphics.drawRect(left + 2, top + height - 14, width - 4, 12);
        // Cargo over capacity draws in color 2 and blinks with the renderer tick. Example: 12 used
        // of 10 gives a blinking "12/10t".
        boolean overloaded = (cargoUsed > GameState.getPlayer().getCargoCapacity());
        if ((overloaded && MenuRenderer.isBlinkTick()) || !overloaded) {
            TextRenderer.drawAligned(cargoUsed + "/" + GameState.getPlayer().getCargoCapacity() + "t", textX, top + height - 14, overloaded ? 2 : 1, 17);
        }
        // Money is right-aligned at the footer's right edge.
        TextRenderer.drawAligned(MenuRenderer.formatThousands(GameState.getExperience()), left + width - 3, top + height - 13, 1, 18);
    }

    protected final void paintTabs() {
        // Fewer than three tabs use the default drawing
        if (tabItems.length < 3) {
            super.paintTabs();
            return;
        }
        if (hasTabs) {
            // Tab headers are hidden on the detail tabs
            if (tabIndex > 2) {
                return;
            }
            Globals.graphics.setColor(0);
            // The header band is split into thirds. Example: width 240 puts the black dividers at
            // left plus 80 and left plus 159, each with frame-colored lines on both sides.
            Globals.graphics.drawLine(left + width / 3, top + 14, left + width / 3, top + 14 + 14);
            Globals.graphics.drawLine(left + width - width / 3 - 1, top + 14, left + width - width / 3 - 1, top + 14 + 14);

            Globals.graphics.setColor(MenuRenderer.frameColor);
            Globals.graphics.drawLine(left + width / 3 - 1, top + 14, left + width / 3 - 1, top + 14 + 14);
            Globals.graphics.drawLine(left + width / 3 + 1, top + 14, left + width / 3 + 1, top + 14 + 14);
            Globals.graphics.drawLine(left + width - width / 3 - 2, top + 14, left + width - width / 3 - 2, top + 14 + 14);
            Globals.graphics.drawLine(left + width - width / 3, top + 14, left + width - width / 3, top + 14 + 14);

            // The base line is drawn under the tabs that are not selected, leaving a gap under the
            // selected one.
            switch (tabIndex) {
                case 0:
                    Globals.graphics.drawLine(left + width / 3 - 1, top + 14 + 14, left + width - 3, top + 14 + 14);
                    break;
                case 1:
                    Globals.graphics.drawLine(left + 3, top + 14 + 14, left + width / 3 + 1, top + 14 + 14);
                    Globals.graphics.drawLine(left + width - width / 3 - 2, top + 14 + 14, left + width - 3, top + 14 + 14);
                    break;
                case 2:
                    Globals.graphics.drawLine(left + 3, top + 14 + 14, left + width - width / 3, top + 14 + 14);
                    break;
            }
            // Each tab that is not selected is filled with the accent color inside a black
            // outline.
            if (tabIndex != 0) {
                Globals.graphics.setColor(0);
                Globals.graphics.fillRect(left + 3, top + 14 + 1, width / 3 - 4, top + 14 - 2);
                Globals.graphics.setColor(MenuRenderer.accentColor);
                Globals.graphics.fillRect(left + 4, top + 14 + 2, width / 3 - 6, top + 14 - 3);
            }
            if (tabIndex != 1) {
                Globals.graphics.setColor(0);
                Globals.graphics.fillRect(left + width / 3 + 2, top + 14 + 1, width / 3 - 2, top + 14 - 2);
                Globals.graphics.setColor(MenuRenderer.accentColor);
                Globals.graphics.fillRect(left + width / 3 + 3, top + 14 + 2, width / 3 - 4, top + 14 - 3);
            }
            if (tabIndex != 2) {
                Globals.graphics.setColor(0);
                Globals.graphics.fillRect(left + width - width / 3 + 1, top + 14 + 1, width / 3 - 3, top + 14 - 2);
                Globals.graphics.setColor(MenuRenderer.accentColor);
                Globals.graphics.fillRect(left + width - width / 3 + 2, top + 14 + 2, width / 3 - 5, top + 14 - 3);
            }

            MenuRenderer.drawPanelCorner(left + 2, top + 14, tabIndex == 0);
            MenuRenderer.drawPanelCorner(left + width / 3 + 1, top + 14, tabIndex == 1);
            MenuRenderer.drawPanelCorner(left + width - width / 3, top + 14, tabIndex == 2);

            // Tab names are centered in their thirds, at a sixth, a half and five sixths of the
            // width, with color 2 for the selected tab.
            TextRenderer.drawAligned(tabNames[0], left + width / 6, top + 14 + 1, tabIndex == 0 ? 2 : 1, 24);
            TextRenderer.drawAligned(tabNames[1], left + width / 2, top + 14 + 1, tabIndex == 1 ? 2 : 1, 24);
            TextRenderer.drawAligned(tabNames[2], left + width - width / 6, top + 14 + 1, tabIndex == 2 ? 2 : 1, 24);
        }
    }

    public final void paintItems() {
        String leftLabel, rightLabel;
        // Nothing to draw without entries
        if (tabItems[tabIndex] == null) {
            return;
        }

        // Tabs 1 and 4 draw a column header row above the list: tab 1 uses strings 40 and 78, tab
        // 4 uses 78 and 129.
        if (tabItems.length >= 3 && (tabIndex == 1 || tabIndex == 4)) {
            leftLabel = Globals.strings.get(tabIndex == 1 ? 40 : 78);
            rightLabel = tabIndex == 1 ? Globals.strings.get(78) : Globals.strings.get(129);
            // Room for the column header
            contentTop = top + 14 + headerHeight + rowHeight - 1;

            Globals.graphics.setColor(MenuRenderer.frameColor);
            Globals.graphics.drawLine(left + 3, contentTop - 2, left + width - 3, contentTop - 2);

            TextRenderer.drawLabel(leftLabel, textX + 3, contentTop - rowHeight + 3, 0);
            TextRenderer.drawAligned(rightLabel, left + width - 4 - 2, contentTop - rowHeight + 3, 0, 18);
        } else {
            contentTop = top + 14 + headerHeight;
        }
        int selIdx = -1, i;
        Entry item;

        if (firstVisible == -1) {
            firstVisible = 0;
        }
        // Drawing covers at most visibleCount + 1 rows from firstVisible and stops early at the
        // array end or the first null row.
        for (i = firstVisible; i < tabItems[tabIndex].length && tabItems[tabIndex][i] != null && i < firstVisible + visibleCount + 1; i++) {
            item = (Entry) tabItems[tabIndex][i];
            if (item.isHeader()) {
                // selIdx ends as the last drawn header above the cursor, so after the loop that
                // header's corner is redrawn highlighted to mark the group holding the cursor.
                if (itemIndex > i) {
                    selIdx = i;
                }

                Globals.graphics.setColor(MenuRenderer.shadowColor);
                    Globals.graphics.fillRect(left + 7, contentTop + (i - firstVisible) * rowHeight + 3, width - 7 - scrollBarWidth - 7, rowHeight - 4);
                Globals.graphics.setColor(0);
                    Globals.graphics.drawRect(left + 7, contentTop + (i - firstVisible) * rowHeight + 3, width - 7 - scrollBarWidth - 7, rowHeight - 4);
                Globals.graphics.setColor(MenuRenderer.frameColor);
                    Globals.graphics.drawRect(left + 6, contentTop + (i - firstVisible) * rowHeight + 2, width - 7 - scrollBarWidth - 5, rowHeight - 2);
                    MenuRenderer.drawPanelCorner(left + 6, contentTop + (i - firstVisible) * rowHeight + 2, false);
            }
            paintItem(tabItems[tabIndex][i], i);
        }
        if (selIdx >= 0) {
            MenuRenderer.drawPanelCorner(left + 6, contentTop + (selIdx - firstVisible) * rowHeight + 2, true);
        }
    }

    protected void paintItem(final Object o, final int i) {
        String text;
        final Entry item = (Entry) o;
        // Tabs 0 and 3 share one row layout with icons at the left edge; tabs 1 and 4 shift icons
        // right by 20 pixels to make room for the quantity column.
        if (tabIndex == 0 || tabIndex == 3) {
            if (item.isOption()) {
                TextRenderer.drawLabel(item.label, textX + 3, contentTop + (i - firstVisible) * rowHeight + 5, itemIndex == i ? 2 : 1);
                return;
            }
            if (!item.isHeader()) {
                if (item.isShip()) {
                    // Icons are centered vertically using the fixed row height: 20 / 2 + 1 = 11
                    // pixels below the row top.
                    FaceSprites.drawLargeFacingIcon(item.ship.getType(), item.ship.getColor(), shipsImage, shipsColorImage, textX + 1, contentTop + (i - firstVisible) * rowHeight + getRowHeight() / 2 + 1, 6);
                    TextRenderer.drawLabel(Globals.strings.get(532 + item.ship.getType()), textX + FaceSprites.cellWidth + 5, contentTop + (i - firstVisible) * rowHeight + 1, itemIndex == i ? 2 : 0);
                    TextRenderer.drawAligned(MenuRenderer.formatThousands(item.ship.getPrice()), textX + FaceSprites.cellWidth + 5, contentTop + (i - firstVisible) * rowHeight + 1 + 8, itemIndex == i ? 2 : 1, 0);
                    return;
                }
                if (item.isItem()) {
                    FaceSprites.drawItemSlot(item.item.getId(), item.item.getType(), null, itemTypesImage, textX + 1, contentTop + (i - firstVisible) * rowHeight + getRowHeight() / 2 + 1, 6);
                    if (i == itemIndex) {
                        Globals.graphics.drawImage(itemTypesSelImage, textX + 1, contentTop + (i - firstVisible) * rowHeight + getRowHeight() / 2 + 1, 6);
                    }
                    text = GameData.getItemName(item.item.getId());
                    // Type 1 items show their amount in parentheses after the name.
                    if (item.item.getType() == 1) {
                        text += " (" + item.item.getAmount() + ")";
                    }
                    MenuRenderer.drawTrimmedText(text, textX + FaceSprites.cellWidth + 5, contentTop + (i - firstVisible) * rowHeight + 1, width - textX - FaceSprites.cellWidth - 9 - scrollBarWidth + 2, itemIndex == i ? 2 : 0);
                    TextRenderer.drawAligned(MenuRenderer.formatThousands(item.item.getPrice()), textX + FaceSprites.cellWidth + 5, contentTop + (i - firstVisible) * rowHeight + 1 + 8, itemIndex == i ? 2 : 1, 0);
                    return;
                }
                // An empty slot shows string 69 in place of a name.
                if (item.isEmptySlot()) {
                    TextRenderer.drawLabel(Globals.strings.get(69), textX + FaceSprites.cellWidth + 5, contentTop + (i - firstVisible) * rowHeight + 3, itemIndex == i ? 2 : 1);
                    return;
                }
                return;
            }
            // A header with a type index shows used and total slots of that type, such as "(2/3)";
            // a negative index shows only the label.
            text = item.label + (item.typeIndex >= 0 ? " (" + GameState.getPlayer().getUsedSlotCount(item.typeIndex) + "/" + GameState.getPlayer().getSlotCount(item.typeIndex) + ")" : "");
            TextRenderer.drawLabel(text, textX + 5, contentTop + (i - firstVisible) * rowHeight + 5, 0);

        } else if (tabIndex == 1 || tabIndex == 4) {
            if (!item.isHeader()) {
                if (item.isOption()) {
                    TextRenderer.drawLabel(item.label, textX + 3, contentTop + (i - firstVisible) * rowHeight + 5, itemIndex == i ? 2 : 1);
                    return;
                }
                if (item.isShip()) {
                    FaceSprites.drawLargeFacingIcon(item.ship.getType(), item.ship.getColor(), shipsImage, shipsColorImage, textX + 3 + 20, contentTop + (i - firstVisible) * rowHeight + getRowHeight() / 2 + 1, 6);
                    TextRenderer.drawLabel(Globals.strings.get(532 + item.ship.getType()), textX + 20 + FaceSprites.cellWidth + 6, contentTop + (i - firstVisible) * rowHeight + 1, itemIndex == i ? 2 : 0);
                    // A ship shows its price and, in parentheses, its price minus the current
                    // ship's. Example: 3000 against a current 1000 reads 3000 (2000).
                    TextRenderer.drawAligned(MenuRenderer.formatThousands(item.ship.getPrice()) + " (" + MenuRenderer.formatThousands(item.ship.getPrice() - GameState.getPlayer().getPrice()) + ")", textX + 20 + FaceSprites.cellWidth + 6, contentTop + (i - firstVisible) * rowHeight + 1 + 8, itemIndex == i ? 2 : 1, 0);
                    return;
                }
                // The left column is the shop stock on tab 1 and the cargo amount on tab 4.
                final String quantity = tabIndex == 1 ? item.item.getStock() + "" : item.item.getAmount() + "";
                // On tab 4 the two ints are added before the slash is appended, since Java
                // concatenates left to right. Example: delivered 2, assigned 1, required 5 reads
                // "3/5".
                final String rightValue = tabIndex == 1 ? item.item.getAmount() + "" : selectedUnit.getDeliveredAmount(item.item.getId()) + item.item.getAssigned() + "/" + selectedUnit.getRequiredAmount(item.item.getId());
                FaceSprites.drawItemSlot(item.item.getId(), item.item.getType(), null, itemTypesImage, textX + 3 + 20, contentTop + (i - firstVisible) * rowHeight + getRowHeight() / 2 + 1, 6);
                if (i == itemIndex) {
                    Globals.graphics.drawImage(itemTypesSelImage, textX + 3 + 20, contentTop + (i - firstVisible) * rowHeight + getRowHeight() / 2 + 1, 6);
                }
                TextRenderer.drawAligned(quantity, textX + 20, contentTop + (i - firstVisible) * rowHeight + 1, itemIndex == i ? 2 : 1, 18);
                // On tab 4 the name gets 10 fewer pixels to leave room for the wider fraction
                // column.
                MenuRenderer.drawTrimmedText(GameData.getItemName(item.getItemId()), textX + 20 + FaceSprites.cellWidth + 6, contentTop + (i - firstVisible) * rowHeight + 1, width - textX - FaceSprites.cellWidth - 40 - 9 - scrollBarWidth + 2 - (tabIndex == 4 ? 10 : 0), itemIndex == i ? 2 : 0);
                TextRenderer.drawAligned(MenuRenderer.formatThousands(item.item.getPrice()), textX + 20 + FaceSprites.cellWidth + 6, contentTop + (i - firstVisible) * rowHeight + 1 + 8, itemIndex == i ? 2 : 1, 0);
                TextRenderer.drawAligned(rightValue, left + width - 6 - scrollBarWidth, contentTop + (i - firstVisible) * rowHeight + 1, itemIndex == i ? 2 : 1, 18);
                // The step arrows blink only on the row being edited and only while no message is
                // showing.
                if (editing && !messagePending && i == itemIndex && MenuRenderer.isBlinkTick()) {
                    TextRenderer.drawAligned("<", textX + 20, contentTop + (i - firstVisible) * rowHeight + 1 + 8, 2, 18);
                    TextRenderer.drawAligned(">", left + width - 6 - scrollBarWidth, contentTop + (i - firstVisible) * rowHeight + 1 + 8, 2, 18);
                }
                return;
            }
            // Type headers show how many shop items share their type; the ship header with index
            // -1 shows no count.
            text = item.label + (item.typeIndex >= 0 ? " (" + typeCounts[item.typeIndex] + ")" : "");
            TextRenderer.drawLabel(text, textX + 3, contentTop + (i - firstVisible) * rowHeight + 5, 0);

        } else if (tabIndex == 2) {
            if (item.isHeader()) {
                TextRenderer.drawLabel(item.label, textX + 3, contentTop + (i - firstVisible) * rowHeight + 5, 0);
                return;
            }
            if (item.isUnit() || item.isLoot()) {
                FaceSprites.drawItemSlot(item.getItemId(), GameData.getItemTemplates()[item.getItemId()].getType(), null, itemTypesImage, textX + 1, contentTop + (i - firstVisible) * rowHeight + getRowHeight() / 2 + 1, 6);
                if (i == itemIndex) {
                    Globals.graphics.drawImage(itemTypesSelImage, textX + 1, contentTop + (i - firstVisible) * rowHeight + getRowHeight() / 2 + 1, 6);
                }
                if (item.isUnit()) {
                    // Check whether the cargo holds an item the unit still needs
                    boolean hasReserve = false;
                    final Item[] items = GameState.getPlayer().getCargo();
                    final int[] ids = item.unit.getUnitSlots();
                    final int[] counts = item.unit.counts;
                    if (items != null) {
                        for (int n = 0; n < ids.length && !hasReserve; n++) {
                            if (counts[n] > 0) {
                                for (int j = 0; j < items.length; j++) {
                                    if (items[j].getId() == ids[n]) {
                                        hasReserve = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // A unit whose current count is above 1 is prefixed with its default count, as
                    // in "2x".
                    MenuRenderer.drawTrimmedText((item.unit.getCurrentCount() > 1 ? item.unit.getDefaultCount() + "x " : "") + GameData.getItemName(item.getItemId()), textX + FaceSprites.cellWidth + 6, contentTop + (i - firstVisible) * rowHeight + 1, width - textX - FaceSprites.cellWidth - 20 - 9 - scrollBarWidth + 2, itemIndex == i ? 2 : 0);
                    // Blink the percentage when the cargo can help
                    if (!hasReserve || hasReserve && MenuRenderer.isBlinkTick()) {
                        // The fill ratio is scaled and truncated. Example: 0.456 shows as 45%.
                        TextRenderer.drawAligned((int) (item.unit.getFillRatio() * 100.0F) + "%", left + width - 6 - scrollBarWidth, contentTop + (i - firstVisible) * rowHeight + 1, itemIndex == i ? 2 : 1, 18);
                    }
                    // A unit with a target shows string 133 followed by its label on the second
                    // line.
                    if (item.unit.getTargetId() >= 0) {
                        TextRenderer.drawLabel(Globals.strings.get(133) + " " + item.unit.getLabel(), textX + FaceSprites.cellWidth + 6, contentTop + (i - firstVisible) * rowHeight + 1 + 9, itemIndex == i ? 2 : 1);
                    }
                } else {
                    // Loot rows show an amount prefix above 1 and, on the second line, string 133
                    // with the station name.
                    TextRenderer.drawLabel((item.loot.amount > 1 ? item.loot.amount + "x " : "") + GameData.getItemName(item.getItemId()), textX + FaceSprites.cellWidth + 6, contentTop + (i - firstVisible) * rowHeight + 1, itemIndex == i ? 2 : 0);
                    TextRenderer.drawLabel(Globals.strings.get(133) + " " + item.loot.stationName, textX + FaceSprites.cellWidth + 6, contentTop + (i - firstVisible) * rowHeight + 1 + 9, itemIndex == i ? 2 : 1);
                }
            }
        }
    }

    /**
     * Get row height
     * 
     * @return the int
     */
    public final int getRowHeight() {
        // The fixed 20 pixels are also used to center icons in paintItem.
        return 20;
    }

    /**
     * Gets the header height.
     * 
     * @return the header height
     */
    public final int getHeaderHeight() {
        // The header is one text line plus 4 pixels; paint swaps it for 1 on the detail tabs.
        return TextRenderer.getLineHeight() + 4;
    }
}
