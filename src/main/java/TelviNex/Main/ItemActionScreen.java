/*
 * Runs a screen where the player browses the hero's item list in a 3D strip view and acts on one
 * entry through a 2D panel. The constructor and reset load the list from GameState's hero.
 * handleKey drives a small state machine: state 0 is the list, 1 a paged detail text that leads to
 * the action menu, 2 that menu, and 3 a result text that leads back to the list. showItemDetail
 * builds the text for states 1 and 3, and the menu's confirm path changes GameState according to
 * the item's slot and raises refreshNeeded. paint reads the same fields to draw the active view,
 * and the item preview, galaxy map and message box take over through their own flags.
 */
package TelviNex.Main;

import TelviNex.GameData;
import TelviNex.Renderable;
import TelviNex.ImageUtils;
import TelviNex.Camera;
import TelviNex.Globals;
import TelviNex.Loader2;
import TelviNex.MessageBox;
import TelviNex.MedalRegistry;
import TelviNex.ItemFactory;
import TelviNex.GameState;
import TelviNex.ItemData;
import TelviNex.Vector3;
import TelviNex.Entry;
import TelviNex.Loot;
import TelviNex.Item;
import TelviNex.SmoothValue;
import TelviNex.FaceSprites;
import TelviNex.TextRenderer;
import TelviNex.MenuRenderer;
import TelviNex.MathUtil;

import javax.microedition.lcdui.Image;

/**
 * Item list screen: a 3D strip view behind a 2D panel. Picking an item shows its
 * text and a menu whose actions may update {@link GameState}.
 */
public final class ItemActionScreen {

    /**
     * Galaxy map shared with GameplayScreen through Globals.screens[1]; it is created there on
     * first use and reused afterwards.
     */
    private GalaxyMapScreen galaxyMap;
    /**
     * Shows yes/no confirmations and plain notices over the panel. reset replaces it with a new
     * instance, so any text it held before a reset is dropped.
     */
    private MessageBox messageBox;
    /**
     * Created on the first row-3 preview of a slot 2 or 3 item, together with itemTypesImage, and
     * reused for later previews.
     */
    private ItemInfoPanel itemPreview;
    /**
     * The renderer's camera as it was at the latest reset call; the back key 8192 on the list
     * restores it before the screen closes.
     */
    private Camera previousCamera;
    private Image panelImage;
    /**
     * Loaded once, at the same moment itemPreview is created, and passed to every setEntry call on
     * the preview.
     */
    private Image itemTypesImage;

    /**
     * 0 = item list, 1 = detail text being paged, 2 = action menu, 3 = result text; handleKey and
     * paint both branch on this value.
     */
    private int state;
    /**
     * Set by a slot-4 purchase so that closing the result text opens the galaxy map at the
     * bought region.
     */
    private boolean galaxyMapPending;

    /**
     * True while the yes/no box from menu row 0 is open; the next key 256 either applies the
     * action or just closes the box.
     */
    private boolean itemDescribed;
    /**
     * True while a notice without a yes/no choice is shown; it catches every key before the state
     * switch, so key 256 closes it and keys 4 and 32 scroll it.
     */
    private boolean messagePending;
    /**
     * True while itemPreview covers the whole screen; in state 2 only key 8192 clears it, and
     * paint draws nothing else meanwhile.
     */
    private boolean previewShown;
    /**
     * Index into items, itemIcons and the viewport's units at the same time; it wraps at both ends
     * of the list in state 0.
     */
    private int selectedIndex;
    /**
     * The hero's list as returned by getPeople; reset reloads it, so it changes after the
     * constructor removes an entry and after an accepted slot 0 or 5 entry.
     */
    private ItemData[] items;
    /**
     * Top of the menu area, recomputed by paint on every frame from the state and the selected
     * item's slot.
     */
    private int menuY;
    /**
     * Left margin of the menu rows; it is also subtracted, with textX, from the screen width to
     * get the wrap width for every text split.
     */
    private int menuX;
    /**
     * Top of the first text line, just below the title strip.
     */
    private int textY;
    /**
     * Placed 10 pixels right of the face panel so the text does not overlap the portrait drawn at
     * x 7.
     */
    private int textX;
    /**
     * Text shown in states 1 and 3, four lines per page starting at scrollOffset.
     */
    private String[] textLines;
    /**
     * First visible line of textLines; it starts at 0 and moves only in steps of 4, so it is
     * always a multiple of 4.
     */
    private int scrollOffset;
    /**
     * Highlighted row in the action menu, kept from 0 to maxCursor - 1; it is set back to 0 each
     * time the menu opens.
     */
    private int cursorRow;
    /**
     * True while the galaxy map owns both keys and painting; handleKey clears it when the map's
     * own handler returns false.
     */
    private boolean popupOpen;
    /**
     * Raised by any action that changes the player's state; reset clears it, and so does
     * setRefreshNeeded.
     */
    private boolean refreshNeeded;
    /**
     * Face images built from each item's face data, indexed the same way as items.
     */
    private Image[][] itemIcons;
    /**
     * 3D strip view built as GameScreen 4; the code reads getUnits()[selectedIndex], so unit i is
     * taken as the node for item i.
     */
    private GameScreen viewport;
    /**
     * Smoothed camera x; it glides from the camera's current x to the selected node's x.
     */
    private SmoothValue scrollX;
    /**
     * Smoothed target that paint passes as the camera's third coordinate; it aims at the node's y
     * minus 1000, while the camera's second coordinate stays fixed at 500.
     */
    private SmoothValue scrollY;
    /**
     * Reused on every frame as the output vector for getPosition and as the vector project turns
     * into screen coordinates.
     */
    private Vector3 labelPosition = new Vector3();
    /**
     * One flag for each of the 20 slot-1 finding texts 455 to 474; a set flag keeps that text from
     * being drawn again until reset makes a new array.
     */
    private boolean[] usedRandomSlots;

    /**
     * Loads the hero's items, removes the first usable slot-6 or kind-12 entry from the
     * hero's list, opens the 3D view and points the camera at the first slot.
     */
    public ItemActionScreen() {
        // Loads items first so the scan below sees the hero's current list.
        reset();
        // -1 means no matching entry was found, and the list is then left as it is.
        int healIndex = -1;

        // Stops at the first entry that matches and is done, so at most one entry is removed per
        // construction.
        for (int i = 0; i < items.length; i++) {
            ItemData entry = items[i];
            // Matches slot 6, or slot 0 with an entry of kind 12; getEntry is checked for null
            // only on the slot 0 side.
            if (entry.getSlot() == 6 || (entry.getSlot() == 0 && entry.getEntry() != null && entry.getEntry().getKind() == 12)) {
                if (entry.isDone()) {
                    healIndex = i;
                    break;
                }
            }
        }

        // Builds a list one shorter that skips healIndex. Example: length 5, healIndex 2 copies
        // items 0 and 1 to pruned 0 and 1, then items 3 and 4 to pruned 2 and 3.
        if (healIndex >= 0) {
            ItemData[] pruned = new ItemData[items.length - 1];

            if (healIndex == 0) {
                System.arraycopy(items, 1, pruned, 0, pruned.length);
            } else {
                System.arraycopy(items, 0, pruned, 0, healIndex);
                System.arraycopy(items, healIndex + 1, pruned, healIndex, pruned.length - healIndex);
            }

            // The shorter list is stored on the hero, and the second reset reloads items and
            // itemIcons from it so both stay aligned with the new indices.
            GameState.getHero().setPeople(pruned);
            reset();
        }

        // On the first construction viewport is still null here, which is also why the reset above
        // skipped prepareScene.
        if (viewport == null) {
            viewport = new GameScreen(4);
        }

        // enter is called again and again until the view reports it is running, so setting up the
        // scene may take several calls.
        while (!viewport.isRunning()) {
            viewport.enter();
        }

        // Starts both glides at the camera's present position, aimed at unit 0 to match
        // selectedIndex 0; this needs at least one unit in the view.
        scrollX = new SmoothValue(Globals.renderer.getCamera().getX(), viewport.world.getUnits()[0].node.getX());
        scrollY = new SmoothValue(Globals.renderer.getCamera().getY(), viewport.world.getUnits()[0].node.getY() - 1000);
    }

    /**
     * Reloads the hero's items and their images and resets layout and screen state.
     */
    public final void reset() {
        // getPeople may return null; in that case itemIcons keeps its previous array and the icon
        // loop below does nothing.
        items = GameState.getHero().getPeople();
        if (items != null) {
            itemIcons = new Image[items.length][];
        }

        // The null test is part of the loop guard, so a null list runs the loop zero times instead
        // of failing on items.length.
        for (int i = 0; items != null && i < items.length; i++) {
            itemIcons[i] = FaceSprites.loadFaceImages(items[i].getFaceData());
        }

        // Fixed panel layout: menu rows start 9 pixels from the left and text 21 pixels from the
        // top.
        menuX = 9;
        textY = 21;
        textX = FaceSprites.panelWidth + 10;
        messageBox = new MessageBox();
        refreshNeeded = false;

        // Rebuilds the 3D scene for the current list; during the first constructor call the
        // viewport does not exist yet and this step is skipped.
        if (viewport != null) {
            viewport.prepareScene();
        }
        // A slot-4 purchase that has not yet opened the map is dropped by any reset.
        galaxyMapPending = false;
        // A fresh array, so every slot-1 finding text can be picked again after a reset.
        usedRandomSlots = new boolean[20];

        for (int i = 0; i < usedRandomSlots.length; i++) {
            usedRandomSlots[i] = false;
        }

        // Captured on every reset, including the one after an accepted slot 0 or 5 entry, so the
        // camera restored on exit is the one current at that time.
        previousCamera = Globals.renderer.getCamera();
    }

    /**
     * Releases images and the 3D viewport.
     */
    public final void dispose() {
        // Drops the icon arrays; paint outside state 0 reads itemIcons, so it must not run after
        // dispose.
        itemIcons = null;
        // The viewport releases its own resources, and the field is then cleared so nothing keeps
        // a released view.
        if (viewport != null) {
            viewport.release();
        }
        viewport = null;
    }

    /**
     * Handles a key press.
     *
     * @return false when the screen should be closed
     */
    public final boolean handleKey(int key) {
        // While the galaxy map is open it takes every key. When its handler returns false the
        // panel closes and the strip scene is prepared again before the list is drawn.
        if (popupOpen) {
            // Either result returns true; closing the map never closes this screen.
            if (galaxyMap.handleKey(key)) {
                return true;
            } else {
                popupOpen = false;
                viewport.prepareScene();
                return true;
            }
        }

        // A pending notice is checked before the state switch, so it captures keys in every state,
        // including in the action menu.
        if (messagePending) {
            // Key 256 closes the notice; it is neither 4 nor 32, so the scroll checks below do
            // nothing on the same press.
            if (key == 256) {
                messagePending = false;
            }

            if (key == 4) {
                messageBox.scrollUp();
            } else if (key == 32) {
                messageBox.scrollDown();
            }
            return true;
        }

        // Each case reads the key for one state; any path that does not return early ends with
        // true, so this screen stays open.
        switch (state) {
            case 0: {
                boolean moved = false;

                // Keys 2 and 32 step back and keys 64 and 4 step forward, both wrapping. Example:
                // 3 items at index 0, key 2 gives -1, which wraps to 2.
                if (key == 2 || key == 32) {
                    selectedIndex--;
                    if (selectedIndex < 0) {
                        selectedIndex = items.length - 1;
                    }
                    moved = true;
                }

                if (key == 64 || key == 4) {
                    selectedIndex++;
                    if (selectedIndex >= items.length) {
                        selectedIndex = 0;
                    }
                    moved = true;
                }

                // Each glide restarts from where the camera is now, so a fast second press
                // continues smoothly instead of jumping back to the old start.
                if (moved) {
                    Renderable node = viewport.world.getUnits()[selectedIndex].node;
                    scrollX.reset(Globals.renderer.getCamera().getX(), node.getX());
                    scrollY.reset(Globals.renderer.getCamera().getY(), node.getY() - 1000);
                }

                // Back from the list restores the saved camera and returns false so the caller
                // closes the screen.
                if (key == 8192) {
                    Globals.renderer.setCamera(previousCamera);
                    return false;
                }

                // Both confirm keys build the detail text, which sets state 1 or 3.
                if (key == 16384 || key == 256) {
                    showItemDetail();
                }
                break;
            }
            // States 1 and 3 share paging: back moves up a page, confirm moves down a page or
            // finishes the text.
            case 1:
            case 3: {
                if (key == 8192) {
                    // Because offsets are multiples of 4, this test holds whenever the text is
                    // scrolled at all; on the first page, back leaves state 1 for the list but
                    // does nothing in state 3.
                    if (scrollOffset >= 3) {
                        scrollOffset -= 4;
                    } else if (state == 1) {
                        state = 0;
                        scrollOffset = 0;
                    }
                }

                if (key == 16384 || key == 256) {
                    boolean finished = false;
                    // Example with 10 lines in state 1 on a slot other than 1: offset 0 goes to 4
                    // (not yet at least 6), then to 8, which is at least 6, so the menu opens. A
                    // text of 4 lines or fewer finishes on the first press.
                    if (scrollOffset < textLines.length - 4) {
                        scrollOffset += 4;
                        // A slot-1 text and a state-3 text do not finish on the page turn that
                        // reaches the last page; they need one more confirm press from there.
                        if ((items[selectedIndex].getSlot() != 1 && state == 1 && scrollOffset >= textLines.length - 4)
                                || (state == 3 && scrollOffset >= textLines.length)) {
                            finished = true;
                        }
                    } else {
                        finished = true;
                    }

                    if (finished) {
                        cursorRow = 0;
                        ItemData selected = items[selectedIndex];

                        // Slot-1 items have no action menu; finishing their text always returns to
                        // the list.
                        if (selected.getSlot() == 1) {
                            state = 0;
                        } else {
                            // Finishing state 1 opens the action menu, and finishing the state-3
                            // result text returns to the list.
                            state = (state == 1) ? 2 : 0;
                            // Only after a slot-4 purchase: once its result text closes, the
                            // galaxy map opens at the bought region.
                            if (state == 0 && galaxyMapPending) {
                                // The map is shared through the GameplayScreen in
                                // Globals.screens[1]; it is created there with the bought region
                                // when absent, or re-entered when it exists.
                                galaxyMap = ((GameplayScreen) Globals.screens[1]).galaxyMap;
                                if (galaxyMap == null) {
                                    ((GameplayScreen) Globals.screens[1]).galaxyMap = new GalaxyMapScreen(
                                            false, null, true, selected.getRegion());
                                    galaxyMap = ((GameplayScreen) Globals.screens[1]).galaxyMap;
                                } else {
                                    galaxyMap.enter(false, null, true, selected.getRegion());
                                }
                                // From here the map receives every key and paints in place of this
                                // screen until its handler returns false.
                                popupOpen = true;
                                galaxyMapPending = false;
                            }
                        }
                    }
                }
                break;
            }
            case 2: {
                // Row count of the menu: 5 for rare entries (adds rows 3 and 4), 4 for slots 2 and
                // 3 (adds the preview row), otherwise 3. It is rebuilt on every key press.
                int maxCursor;
                if (items[selectedIndex].getEntry() != null && items[selectedIndex].getEntry().isRare()) {
                    maxCursor = 5;
                } else if (items[selectedIndex].getSlot() == 2 || items[selectedIndex].getSlot() == 3) {
                    maxCursor = 4;
                } else {
                    maxCursor = 3;
                }

                // While the preview is open, every key is swallowed and only 8192 closes it.
                if (previewShown) {
                    if (key == 8192) {
                        previewShown = false;
                    }
                    return true;
                }

                // The open yes/no box receives the keys: 4 and 32 scroll it and 256 closes it with
                // the chosen answer.
                if (itemDescribed) {
                    if (key == 4) {
                        messageBox.scrollUp();
                    }

                    if (key == 32) {
                        messageBox.scrollDown();
                    }

                    if (key == 256) {
                        // Only a yes applies the action; on no, only itemDescribed is cleared
                        // below and the menu stays open.
                        if (messageBox.isYes()) {
                            // Default result text, one of 484 to 486; some slots below replace or
                            // extend it.
                            String msg = Globals.texts.getText(484 + Globals.random.nextInt(3));
                            ItemData selected = items[selectedIndex];
                            switch (selected.getSlot()) {
                                case 0:
                                case 5: {
                                    // Accepting a slot 0 or 5 entry replaces the current secondary
                                    // task. For task kinds 0, 3 and 5, one equipped item with id
                                    // 116 is taken from the player; for kind 11, lastTarget
                                    // goes back to 0.
                                    if (GameState.getSecondaryTask() != null
                                            && !GameState.getSecondaryTask().isFailed()) {
                                        if (GameState.getSecondaryTask().getKind() == 0
                                                || GameState.getSecondaryTask().getKind() == 3
                                                || GameState.getSecondaryTask().getKind() == 5) {
                                            Item[] inv = GameState.getPlayer().getItems();
                                            if (inv != null) {
                                                for (int i = 0; i < inv.length; i++) {
                                                    if (inv[i].isEquipped() && inv[i].getId() == 116) {
                                                        GameState.getPlayer().removeItem(inv[i]);
                                                        refreshNeeded = true;
                                                        break;
                                                    }
                                                }
                                            }
                                        } else if (GameState.getSecondaryTask().getKind() == 11) {
                                            GameState.setLastTarget(0);
                                        }

                                        if (GameState.getSecondaryTask().getAgent() != null && !GameState.getSecondaryTask().getAgent().isSpent()) {
                                            GameState.getSecondaryTask().getAgent().setSpent(false);
                                        }

                                        // The task is set to idle first and replaced by the new
                                        // entry below.
                                        GameState.setSecondaryTask(Loot.EMPTY);
                                    }

                                    if (selected.getEntry().getKind() == 0) {
                                        // Kind 0 gives an equipped copy of template 116 with the
                                        // entry's amount. Kind 11 sets lastTarget to the
                                        // entry's amount instead.
                                        Item rewardItem = GameData.getItemTemplates()[116]
                                                .withCount(selected.getEntry().getAmount());
                                        rewardItem.setEquipped(true);
                                        GameState.getPlayer().addItem(rewardItem);
                                    } else if (selected.getEntry().getKind() == 11) {
                                        GameState.setLastTarget(selected.getEntry().getAmount());
                                    }

                                    if (selected.getEntry().getKind() == 12) {
                                        msg = Globals.texts.getText(490);
                                    } else {
                                        msg += " " + Globals.texts
                                                .getText(487 + Globals.random.nextInt(3));
                                    }

                                    // Rare entries add to healPoints unless row 4 was viewed, and
                                    // to trapCount unless row 3 was used, so each counter depends
                                    // on the matching row not having been opened.
                                    if (selected.getEntry().isRare()) {
                                        if (!selected.healRecorded) {
                                            GameState.healPoints++;
                                        }
                                        if (!selected.markPreview) {
                                            GameState.trapCount++;
                                        }
                                    }

                                    // The accepted entry becomes the secondary task, and the item
                                    // is stored on it as its agent.
                                    GameState.setSecondaryTask(selected.getEntry());
                                    GameState.getSecondaryTask().setAgent(selected);
                                    // reset reloads the list and clears refreshNeeded, which is
                                    // why the flag is set again on the next line.
                                    reset();
                                    refreshNeeded = true;
                                    break;
                                }
                                case 2: {
                                    // The price is taken from experience; the earlier row-0 check
                                    // only allows the box to open when experience covers it.
                                    GameState.addExperience(-selected.getPrice());
                                    GameState.getPlayer()
                                            .addItem(GameData.getItemTemplates()[selected.getTemplateId()]
                                                    .withCount(selected.getCount()));
                                    // Template ids 132 to 153 each map to one of 22 achievement
                                    // flags. Example: template 140 sets flag 8.
                                    if (selected.getTemplateId() >= 132 && selected.getTemplateId() < 154) {
                                        GameState.achievementFlags[selected.getTemplateId() - 132] = true;
                                    }
                                    refreshNeeded = true;
                                    break;
                                }
                                case 3: {
                                    GameState.addExperience(-selected.getPrice());
                                    // Only the first NPC whose unit index matches the item's hero
                                    // id is marked finished.
                                    for (int i = 0; i < GameState.getNpcs().length; i++) {
                                        if (GameState.getNpcs()[i].getUnitIndex() == selected.getHeroId()) {
                                            GameState.getNpcs()[i].markFinished();
                                            break;
                                        }
                                    }
                                    refreshNeeded = true;
                                    break;
                                }
                                case 4: {
                                    // Pays for the region and unlocks it; galaxyMapPending makes
                                    // the map open at that region once the result text is paged
                                    // past.
                                    GameState.addExperience(-selected.getPrice());
                                    GameState.unlockLocation(selected.getRegion(), true);
                                    refreshNeeded = true;
                                    galaxyMapPending = true;
                                    break;
                                }
                                case 6: {
                                    // Raises wingmenHired by 1 + getWingmanCount, the same number the
                                    // row-0 confirm text shows.
                                    GameState.wingmenHired = GameState.wingmenHired + 1 + selected.getWingmanCount();
                                    // The name list grows with the wingman count: 0 gives only the
                                    // item's name, 1 adds firstWingman, and any other count adds
                                    // secondWingman as well.
                                    GameState.setWingmen(selected.getWingmanCount() == 0 ? new String[] {selected.name} : selected.getWingmanCount() == 1 ? new String[] {selected.name, selected.firstWingman} : new String[] {selected.name, selected.firstWingman, selected.secondWingman});
                                    GameState.wingmenRace = selected.getRace();
                                    GameState.wingmenTimeLeft = 600000;
                                    GameState.wingmenFace = selected.getFaceData();
                                    // With MedalRegistry active, the buy cost is added to
                                    // experience instead of subtracted, matching text 501 rather
                                    // than 500 in the row-0 confirm text.
                                    if (MedalRegistry.isAce()) {
                                        GameState.addExperience(selected.getBuyCost());
                                    } else {
                                        GameState.addExperience(-selected.getBuyCost());
                                    }
                                    break;
                                }
                                case 7: {
                                    // The item's race picks which world axis is pushed before the
                                    // buy cost is paid.
                                    GameState.getWorld().pushAxis(selected.getRace());
                                    GameState.addExperience(-selected.getBuyCost());
                                    break;
                                }
                                default:
                                    break;
                            }

                            // Marks the item as done whatever its slot, so showItemDetail later
                            // shows a done text instead of the offer.
                            selected.setDone(true);
                            // The result text is paged in state 3 from the top, and finishing it
                            // returns to the list.
                            textLines = TextRenderer.splitLines(msg, Globals.screenWidth - textX - menuX);
                            state = 3;
                            scrollOffset = 0;
                        }
                        // Cleared on both yes and no, so the next key reaches the menu again
                        // unless state changed to 3.
                        itemDescribed = false;
                        return true;
                    }
                    return true;
                }

                // Up and down wrap within the row count. Example: maxCursor 4 and row 0, key 2
                // gives -1, which wraps to row 3.
                if (key == 2) {
                    cursorRow--;
                    if (cursorRow < 0) {
                        cursorRow = maxCursor - 1;
                    }
                }

                if (key == 64) {
                    cursorRow++;
                    if (cursorRow >= maxCursor) {
                        cursorRow = 0;
                    }
                }

                // Confirm acts on the highlighted row; rows 3 and 4 can only be reached when
                // maxCursor allows them.
                if (key == 16384 || key == 256) {
                    boolean insufficient = false;
                    switch (cursorRow) {
                        // The labelled block lets a short-of-room case show its notice and skip
                        // the yes/no box.
                        case 0: {
                            msgBlock: {
                                ItemData item = items[selectedIndex];
                                int slot = item.getSlot();
                                // Stays empty for slots not listed below, so the box then opens
                                // with empty text.
                                String finalMsg = "";
                                switch (slot) {
                                    case 0:
                                    case 5: {
                                        // For kind 0, the hold must have room for the entry's
                                        // amount of crates. For kind 11, the player's money must
                                        // reach the amount. #Q in texts 162 and 163 is replaced by
                                        // that amount.
                                        if (item.getEntry().getKind() == 0) {
                                            int crates = item.getEntry().getAmount();
                                            if (!GameState.getPlayer().canAdd(crates)) {
                                                String tmpl = Globals.texts.getText(162);
                                                tmpl = GameState.replaceSubstring(tmpl, crates + "", "#Q");
                                                finalMsg = tmpl;
                                                insufficient = true;
                                            }
                                        } else if (item.getEntry().getKind() == 11) {
                                            int needMoney = item.getEntry().getAmount();
                                            // The entry's amount is compared with
                                            // getPassengerPlaces; when it is larger, text 163 is
                                            // shown as a notice.
                                            if (needMoney > GameState.getPlayer().getPassengerPlaces()) {
                                                String tmpl = Globals.texts.getText(163);
                                                tmpl = GameState.replaceSubstring(tmpl, needMoney + "", "#Q");
                                                finalMsg = tmpl;
                                                insufficient = true;
                                            }
                                        }

                                        // Enough room or places: text 499 with the entry's value
                                        // and kind name if the item is spent, otherwise text 498.
                                        if (!insufficient) {
                                            if (item.isSpent()) {
                                                String tmpl = Globals.texts.getText(499);
                                                tmpl = GameState.replaceSubstring(tmpl,
                                                        MenuRenderer.formatThousands(item.getEntry().getValue()), "#C");
                                                tmpl = GameState.replaceSubstring(tmpl,
                                                        Globals.texts.getText(179 + item.getEntry().getKind()), "#M");
                                                finalMsg = tmpl;
                                            } else {
                                                finalMsg = Globals.texts.getText(498);
                                            }
                                        }
                                        break;
                                    }
                                    case 2:
                                    case 3:
                                    case 4: {
                                        // The notice shows the shortfall. Example: price 1500 with
                                        // experience 1000 puts 500, formatted with thousands
                                        // separators, into #C.
                                        if (GameState.getExperience() < item.getPrice()) {
                                            String msg = Globals.texts.getText(83);
                                            msg = GameState.replaceSubstring(msg,
                                                    MenuRenderer.formatThousands(item.getPrice() - GameState.getExperience()),
                                                    "#C");
                                            messageBox.show(msg, false);
                                            messagePending = true;
                                            // Returning here skips the isSpent state change at the
                                            // end of the row handling.
                                            return true;
                                        } else if (slot == 3) {
                                            String msg = Globals.texts.getText(503);
                                            // The product name is text 569 plus the id of the
                                            // template at the item's hero id.
                                            msg = GameState.replaceSubstring(msg,
                                                    Globals.texts.getText(569 + GameData.getItemTemplates()[item.getHeroId()].getId()),
                                                    "#P");
                                            msg = GameState.replaceSubstring(msg,
                                                    MenuRenderer.formatThousands(item.getPrice()), "#C");
                                            finalMsg = msg;
                                        } else if (slot == 4) {
                                            String msg = Globals.texts.getText(504);
                                            // A Loader2 instance is created before the static
                                            // loadArenas call; the item's region indexes the
                                            // result.
                                            new Loader2();
                                            msg = GameState.replaceSubstring(msg,
                                                    Loader2.loadArenas()[item.getRegion()].getName(), "#S");
                                            msg = GameState.replaceSubstring(msg,
                                                    MenuRenderer.formatThousands(item.getPrice()), "#C");
                                            finalMsg = msg;
                                        } else if (slot == 2) {
                                            String msg = Globals.texts.getText(502);
                                            msg = GameState.replaceSubstring(msg, item.getCount() + "", "#Q");
                                            msg = GameState.replaceSubstring(msg,
                                                    Globals.texts.getText(569 + item.getTemplateId()), "#P");
                                            msg = GameState.replaceSubstring(msg,
                                                    MenuRenderer.formatThousands(item.getPrice()), "#C");
                                            finalMsg = msg;
                                        }
                                        break;
                                    }
                                    case 6: {
                                        if (GameState.getExperience() < item.getBuyCost()) {
                                            String msg = Globals.texts.getText(83);
                                            msg = GameState.replaceSubstring(msg,
                                                    MenuRenderer.formatThousands(item.getBuyCost() - GameState.getExperience()),
                                                    "#C");
                                            messageBox.show(msg, false);
                                            messagePending = true;
                                            return true;
                                        }

                                        // A new group can only be hired while no wingmen are set;
                                        // otherwise text 424 is shown as a notice.
                                        if (GameState.getWingmen() != null) {
                                            messageBox.show(Globals.texts.getText(424), false);
                                            messagePending = true;
                                            return true;
                                        }

                                        String msg = Globals.texts
                                                .getText(MedalRegistry.isAce() ? 501 : 500);
                                        // #Q receives 1 + wingman count, the same number the
                                        // confirm path adds to wingmenHired.
                                        msg = GameState.replaceSubstring(msg,
                                                (1 + item.getWingmanCount()) + "", "#Q");
                                        msg = GameState.replaceSubstring(msg,
                                                MenuRenderer.formatThousands(item.getBuyCost()), "#C");
                                        finalMsg = msg;
                                        break;
                                    }
                                    case 7: {
                                        if (GameState.getExperience() < item.getBuyCost()) {
                                            String msg = Globals.texts.getText(83);
                                            msg = GameState.replaceSubstring(msg,
                                                    MenuRenderer.formatThousands(item.getBuyCost() - GameState.getExperience()),
                                                    "#C");
                                            messageBox.show(msg, false);
                                            messagePending = true;
                                            return true;
                                        }

                                        String msg = Globals.texts.getText(515);
                                        msg = GameState.replaceSubstring(msg,
                                                MenuRenderer.formatThousands(item.getBuyCost()), "#C");
                                        finalMsg = msg;
                                        break;
                                    }
                                }

                                // A shortage is shown as a notice, not as a yes/no box, so nothing
                                // can be confirmed.
                                if (insufficient) {
                                    messageBox.show(finalMsg, false);
                                    messagePending = true;
                                    break msgBlock;
                                }

                                // true asks for a yes/no answer, and itemDescribed sends the next
                                // key 256 to the confirm branch above.
                                messageBox.show(finalMsg, true);
                                itemDescribed = true;
                            }
                            break;
                        }
                        case 1: {
                            // Picks one of the four texts 479 to 482, shows it as a result, and
                            // counts a penalty point.
                            String msg = Globals.texts.getText(479 + Globals.random.nextInt(4));
                            textLines = TextRenderer.splitLines(msg, Globals.screenWidth - textX - menuX);
                            state = 3;
                            scrollOffset = 0;
                            GameState.penaltyPoints++;
                            break;
                        }
                        case 2: {
                            // Shows the description again in state 1; finishing it leads back into
                            // this menu, and a reward point is counted each time.
                            state = 1;
                            textLines = TextRenderer.splitLines(items[selectedIndex].getDescription(),
                                    Globals.screenWidth - textX - menuX);
                            scrollOffset = 0;
                            GameState.rewardPoints++;
                            break;
                        }
                        case 3: {
                            // Slots 2 and 3 preview an item template; other slots use this row to
                            // find the entry on the map.
                            if (items[selectedIndex].getSlot() == 2 || items[selectedIndex].getSlot() == 3) {
                                if (itemPreview == null) {
                                    itemPreview = new ItemInfoPanel();
                                    itemTypesImage = ImageUtils.loadImage("/data/interface/item_types.aei");
                                }

                                if (items[selectedIndex].getSlot() == 2) {
                                    // Slot 2 previews the template the item would give.
                                    itemPreview.setEntry(
                                            new Entry(GameData.getItemTemplates()[items[selectedIndex].getTemplateId()]),
                                            null, itemTypesImage, null, null, false);
                                } else {
                                    // Slot 3 previews the NPC whose id matches getHeroId(); if no
                                    // NPC matches, the preview opens without setEntry being
                                    // called.
                                    for (int i = 0; i < GameState.getNpcs().length; i++) {
                                        if (GameState.getNpcs()[i].getUnitIndex() == items[selectedIndex].getHeroId()) {
                                            itemPreview.setEntry(
                                                    new Entry(GameData.getItemTemplates()[GameState.getNpcs()[i].getUnitIndex()]),
                                                    null, itemTypesImage, null, null, false);
                                            break;
                                        }
                                    }
                                }
                                // Set even when no NPC matched, so the preview then shows whatever
                                // it held before.
                                previewShown = true;
                            } else {
                                // Shows text 441 when the entry belongs to the hero, otherwise opens the galaxy map.
                                items[selectedIndex].markPreview = true;

                                // markPreview, set just above, keeps a later accept of a rare
                                // entry from adding to trapCount.
                                if (items[selectedIndex].getEntry().getHeroId() == GameState.getHero().getIndex()) {
                                    String msg = Globals.texts.getText(441);
                                    textLines = TextRenderer.splitLines(msg, Globals.screenWidth - textX - menuX);
                                    state = 1;
                                    scrollOffset = 0;
                                } else {
                                    // Opens the shared map focused on the entry, the same way as
                                    // after a slot-4 purchase but with a different mode.
                                    galaxyMap = ((GameplayScreen) Globals.screens[1]).galaxyMap;
                                    if (galaxyMap == null) {
                                        ((GameplayScreen) Globals.screens[1]).galaxyMap = new GalaxyMapScreen(
                                                true, items[selectedIndex].getEntry(), false, -1);
                                        galaxyMap = ((GameplayScreen) Globals.screens[1]).galaxyMap;
                                    } else {
                                        galaxyMap.enter(true, items[selectedIndex].getEntry(), false, -1);
                                    }
                                    popupOpen = true;
                                }
                            }
                            break;
                        }
                        case 4: {
                            // Marks row 4 as viewed; this stops the healPoints increase when the
                            // entry is accepted.
                            items[selectedIndex].healRecorded = true;
                            // Maps the grade to a text offset. Example: grade 7 gives 7 / 10 * 5 =
                            // 3.5, truncated to 3, so text 446; grade 10 gives 5, so text 448.
                            int textSlot = (int) ((items[selectedIndex].getEntry().getGrade() / 10.0F) * 5);
                            String msg = Globals.texts.getText(443 + textSlot);
                            textLines = TextRenderer.splitLines(msg, Globals.screenWidth - textX - menuX);
                            state = 1;
                            scrollOffset = 0;
                            break;
                        }
                    }

                    // After any row handled here, a spent item is set to state 1; the notice paths
                    // above return before this point.
                    if (items[selectedIndex].isSpent()) {
                        items[selectedIndex].setState(1);
                    }
                }
                break;
            }
        }
        return true;
    }

    /**
     * Draws one frame: keys go to the viewport or the galaxy map, and delta advances the camera
     * glides and the map's pan.
     */
    public final void paint(int keys, int delta) {
        // The preview and the galaxy map each replace the whole screen while open.
        if (previewShown) {
            itemPreview.paint();
            MenuRenderer.drawSoftKeys("", Globals.texts.getText(65));
            return;
        }

        if (popupOpen) {
            // While the map is open it both draws and pans itself, and nothing of this screen is
            // drawn.
            galaxyMap.pan(keys, delta);
            return;
        }

        MenuRenderer.drawMenuBackground();
        // The 3D view is clipped below the 15-pixel title strip and above the bottom bar; the clip
        // is reset to the full screen once the view is drawn.
        Globals.graphics.setClip(1, 15, Globals.screenWidth - 1, Globals.screenHeight - 16);
        scrollX.step(delta);
        scrollY.step(delta);
        int camX = scrollX.getValue();
        int camY = scrollY.getValue();
        // The second coordinate is fixed at 500, so only the horizontal glides move the camera.
        Globals.renderer.getCamera().setPosition(camX, 500, camY);

        if (viewport != null) {
            viewport.update(keys);
        }

        Globals.graphics.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
        MenuRenderer.drawTitledFrame(Globals.texts.getText(218), false);

        if (state == 0) {
            // The menu area is one line taller than the item count, above a 16-pixel bottom bar.
            // Example: height 320, line height 14, 3 items gives 320 - 16 - 56 + 2 = 250.
            menuY = Globals.screenHeight - 16 - (items.length + 1) * TextRenderer.getLineHeight() + 2;
        } else if (state == 2) {
            // Each height is one line more than that menu's row count: 4 rows for slots 2 and 3, 5
            // for rare entries, 3 otherwise.
            if (items[selectedIndex].getSlot() == 2 || items[selectedIndex].getSlot() == 3) {
                menuY = Globals.screenHeight - 16 - 5 * TextRenderer.getLineHeight() + 2;
            } else if (items[selectedIndex].getEntry() != null && items[selectedIndex].getEntry().isRare()) {
                menuY = Globals.screenHeight - 16 - 6 * TextRenderer.getLineHeight() + 2;
            } else {
                menuY = Globals.screenHeight - 16 - 4 * TextRenderer.getLineHeight() + 2;
            }
        } else {
            // States 1 and 3 have no menu, so the area is pushed off the bottom of the screen.
            menuY = Globals.screenHeight;
        }

        if (state == 2) {
            MenuRenderer.drawButton(null, 3, menuY, Globals.screenWidth - 7,
                    Globals.screenHeight - menuY - 16 - 3);
        }

        if (state != 0) {
            MenuRenderer.drawButton(null, 3, 15, Globals.screenWidth - 7, FaceSprites.panelHeight + 7);
            // The selected item's face is drawn inside the panel frame, to the left of the text
            // column.
            FaceSprites.drawFace(itemIcons[selectedIndex], 7, 19, 0);
        }

        if (state == 0) {
            MenuRenderer.drawSoftKeys(Globals.texts.getText(494), Globals.texts.getText(65));

            // The label sits over the selected node: its position is shifted 100 left and 500 up
            // in world units, then projected to screen coordinates in place.
            labelPosition = viewport.world.getUnits()[selectedIndex].node.getPosition(labelPosition);
            labelPosition.x -= 100;
            labelPosition.y += 500;
            Globals.renderer.getCamera().project(labelPosition);

            // The real name shows only for described items or story persons; others show a race
            // text, 229 plus race.
            String title = (items[selectedIndex].isDescribed() || items[selectedIndex].isStoryPerson())
                    ? items[selectedIndex].name
                    : Globals.texts.getText(229 + items[selectedIndex].getRace());

            TextRenderer.drawLabel(title, labelPosition.x, labelPosition.y, 2);

            // Described items get a second line: the entry's kind name if it has an entry, else a
            // text chosen by slot, else nothing.
            if (items[selectedIndex].isDescribed()) {
                String subtitle;
                if (items[selectedIndex].getEntry() != null) {
                    subtitle = Globals.texts.getText(179 + items[selectedIndex].getEntry().getKind());
                } else if (items[selectedIndex].getSlot() == 6) {
                    subtitle = Globals.texts.getText(146);
                } else if (items[selectedIndex].getSlot() == 2) {
                    subtitle = Globals.texts.getText(145);
                } else if (items[selectedIndex].getSlot() == 7) {
                    subtitle = Globals.texts.getText(514);
                } else {
                    subtitle = "";
                }
                TextRenderer.drawLabel(subtitle, labelPosition.x, labelPosition.y + TextRenderer.getLineHeight(), 1);
            }
        } else {
            int yPos = 0;
            // Draws up to four lines from scrollOffset, each one line height lower than the last.
            for (int i = scrollOffset; i < scrollOffset + 4 && i < textLines.length; i++) {
                String suffix = (i != textLines.length - 1 && i == scrollOffset + 4 - 1) ? ".." : "";
                TextRenderer.drawLabel(textLines[i] + (MenuRenderer.isBlinkTick() ? suffix : ""),
                        textX, textY + yPos++ * TextRenderer.getLineHeight(), 1);
            }

            if (state == 1 || state == 3) {
                // The right soft key shows text 74 while scrolled; on the first page it is text
                // 246 in state 1 and empty in state 3.
                MenuRenderer.drawSoftKeys(Globals.texts.getText(73),
                        scrollOffset > 0 ? Globals.texts.getText(74)
                                : (state == 1 ? Globals.texts.getText(246) : ""));
            } else {
                // The three rows every menu has; the highlighted row is drawn in style 2.
                TextRenderer.drawLabel(Globals.texts.getText(495), menuX, menuY + 3 + 0 * TextRenderer.getLineHeight(),
                        cursorRow == 0 ? 2 : 1);
                TextRenderer.drawLabel(Globals.texts.getText(496), menuX, menuY + 3 + 1 * TextRenderer.getLineHeight(),
                        cursorRow == 1 ? 2 : 1);
                TextRenderer.drawLabel(Globals.texts.getText(497), menuX, menuY + 3 + 2 * TextRenderer.getLineHeight(),
                        cursorRow == 2 ? 2 : 1);

                int slot = items[selectedIndex].getSlot();
                // Extra rows are drawn only for slots 2 and 3 (row 3) and for rare slot-0 entries
                // (rows 3 and 4).
                if (slot == 2 || slot == 3) {
                    TextRenderer.drawLabel(Globals.texts.getText(415), menuX, menuY + 3 + 3 * TextRenderer.getLineHeight(),
                            cursorRow == 3 ? 2 : 1);
                } else if (slot == 0 && items[selectedIndex].getEntry().isRare()) {
                    TextRenderer.drawLabel(Globals.texts.getText(440), menuX, menuY + 3 + 3 * TextRenderer.getLineHeight(),
                            cursorRow == 3 ? 2 : 1);
                    TextRenderer.drawLabel(Globals.texts.getText(442), menuX, menuY + 3 + 4 * TextRenderer.getLineHeight(),
                            cursorRow == 4 ? 2 : 1);
                }

                MenuRenderer.drawSoftKeys(Globals.texts.getText(253), "");
            }
        }

        // The message box is drawn last so it covers the panel and the menu.
        if (itemDescribed || messagePending) {
            messageBox.draw();
        }
    }

    /**
     * Builds the detail text of the selected item and switches to the text view.
     */
    private void showItemDetail() {
        String msg = null;
        ItemData selected = items[selectedIndex];

        // A spent item gets a generated reveal; the else branch below handles slot 3 and 4 sale
        // offers by building a purchase text.
        if (selected.isSpent()) {
            // Already revealed items other than slot 7 skip generation: done ones get a closing
            // text in state 3, others see their description again.
            if (selected.isDescribed() && selected.getSlot() != 7) {
                if (selected.isDone()) {
                    // Slot 5 uses text 491, slot 6 or a kind-12 entry uses 493, and anything else
                    // uses 492.
                    String replacer = selected.getSlot() == 5 ? Globals.texts.getText(491)
                            : (selected.getSlot() == 6 || (selected.getEntry() != null
                                    && selected.getEntry().getKind() == 12))
                                    ? Globals.texts.getText(493)
                                    : Globals.texts.getText(492);
                    textLines = TextRenderer.splitLines(replacer, Globals.screenWidth - textX - menuX);
                    scrollOffset = 0;
                    // A done item has nothing to act on, so the text goes straight to state 3 and
                    // then back to the list.
                    state = 3;
                    return;
                }
                // Reuses the stored text; state 1 is set after the branch, so the action menu
                // follows.
                textLines = TextRenderer.splitLines(selected.getDescription(), Globals.screenWidth - textX - menuX);
            } else {
                // First reveal: GameState.barTalks counts each one.
                GameState.incrementBarTalks();
                int slot = selected.getSlot();
                // Slots other than 1 and 7 get an opening phrase and an adjective phrase; slots 0
                // and 5 also get a gift phrase.
                boolean removeOnConfirm = (slot != 1 && slot != 7);
                boolean isConsumable = (slot == 0 || slot == 5);

                String obtain = removeOnConfirm ? Globals.texts.getText(390 + Globals.random.nextInt(6)) : "";
                String adjective = removeOnConfirm ? Globals.texts.getText(396 + Globals.random.nextInt(2)) : "";
                String gift = isConsumable ? Globals.texts.getText(398 + Globals.random.nextInt(6)) : "";

                String itemName = selected.getName();
                msg = "";

                // The item's name fills #N in the adjective phrase; for slots 1 and 7 the phrase
                // is empty, so this yields an empty string.
                String subject = GameState.replaceSubstring(adjective, itemName, "#N");
                // Used only by slot 5, which builds its source mission before its text.
                ItemFactory factory = new ItemFactory();

                switch (selected.getSlot()) {
                    case 0: {
                        // msg is still empty, so the text starts with the kind's template, 425
                        // plus the kind; kinds 3 and 5 add text 438.
                        String description = msg + Globals.texts.getText(425 + selected.getEntry().getKind());
                        if (selected.getEntry().getKind() == 5 || selected.getEntry().getKind() == 3) {
                            description += " " + Globals.texts.getText(438);
                        }
                        description = GameState.replaceSubstring(description,
                                Globals.texts.getText(448 + selected.getEntry().getItemId()), "#P");
                        description = GameState.replaceSubstring(description,
                                selected.getEntry().getAmount() + "", "#Q");
                        description = GameState.replaceSubstring(description, selected.getEntry().getExtra(), "#S");
                        description = GameState.replaceSubstring(description, selected.getEntry().getNote(), "#N");
                        // #C is filled after the random closing line is appended, so a #C in that
                        // line is filled too.
                        description += "\n" + Globals.texts.getText(404 + Globals.random.nextInt(3));
                        description = GameState.replaceSubstring(description,
                                MenuRenderer.formatThousands(selected.getEntry().getValue()), "#C");
                        msg = description;
                        break;
                    }
                    case 1: {
                        boolean assigned = false;
                        int randomIndex = 0;
                        // Draws random indices from 0 to 19 until one with a false flag comes up,
                        // then marks it; it ends only on such a draw.
                        do {
                            randomIndex = Globals.random.nextInt(20);
                            if (!usedRandomSlots[randomIndex]) {
                                usedRandomSlots[randomIndex] = true;
                                assigned = true;
                            }
                        } while (!assigned);

                        // For a race other than 0, index 16 is shown as text 4 instead, while flag
                        // 16 stays marked.
                        if (selected.getRace() != 0 && randomIndex == 16) {
                            randomIndex = 4;
                        }

                        String finding = Globals.texts.getText(455 + randomIndex);
                        finding = GameState.replaceSubstring(finding, GameData.getPlayerName(), "#S");
                        finding = GameState.replaceSubstring(finding, selected.getName(), "#N");
                        // #ORE is filled with one of the ten texts 723 to 732.
                        finding = GameState.replaceSubstring(finding,
                                Globals.texts.getText(723 + Globals.random.nextInt(10)), "#ORE");
                        msg = finding;
                        break;
                    }
                    case 2: {
                        String flavor = msg + Globals.texts.getText(407 + Globals.random.nextInt(4));
                        flavor += "\n" + Globals.texts.getText(412 + Globals.random.nextInt(2));
                        // The placeholders are filled after both lines are joined, so either line
                        // may use #Q, #P or #C.
                        flavor = GameState.replaceSubstring(flavor, selected.getCount() + "", "#Q");
                        flavor = GameState.replaceSubstring(flavor,
                                Globals.texts.getText(569 + selected.getTemplateId()), "#P");
                        flavor = GameState.replaceSubstring(flavor,
                                MenuRenderer.formatThousands(selected.getPrice()), "#C");
                        // For several units, text 414 adds a unit price into a new #C. Example:
                        // count 4 and price 1000 gives 250.
                        if (selected.getCount() > 1) {
                            flavor += " " + Globals.texts.getText(414);
                            flavor = GameState.replaceSubstring(flavor,
                                    MenuRenderer.formatThousands(selected.getPrice() / selected.getCount()), "#C");
                        }
                        msg = flavor;
                        break;
                    }
                    case 5: {
                        // The mission is built first, so the entry read below is the one it sets
                        // up.
                        selected.setSource(factory.createMission(selected));
                        String flavor = msg + Globals.texts.getText(416 + Globals.random.nextInt(2));
                        flavor = GameState.replaceSubstring(flavor, selected.getEntry().getAmount() + "", "#Q");
                        flavor = GameState.replaceSubstring(flavor,
                                Globals.texts.getText(569 + selected.getEntry().getItemId()), "#P");
                        flavor = GameState.replaceSubstring(flavor,
                                MenuRenderer.formatThousands(selected.getEntry().getValue()), "#C");
                        msg = flavor;
                        break;
                    }
                    case 6: {
                        // Base text 421 when MedalRegistry.isAce, else 418, plus the wingman
                        // count. Example: 2 wingmen gives 423 or 420.
                        String upgrade = Globals.texts
                                .getText((MedalRegistry.isAce() ? 421 : 418) + selected.getWingmanCount());
                        upgrade = GameState.replaceSubstring(upgrade,
                                MenuRenderer.formatThousands(selected.getBuyCost()), "#C");
                        if (selected.getWingmanCount() > 0) {
                            upgrade = GameState.replaceSubstring(upgrade,
                                    selected.getWingmanName(1) + "", "#W");
                        }
                        msg = upgrade;
                        break;
                    }
                    case 7: {
                        int vehicleId = selected.getRace();
                        // Vehicles 2 and 3 read axis 1; every other vehicle reads axis 0.
                        int oil = GameState.getWorld().getAxis(vehicleId == 2 || vehicleId == 3 ? 1 : 0);
                        if (GameState.getWorld().isDeflectedPositive(vehicleId)) {
                            // The price is the ratio taken as a percentage of 16000. Example: a
                            // ratio of 25 gives 0.25 * 16000 = 4000.
                            int price = (int) ((MathUtil.getRatio(oil) / 100.0F) * 16000);
                            // Vehicle 2 uses text 509, 3 uses 510, 0 uses 511, and any other uses
                            // 512.
                            int nameId = vehicleId == 2 ? 509
                                    : (vehicleId == 3 ? 510
                                            : (vehicleId == 0 ? 511 : 512));
                            String purchase = Globals.texts.getText(nameId);
                            purchase = GameState.replaceSubstring(purchase,
                                    MenuRenderer.formatThousands(price), "#C");
                            msg = purchase;
                            // The computed price is stored on the item with setCost.
                            selected.setCost(price);
                        } else {
                            // Without a positive deflection there is no offer: text 513 goes to
                            // state 3, and setText and setStationId are skipped.
                            textLines = TextRenderer.splitLines(Globals.texts.getText(513),
                                    Globals.screenWidth - textX - menuX);
                            scrollOffset = 0;
                            state = 3;
                            return;
                        }
                        break;
                    }
                }

                // Stores the generated text; the kind-12 case below replaces it with text 437.
                selected.setText(msg);

                // Slot-1 findings are shown as is and set the item to state 1.
                if (selected.getSlot() == 1) {
                    textLines = TextRenderer.splitLines(msg, Globals.screenWidth - textX - menuX);
                    selected.setState(1);
                } else if (selected.getSlot() == 7) {
                    textLines = TextRenderer.splitLines(msg, Globals.screenWidth - textX - menuX);
                } else if (selected.getEntry() != null && selected.getEntry().getKind() == 12) {
                    String withVal = Globals.texts.getText(437);
                    withVal = GameState.replaceSubstring(withVal,
                            MenuRenderer.formatThousands(selected.getEntry().getValue()), "#C");
                    selected.setText(withVal);
                    withVal += "\n" + Globals.texts.getText(475 + Globals.random.nextInt(3));
                    textLines = TextRenderer.splitLines(withVal, Globals.screenWidth - textX - menuX);
                } else {
                    // Other slots open with the phrases, then the built text, then a random
                    // closing line from 475 to 477.
                    textLines = TextRenderer.splitLines(
                            obtain + " " + subject + " " + gift + "\n" + msg + "\n"
                                    + Globals.texts.getText(475 + Globals.random.nextInt(3)),
                            Globals.screenWidth - textX - menuX);
                }
            }
            // Every first reveal that reaches this point records the hero's index on the item;
            // the price a slot-7 offer stored with setCost stays as it is.
            selected.setStationId(GameState.getHero().getIndex());
            // The detail text then leads to the action menu unless the item is slot 1.
            state = 1;
            scrollOffset = 0;
        } else {
            int slot = selected.getSlot();
            // A story offer whose deal was made only shows text 492 in state 3 and gets no menu.
            if (selected.isDone()) {
                msg = Globals.texts.getText(492);
            } else {
                // Each offer shown is counted, like the first reveal above.
                GameState.incrementBarTalks();
                if (slot == 4) {
                    String offer = Globals.texts.getText(505 + Globals.random.nextInt(2));
                    // Both offers pick one of two openings, 505 or 506, then a text chosen by
                    // weight, 516 plus weight.
                    offer += " " + Globals.texts.getText(516 + selected.getWeight());
                    offer += " " + Globals.texts.getText(508);
                    new Loader2();
                    offer = GameState.replaceSubstring(offer,
                            Loader2.loadArenas()[selected.getRegion()].getName(), "#S");
                    offer = GameState.replaceSubstring(offer,
                            MenuRenderer.formatThousands(selected.getPrice()), "#C");
                    msg = offer;
                } else {
                    String buying = Globals.texts.getText(505 + Globals.random.nextInt(2));
                    buying += " " + Globals.texts.getText(516 + selected.getWeight());
                    buying += " " + Globals.texts.getText(507);
                    // The name comes from the id of the template found at the item's hero id.
                    int templateId = GameData.getItemTemplates()[selected.getHeroId()].getId();
                    buying = GameState.replaceSubstring(buying, Globals.texts.getText(569 + templateId), "#N");
                    buying = GameState.replaceSubstring(buying,
                            MenuRenderer.formatThousands(selected.getPrice()), "#C");
                    msg = buying;
                }
                // Both offers end with the same random closing line as the reveals above.
                msg += "\n" + Globals.texts.getText(475 + Globals.random.nextInt(3));

                textLines = TextRenderer.splitLines(msg, Globals.screenWidth - textX - menuX);
                // The offer text is stored on the item, and state 1 then leads to the menu.
                items[selectedIndex].setText(msg);
                scrollOffset = 0;
                state = 1;
                return;
            }

            // A done offer shows text 492 in state 3 and returns to the list without a menu.
            textLines = TextRenderer.splitLines(msg, Globals.screenWidth - textX - menuX);
            scrollOffset = 0;
            state = 3;
        }
    }

    /**
     * @return true if an item action on this screen changed the player's state
     */
    public final boolean isRefreshNeeded() {
        // Stays true until setRefreshNeeded or the next reset clears it.
        return refreshNeeded;
    }

    /**
     * Clears the refresh flag; the argument is ignored.
     *
     * @param value ignored
     */
    public final void setRefreshNeeded(boolean value) {
        refreshNeeded = false;
    }
}
