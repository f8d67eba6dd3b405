package TelviNex.Main;

import TelviNex.Static;
import TelviNex.Entry;
import TelviNex.Globals;
import TelviNex.GameState;
import TelviNex.Item;
import TelviNex.MenuRenderer;
import TelviNex.Popup;

/**
 * Drives this screen through a phase number: 0 browses the list, 1 shows the info overlay, 2 draws
 * the primary popup over the list, 3 returns to the fleet panel on fire, and 4 and 5 switch on the
 * soft keys. Key values are the bit masks GameScreen2 builds, e.g. 8192 for key code -7 and 16384
 * for key code -6.
 */
public final class GameController {
   private ShipHangarScreen session;
   private boolean ready;
   private int phase;
   private ItemInfoPanel overlay;
   private int frameDelta;
   private int holdA;
   private int holdB;
   private Entry currentEntry;
   private Popup primaryPanel;
   private Popup secondaryPanel;
   private boolean finished;
   private int barY;
   private int repeatCount;
   private int[] paneHeights;
   /**
    * Static, so the chosen tab survives release and a later initialize. The static initializer
    * sets it to 1, clearStatics() sets it to 0, and leaving from phase 4 stores the current tab.
    */
   private static int savedState;
   private long elapsed;

   static {
      Static.regClass(5);
      initStatics();
   }

   /**
    * Images are released before the session reference is dropped. Clearing ready makes update a
    * no-op until initialize runs again.
    */
   public final void release() {
      this.paneHeights = null;
      if(this.session != null) {
         this.session.releaseImages();
      }

      this.session = null;
      this.currentEntry = null;
      this.overlay = null;
      this.primaryPanel = null;
      this.secondaryPanel = null;
      this.ready = false;
      System.gc();
   }

   public final void initialize() {
      this.session = new ShipHangarScreen(new String[]{Globals.texts.getString(77), Globals.texts.getString(79), Globals.texts.getString(130), "", ""}, Globals.texts.getString(62));
      this.session.showFleetPanel(GameState.getPlayer());
      GameState.refreshItemStats();
      Item[] unitSlotsLocal = Item.merge(GameState.getPlayer().getCargo(), GameState.getHero().getItems());
      this.session.showItems(unitSlotsLocal);
      this.session.showBlockList(GameState.getNpcs());
      // A null merge result skips the per-item bookkeeping.
      if(unitSlotsLocal != null) {
         // Remember the highest and lowest value seen for each item and where it was seen.
         for(int i = 0; i < unitSlotsLocal.length; ++i) {
            Item item;
            int gradeLocal = (item = unitSlotsLocal[i]).getValue();
            int itemIndex = item.getIndex();
            // A stored 0 counts as unset, so a real value of 0 is always replaced by the next
            // value seen. The station index is narrowed to a byte, so only ids in -128..127 are kept
            // unchanged.
            if(gradeLocal > GameState.highestPrices[itemIndex] || GameState.highestPrices[itemIndex] == 0) {
               GameState.highestPrices[itemIndex] = gradeLocal;
               GameState.highestPriceStations[itemIndex] = (byte)GameState.getHero().getIndex();
            }

            if(gradeLocal < GameState.lowestPrices[itemIndex] || GameState.lowestPrices[itemIndex] == 0) {
               GameState.lowestPrices[itemIndex] = gradeLocal;
               GameState.lowestPriceStations[itemIndex] = (byte)GameState.getHero().getIndex();
            }
         }
      }

      GameState.getPlayer().updateCargo();
      this.overlay = new ItemInfoPanel();
      this.primaryPanel = new Popup(20, Globals.screenHeight / 3, Globals.screenWidth - 40);
      this.phase = 0;
      this.secondaryPanel = new Popup(10, Globals.screenHeight / 3, Globals.screenWidth - 20);
      // Splits barY into three panes with gaps, e.g. width 176 gives barY 166 and panes 53, 53 and
      // 56 (166 - 53 - 53 - 4).
      this.barY = Globals.screenWidth - 10;
      this.paneHeights = new int[3];
      this.paneHeights[0] = this.barY / 3 - 2;
      this.paneHeights[1] = this.paneHeights[0];
      this.paneHeights[2] = this.barY - this.paneHeights[0] - this.paneHeights[1] - 4;
      // Reopens on the tab kept in savedState.
      this.session.setTabIndex(savedState);
      System.gc();
      // Set last so update draws nothing from a half-built screen.
      this.ready = true;
   }

   public final int getState() {
      return this.session.getTabIndex();
   }

   public final boolean isIdle() {
      if(this.phase == 0 && !this.session.getUnitSlots()) {
         return true;
      } else {
         return false;
      }
   }

   public final Entry getCurrentEntry() {
      return this.currentEntry;
   }

   /**
    * Returns false in only two cases: the right soft key in phase 4 after saving the tab, and the
    * right soft key in phase 0 after hiding the overlay. Every other path returns true.
    */
   public final boolean handleEvent(int key) {
      this.currentEntry = (Entry)this.session.getCurrentItem();
      if(key == 256) {
         // While finished is set, all input is swallowed until fire is pressed, at least 200 ms
         // after the message opened (elapsed is reset when it opens).
         if(this.finished && this.elapsed > 200L) {
            this.finished = false;
            return true;
         }

         if(this.phase == 4) {
            this.phase = 0;
         } else if(this.phase == 0) {
            // Remembers the cursor row on tab 2 so that returning from tab 4 can step back to it.
            if(this.session.getTabIndex() == 2) {
               this.repeatCount = this.session.getItemIndex();
            }

            this.session.getFillRatio();
         } else if(this.phase != 1) {
            if(this.phase == 2) {
               this.phase = 0;
            } else if(this.phase == 3) {
               this.phase = 0;
               this.session.showFleetPanel(GameState.getPlayer());
            }
         }
      }

      if(this.finished) {
         return true;
      } else {
         if(key == 2 && this.phase == 0) {
            this.session.moveCursorUp();
         }

         if(key == 64 && this.phase == 0) {
            this.session.moveCursorDown();
         }

         if((key == 4) && (this.phase == 4 || this.phase == 0)) {
            this.session.previousTab();
         }

         if((key == 32) && (this.phase == 4 || this.phase == 0)) {
            this.session.nextTab();
         }

         if(key == 8192) {
            if(this.phase == 4) {
               savedState = this.session.getTabIndex();
               return false;
            }

            if(this.phase == 0 && !this.session.messagePending) {
               if(this.session.getTargetId()) {
                  this.session.endEdit(false);
                  return true;
               }

               if(this.session.getTabIndex() == 3) {
                  this.session.setTabIndex(0);
                  return true;
               }

               if(this.session.getTabIndex() == 4) {
                  if(!this.session.getUnitSlots()) {
                     this.session.setTabIndex(2);

                     // Steps down repeatCount - 1 times, e.g. a remembered 3 gives two steps.
                     for(int i = 0; i < this.repeatCount - 1; ++i) {
                        this.session.moveCursorDown();
                     }

                     this.session.paint();
                  }

                  return true;
               }

               // While getUnitSlots is true, the back key is consumed here.
               if(this.session.getUnitSlots()) {
                  return true;
               }

               // The overlay is hidden before false is returned.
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

         if(key == 16384) {
            if(this.phase == 4) {
               this.phase = 5;
            } else if(this.phase == 0 && this.currentEntry != null) {
               // Phase 1 is only entered with a non-null currentEntry; update relies on this when
               // it calls isShip in phase 1.
               if(this.currentEntry.isItem() || this.currentEntry.isShip() || this.currentEntry.isUnit() || this.currentEntry.isLoot()) {
                  this.overlay.setEntry((Entry)this.session.getCurrentItem(), this.session.spareImage, this.session.itemTypesImage, this.session.shipsImage, this.session.shipsColorImage, true);
                  this.phase = 1;
               }

               if(this.currentEntry != null) {
                  // Also runs right after the overlay was opened, so a blocked weapon enters phase
                  // 1 and sets finished with the blocked message.
                  if(this.currentEntry.isBlocked()) {
                     this.secondaryPanel.setText(Globals.texts.getString(82), false);
                     this.finished = true;
                     this.elapsed = 0L;
                  } else {
                     this.overlay.setVisible(this.currentEntry.isShip());
                  }
               }
            }
         }

         return true;
      }
   }

   /**
    * Always returns true, and does nothing until initialize has set ready.
    */
   public final boolean update(int keys, int delta) {
      String leftLabel;
      if(!this.ready) {
         return true;
      } else {
         this.frameDelta = delta;
         this.elapsed += (long)delta;
         // Overlay input is applied before drawing, so the frame shows this frame's scroll.
         if(this.phase == 1 && this.overlay.isVisible()) {
            this.overlay.applyInput(keys, delta);
         }

         if(this.phase == 0) {
            this.session.paint();
            this.session.isSpent();
         }

         if(this.phase == 1) {
            if(this.overlay.isVisible()) {
               this.overlay.render();
            }

            this.overlay.paint();
         } else if(this.phase == 2) {
            this.session.paint();
            this.session.isSpent();
            this.primaryPanel.draw();
         }

         // Both soft key labels stay empty while finished is set or in phase 2.
         if(!this.finished && this.phase != 2) {
            if(this.phase == 1 && this.session.getTabIndex() == 0 && !this.currentEntry.isShip()) {
               MenuRenderer.drawSoftKeys("", Globals.texts.getString(65));
            } else {
               Entry entry;
               if(this.phase == 0 && (this.session.getCurrentItem() == null || !(entry = (Entry)this.session.getCurrentItem()).selectable)) {
                  MenuRenderer.drawSoftKeys("", this.phase == 0 && this.session.getTargetId() && !this.session.messagePending?Globals.texts.getString(246):Globals.texts.getString(65));
               } else {
                  leftLabel = this.phase == 1?"":(this.session.getTabIndex() == 3 && !((Entry)this.session.getCurrentItem()).isItem() && !((Entry)this.session.getCurrentItem()).isShip()?"":Globals.texts.getString(212));
                  String rightLabel = this.phase == 0 && this.session.getTargetId() && !this.session.messagePending?Globals.texts.getString(246):Globals.texts.getString(65);
                  MenuRenderer.drawSoftKeys(leftLabel, rightLabel);
               }
            }
         } else {
            leftLabel = "";
            MenuRenderer.drawSoftKeys(leftLabel, leftLabel);
         }

         if(this.finished) {
            this.secondaryPanel.draw();
         }

         // Refreshed after drawing so getCurrentEntry matches the highlighted row.
         this.currentEntry = (Entry)this.session.getCurrentItem();
         if(this.finished) {
            return true;
         } else {
            // Holding left (4) or right (32) repeats the bulk change whenever more than 500 ms
            // have built up. At 50 ms frames it fires on the 11th frame. Letting go resets the
            // count.
            if(this.phase == 0 && this.session.getUnitSlots()) {
               if((keys & 4) == 0) {
                  this.holdA = 0;
               } else {
                  this.holdA += delta;
               }

               if((keys & 32) == 0) {
                  this.holdB = 0;
               } else {
                  this.holdB += delta;
               }

               if(this.holdA > 500) {
                  this.session.decreaseBulk();
                  this.holdA = 0;
               }

               if(this.holdB > 500) {
                  this.session.increaseBulk();
                  this.holdB = 0;
               }
            }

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
      savedState = 1;
   }

   public static void clearStatics() {
      savedState = 0;
   }
}
