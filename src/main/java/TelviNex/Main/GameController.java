/*
 * Drives a tabbed hangar screen. initialize builds a ShipHangarScreen from the player's fleet, the
 * merged cargo and hero items, and the NPC list, records each item's highest and lowest values in
 * GameState, and then sets ready. handleEvent turns key bits into cursor, tab and phase changes,
 * and update draws the current phase each frame and handles held keys. An int phase selects what
 * is shown: 0 is the hangar list and 1 is the item info overlay. release drops the screen objects,
 * so initialize must run again before update draws anything.
 */
package TelviNex.Main;

import TelviNex.Static;
import TelviNex.Entry;
import TelviNex.Globals;
import TelviNex.GameState;
import TelviNex.Item;
import TelviNex.MenuRenderer;
import TelviNex.Popup;

public final class GameController {
   private ShipHangarScreen hangar;
   private boolean ready;
   /**
    * 0 shows the hangar list, 1 the item overlay, and 2 the hangar with primaryPanel on top; 3, 4
    * and 5 draw no screen content in update and only change how handleEvent treats keys.
    */
   private int phase;
   private ItemInfoPanel overlay;
   private int frameDelta;
   /**
    * Milliseconds that left or right has been held while the hangar is busy; each resets when its
    * key is released or after it triggers a bulk step.
    */
   private int holdLeft;
   private int holdRight;
   private Entry currentEntry;
   private Popup primaryPanel;
   private Popup secondaryPanel;
   /**
    * Set when a blocked entry is chosen; while it is true, update draws secondaryPanel every frame
    * and blanks both soft key labels.
    */
   private boolean messageShown;
   private int barWidth;
   /**
    * Cursor row on tab 2 when fire was last pressed there; it is replayed when back leaves tab 4.
    */
   private int savedRow;
   private int[] paneWidths;
   /**
    * Static, so the chosen tab survives release and a later initialize. The static initializer
    * sets it to 1, clearStatics() sets it to 0, and leaving from phase 4 stores the current tab.
    */
   private static int savedTab;
   /**
    * Milliseconds since the blocked message opened, summed from update's delta; only the 200 ms
    * dismiss check reads it.
    */
   private long elapsed;

   static {
      Static.regClass(5);
      // As a result, savedTab is 1 when the class is first loaded.
      initStatics();
   }

   /**
    * Images are released before the hangar reference is dropped. Clearing ready makes update a
    * no-op until initialize runs again.
    */
   public final void release() {
      this.paneWidths = null;
      if(this.hangar != null) {
         this.hangar.releaseImages();
      }

      this.hangar = null;
      this.currentEntry = null;
      this.overlay = null;
      this.primaryPanel = null;
      this.secondaryPanel = null;
      this.ready = false;
      System.gc();
   }

   public final void initialize() {
      // Five tab titles, the last two empty, plus a screen title, all taken from the text table.
      this.hangar = new ShipHangarScreen(new String[]{Globals.texts.getString(77), Globals.texts.getString(79), Globals.texts.getString(130), "", ""}, Globals.texts.getString(62));
      this.hangar.showFleetPanel(GameState.getPlayer());
      GameState.refreshItemStats();
      // The merged array may be null; it is passed to showItems as it is, and the value loop below
      // is skipped.
      Item[] items = Item.merge(GameState.getPlayer().getCargo(), GameState.getHero().getItems());
      this.hangar.showItems(items);
      this.hangar.showBlockList(GameState.getNpcs());
      if(items != null) {
         // Remember the highest and lowest value seen for each item and where it was seen.
         for(int i = 0; i < items.length; ++i) {
            Item item = items[i];
            int value = item.getValue();
            int itemIndex = item.getIndex();
            // A stored 0 counts as unset, so a real value of 0 is always replaced by the next
            // value seen. The station index is narrowed to a byte, so only ids in -128..127 are kept
            // unchanged.
            if(value > GameState.highestPrices[itemIndex] || GameState.highestPrices[itemIndex] == 0) {
               GameState.highestPrices[itemIndex] = value;
               GameState.highestPriceStations[itemIndex] = (byte)GameState.getHero().getIndex();
            }

            if(value < GameState.lowestPrices[itemIndex] || GameState.lowestPrices[itemIndex] == 0) {
               GameState.lowestPrices[itemIndex] = value;
               GameState.lowestPriceStations[itemIndex] = (byte)GameState.getHero().getIndex();
            }
         }
      }

      GameState.getPlayer().updateCargo();
      this.overlay = new ItemInfoPanel();
      // Both popups sit at a third of the screen height with equal side margins: 20 px for
      // primaryPanel and 10 px for secondaryPanel.
      this.primaryPanel = new Popup(20, Globals.screenHeight / 3, Globals.screenWidth - 40);
      this.phase = 0;
      this.secondaryPanel = new Popup(10, Globals.screenHeight / 3, Globals.screenWidth - 20);
      // Splits barWidth into three panes with gaps, e.g. width 176 gives barWidth 166 and panes 53,
      // 53 and 56 (166 - 53 - 53 - 4).
      this.barWidth = Globals.screenWidth - 10;
      this.paneWidths = new int[3];
      this.paneWidths[0] = this.barWidth / 3 - 2;
      this.paneWidths[1] = this.paneWidths[0];
      this.paneWidths[2] = this.barWidth - this.paneWidths[0] - this.paneWidths[1] - 4;
      // Reopens on the tab kept in savedTab.
      this.hangar.setTabIndex(savedTab);
      System.gc();
      // Set last, so update draws nothing until every object above exists.
      this.ready = true;
   }

   public final int getTabIndex() {
      return this.hangar.getTabIndex();
   }

   /**
    * True only in phase 0 while the hangar reports no busy state.
    */
   public final boolean isIdle() {
      if(this.phase == 0 && !this.hangar.isBusy()) {
         return true;
      } else {
         return false;
      }
   }

   public final Entry getCurrentEntry() {
      return this.currentEntry;
   }

   public final boolean handleEvent(int key) {
      // Refreshed before the key is applied, so the 16384 branch below acts on the row under the
      // cursor when the event arrived.
      this.currentEntry = (Entry)this.hangar.getCurrentItem();
      if(key == 256) {
         // While messageShown is set, all input is swallowed until fire is pressed, at least 200
         // ms after the message opened (elapsed is reset when it opens).
         if(this.messageShown && this.elapsed > 200L) {
            this.messageShown = false;
            return true;
         }

         // In phase 0, fire confirms the cursor row; phases 2, 3 and 4 return to 0, with 3 also
         // redrawing the fleet panel; phase 1 ignores it.
         if(this.phase == 4) {
            this.phase = 0;
         } else if(this.phase == 0) {
            if(this.hangar.getTabIndex() == 2) {
               this.savedRow = this.hangar.getItemIndex();
            }

            this.hangar.confirm();
         } else if(this.phase != 1) {
            if(this.phase == 2) {
               this.phase = 0;
            } else if(this.phase == 3) {
               this.phase = 0;
               this.hangar.showFleetPanel(GameState.getPlayer());
            }
         }
      }

      // Once past the fire check, any key returns true with no effect while the message is up.
      if(this.messageShown) {
         return true;
      } else {
         // Up (2) and down (64) move the cursor only in phase 0; left (4) and right (32) switch
         // tabs in phases 0 and 4.
         if(key == 2 && this.phase == 0) {
            this.hangar.moveCursorUp();
         }

         if(key == 64 && this.phase == 0) {
            this.hangar.moveCursorDown();
         }

         if((key == 4) && (this.phase == 4 || this.phase == 0)) {
            this.hangar.previousTab();
         }

         if((key == 32) && (this.phase == 4 || this.phase == 0)) {
            this.hangar.nextTab();
         }

         // 8192 is the bit GameScreen2 sets for key code -7. A false return means leaving: from
         // phase 4 after saving the tab, or from phase 0 when none of the checks below absorbs the
         // key.
         if(key == 8192) {
            if(this.phase == 4) {
               savedTab = this.hangar.getTabIndex();
               return false;
            }

            // The checks run in order: an open edit is cancelled first, then tab 3 goes back to
            // tab 0 and tab 4 back to tab 2. With messagePending set, back does nothing in phase
            // 0.
            if(this.phase == 0 && !this.hangar.messagePending) {
               if(this.hangar.isEditing()) {
                  this.hangar.endEdit(false);
                  return true;
               }

               if(this.hangar.getTabIndex() == 3) {
                  this.hangar.setTabIndex(0);
                  return true;
               }

               if(this.hangar.getTabIndex() == 4) {
                  if(!this.hangar.isBusy()) {
                     this.hangar.setTabIndex(2);

                     // Steps down savedRow - 1 times, e.g. a remembered 3 gives two steps.
                     for(int i = 0; i < this.savedRow - 1; ++i) {
                        this.hangar.moveCursorDown();
                     }

                     this.hangar.paint();
                  }

                  return true;
               }

               // While isBusy is true, the back key is consumed here.
               if(this.hangar.isBusy()) {
                  return true;
               }

               this.overlay.setVisible(false);
               return false;
            }

            if(this.phase == 1) {
               this.phase = 0;
               this.overlay.setVisible(false);
            } else if(this.phase == 5) {
               this.phase = 4;
            }
         }

         // 16384 is the bit GameScreen2 sets for key code -6. In phase 0 it opens the overlay only
         // for item, ship, unit or loot rows; phase 4 moves to 5.
         if(key == 16384) {
            if(this.phase == 4) {
               this.phase = 5;
            } else if(this.phase == 0 && this.currentEntry != null) {
               if(this.currentEntry.isItem() || this.currentEntry.isShip() || this.currentEntry.isUnit() || this.currentEntry.isLoot()) {
                  this.overlay.setEntry((Entry)this.hangar.getCurrentItem(), this.hangar.spareImage, this.hangar.itemTypesImage, this.hangar.shipsImage, this.hangar.shipsColorImage, true);
                  this.phase = 1;
               }

               if(this.currentEntry != null) {
                  // Also runs right after the overlay was opened, so a blocked weapon enters phase
                  // 1 and sets messageShown with the blocked message.
                  if(this.currentEntry.isBlocked()) {
                     this.secondaryPanel.setText(Globals.texts.getString(82), false);
                     this.messageShown = true;
                     this.elapsed = 0L;
                  } else {
                     // For other kinds the overlay is hidden, so in phase 1 update skips
                     // applyInput and render and calls only overlay.paint().
                     this.overlay.setVisible(this.currentEntry.isShip());
                  }
               }
            }
         }

         return true;
      }
   }

   public final boolean update(int keys, int delta) {
      // Before initialize, or after release, nothing is drawn and true is returned.
      if(!this.ready) {
         return true;
      } else {
         this.frameDelta = delta;
         this.elapsed += delta;
         if(this.phase == 1 && this.overlay.isVisible()) {
            this.overlay.applyInput(keys, delta);
         }

         if(this.phase == 0) {
            this.hangar.paint();
            this.hangar.paintFooter();
         }

         if(this.phase == 1) {
            if(this.overlay.isVisible()) {
               this.overlay.render();
            }

            this.overlay.paint();
         } else if(this.phase == 2) {
            this.hangar.paint();
            this.hangar.paintFooter();
            this.primaryPanel.draw();
         }

         // Both soft key labels stay empty while messageShown is set or in phase 2.
         if(!this.messageShown && this.phase != 2) {
            // Phase 1 on tab 0 for a non-ship shows only text 65 on the right; phase 0 on an empty
            // or unselectable row also leaves the left label blank.
            if(this.phase == 1 && this.hangar.getTabIndex() == 0 && !this.currentEntry.isShip()) {
               MenuRenderer.drawSoftKeys("", Globals.texts.getString(65));
            } else {
               if(this.phase == 0 && (this.hangar.getCurrentItem() == null || !((Entry)this.hangar.getCurrentItem()).selectable)) {
                  MenuRenderer.drawSoftKeys("", this.phase == 0 && this.hangar.isEditing() && !this.hangar.messagePending?Globals.texts.getString(246):Globals.texts.getString(65));
               } else {
                  // The left label is text 212, except in phase 1 or on tab 3 when the row is
                  // neither an item nor a ship.
                  String leftLabel = this.phase == 1?"":(this.hangar.getTabIndex() == 3 && !((Entry)this.hangar.getCurrentItem()).isItem() && !((Entry)this.hangar.getCurrentItem()).isShip()?"":Globals.texts.getString(212));
                  // Text 246 replaces 65 on the right while the hangar is editing in phase 0 and
                  // no message is pending.
                  String rightLabel = this.phase == 0 && this.hangar.isEditing() && !this.hangar.messagePending?Globals.texts.getString(246):Globals.texts.getString(65);
                  MenuRenderer.drawSoftKeys(leftLabel, rightLabel);
               }
            }
         } else {
            MenuRenderer.drawSoftKeys("", "");
         }

         if(this.messageShown) {
            this.secondaryPanel.draw();
         }

         // Synced after drawing, so getCurrentEntry returns the row under the cursor.
         this.currentEntry = (Entry)this.hangar.getCurrentItem();
         if(this.messageShown) {
            return true;
         } else {
            // Holding left or right repeats a bulk step. With 100 ms frames the sum reaches 600 on
            // the sixth frame, exceeds 500, calls decreaseBulk or increaseBulk and restarts from
            // 0, so steps come about every 600 ms.
            if(this.phase == 0 && this.hangar.isBusy()) {
               if((keys & 4) == 0) {
                  this.holdLeft = 0;
               } else {
                  this.holdLeft += delta;
               }

               if((keys & 32) == 0) {
                  this.holdRight = 0;
               } else {
                  this.holdRight += delta;
               }

               if(this.holdLeft > 500) {
                  this.hangar.decreaseBulk();
                  this.holdLeft = 0;
               }

               if(this.holdRight > 500) {
                  this.hangar.increaseBulk();
                  this.holdRight = 0;
               }
            }

            // In phase 1, held up and down pass the frame delta to the overlay's scroll methods,
            // whether or not the overlay is visible.
            if((keys & 2) != 0 && this.phase == 1) {
               this.overlay.setScroll(delta);
            }

            if((keys & 64) != 0 && this.phase == 1) {
               this.overlay.adjustScroll(delta);
            }

            return true;
         }
      }
   }

   public static void initStatics() {
      savedTab = 1;
   }

   public static void clearStatics() {
      savedTab = 0;
   }
}
