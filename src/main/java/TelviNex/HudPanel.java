/*
 * Draws the in-flight HUD and runs a four-way quick menu for the player's ship. The constructor
 * loads the panel images and sprites and fills menuTexts and menuFlags. Their rows are menu states
 * (0 main, 1 items, 3 wingmen) and their four columns are the up, right, down and left slots. Each
 * frame the caller runs drawHud, which draws the bars, icons, top-centre line and message queue,
 * and drawQuickMenu, which draws the crosshair and the menu ring. handleInput moves the panel
 * between targeting, the open menu and the aim marker using the targeting, menuOpen, busy and
 * aimActive flags. setMessage and queueStatus add lines to a 20-slot queue, which scrolls on a
 * four-second cycle.
 */
package TelviNex;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class HudPanel {
   /**
    * Slot labels indexed [menu state][slot]. handleInput refuses to select or act on a slot whose
    * label is empty, and rows that loadLayout never fills stay empty.
    */
   private String[][] menuTexts = new String[][]{{"", "", "", ""}, {"", "", "", ""}, {"", "", "", ""}, {"", "", "", ""}, {"", "", "", ""}};
   /**
    * Per-slot values with the same indexing as menuTexts. drawQuickMenu uses each value (0 or 1)
    * as the ring sprite frame, and in state 0 a value above 0 also draws the slot's symbol.
    */
   private byte[][] menuFlags;
   /**
    * Last order sent to wingmen (2 up, 4 right, 3 down, 1 left, 0 for any other key), shared by
    * all instances.
    */
   private static int wingmanOrder;
   /**
    * Quick-menu row (1-4) from which an item was last used. drawHud subtracts one from it to index
    * inventoryItems.
    */
   private static int usedItemRow;
   private int centerX;
   private int leftSlotX;
   private int midSlotX;
   private int rightSlotX;
   private Image shieldIcon;
   private Image hullIcon;
   private Image hitFlash;
   private Sprite hudSprite;
   private Sprite crosshairSprite;
   private Sprite quickMenuSprite;
   private Image hullBarEmptyPng;
   private Image hullBarFull;
   private Sprite upperLeftPanel;
   private Sprite lowerLeftPanel;
   private Sprite alarmNumbers;
   private Image alarmIcon;
   private Image spareImage;
   public Image itemsImage;
   private Image logoImage;
   private int spareValue;
   private String messageText;
   private String statusText = "";
   private boolean hasPrimary;
   private boolean hasShield;
   private boolean hasShieldBar;
   private boolean hasAlarm;
   private int lastMode;
   public boolean visible;
   private boolean alertOnly;
   private boolean busy;
   private int menuState;
   private int selectedRow;
   /**
    * Side of one square frame in the hud_icons strip, taken from the strip's height.
    */
   private int iconSize;
   private boolean flashPending;
   private boolean targeting;
   private boolean menuOpen;
   private boolean aimActive;
   /**
    * Shared timer. drawQuickMenu uses it to step the crosshair during targeting, and drawHud uses
    * it for the aim marker's 1500 ms lifetime, so handleInput resets it at each phase change.
    */
   private int animTimer;
   /**
    * Distance of the menu slots from the screen centre. It starts off-screen and shrinks to the
    * resting ring radius.
    */
   private int offset;
   /**
    * Distance of the aim marker, or of a submenu, from the centre. It counts down to 0 as it moves
    * inward.
    */
   private int distance;
   private Item[] inventoryItems;
   private Item[] quickItems;
   /**
    * Message queue. Slot 1 is the current line, slot 2 the next, and slot 0 holds the line that
    * has just scrolled out; addMessage never writes slot 0.
    */
   private Entry[] messages;
   private int messageTimer;
   private boolean hasMessages;
   /**
    * Vertical scroll in pixels, from 0 up to one line height. A value of 0 means the scroll has
    * not started.
    */
   private int messageScroll;
   /**
    * Set by the main menu's left slot. It stays set until the caller clears it with
    * clearPendingAction.
    */
   private boolean pendingAction;
   public Image shieldPanel;
   public Image hullBarShield;
   public Image hullPanel;
   public Image hullBarEmpty;
   public Image hullBarFrame;

   static {
      // usedItemRow starts at -1, so the selected-item counter in drawHud stays hidden until an
      // item has been used from the menu.
      Static.regClass(56);
      initStatics();
   }

   public HudPanel() {
      // loadLayout reads the player through GameState, so the player must exist before a panel is
      // built.
      this.loadLayout();
   }

   private void loadLayout() {
      // Twenty slots. When slots 1-19 are all in use, addMessage drops the new entry without
      // warning.
      this.messages = new Entry[20];
      this.itemsImage = ImageUtils.loadImage("/data/interface/items.aei", true);
      this.shieldPanel = ImageUtils.loadImage("/data/interface/hud_hull_panel_shield.aei", true);
      this.hullBarEmpty = ImageUtils.loadImage("/data/interface/hud_hull_bar_empty_png24.aei", true);
      this.hullBarShield = ImageUtils.loadImage("/data/interface/hud_hull_bar_shield.aei", true);
      this.hullPanel = ImageUtils.loadImage("/data/interface/hud_hull_panel.aei", true);
      this.hullBarFrame = ImageUtils.loadImage("/data/interface/hud_hull_bar_empty.aei", true);
      // Frames are 13x12 digit cells, and drawAlarmNumber uses the digit value itself as the frame
      // index.
      this.alarmNumbers = new Sprite(ImageUtils.loadImage("/data/interface/hud_hull_alarm_numbers.aei", true), 13, 12);
      this.alarmIcon = ImageUtils.loadImage("/data/interface/hud_hull_alarm.aei", true);
      this.shieldIcon = ImageUtils.loadImage("/data/interface/hud_symbol_shield_png24.aei", true);
      this.hullIcon = ImageUtils.loadImage("/data/interface/hud_symbol_hull_png24.aei", true);
      this.hullBarEmptyPng = ImageUtils.loadImage("/data/interface/hud_hull_bar_empty_png24.aei", true);
      this.hullBarFull = ImageUtils.loadImage("/data/interface/hud_hull_bar_full_png24.aei", true);
      Image image = ImageUtils.loadImage("/data/interface/hud_panel_upper_left_png24.aei", true);
      this.upperLeftPanel = new Sprite(image);
      image = ImageUtils.loadImage("/data/interface/hud_panel_lower_left_png24.aei", true);
      this.lowerLeftPanel = new Sprite(image);
      image = ImageUtils.loadImage("/data/interface/hud_icons.aei", true);
      this.iconSize = image.getHeight();
      // Each frame is iconSize square, so frame n is the nth icon in the strip.
      this.hudSprite = new Sprite(image, this.iconSize, this.iconSize);
      image = ImageUtils.loadImage("/data/interface/quickmenu_crosshair_anim.aei", true);
      this.crosshairSprite = new Sprite(image, image.getHeight(), image.getHeight());
      // A centred reference pixel lets setRefPixelPosition place the crosshair's middle on the
      // screen centre.
      this.crosshairSprite.defineReferencePixel(this.crosshairSprite.getWidth() >> 1, this.crosshairSprite.getHeight() >> 1);
      image = ImageUtils.loadImage("/data/interface/quickmenu.aei", true);
      this.quickMenuSprite = new Sprite(image, image.getHeight(), image.getHeight());
      this.quickMenuSprite.defineReferencePixel(this.quickMenuSprite.getWidth() >> 1, this.quickMenuSprite.getHeight() >> 1);
      this.hitFlash = ImageUtils.loadImage("/data/interface/hud_hit_png24.aei", true);
      // Three positions 14 px apart around the centre; on a 240-px-wide screen they are 99, 113
      // and 127.
      this.leftSlotX = Globals.screenWidth / 2 - 21;
      this.midSlotX = this.leftSlotX + 14;
      this.rightSlotX = this.midSlotX + 14;
      this.centerX = Globals.screenWidth >> 1;
      // These four capability flags are read once here. drawHud and setMessage use the stored
      // values, so later equipment changes show only in a newly built panel.
      this.hasPrimary = GameState.getPlayer().getPrimaryCount() > 0;
      this.hasShield = GameState.getPlayer().getShieldCount() > 0;
      this.hasShieldBar = GameState.getPlayer().getShieldBarCount() > 0;
      this.hasAlarm = GameState.getPlayer().getAlarmCount() > 0;
      this.menuFlags = new byte[5][4];
      // Scans equipment group 1 for any non-null entry. A null array also leaves noItems true and
      // disables the items slot.
      Item[] equipment = GameState.getPlayer().getEquipment(1);
      boolean noItems = true;
      if (equipment != null) {
         for(int index = 0; index < equipment.length; ++index) {
            if (equipment[index] != null) {
               noItems = false;
            }
         }
      }

      if (!noItems) {
         this.menuFlags[0][0] = 1;
         // Also stores inventoryItems, which drawHud indexes for the used-item counter.
         this.refreshItemLabels();
         this.menuTexts[0][0] = Globals.strings.get(124);
      } else {
         this.menuTexts[0][0] = "";
         this.menuFlags[0][0] = 0;
      }

      // The type-21 item fills the right slot and the type-18 item the left slot of the main menu.
      Item firstQuickItem = GameState.getPlayer().getEquipmentOfType(21);
      Item secondQuickItem = GameState.getPlayer().getEquipmentOfType(18);
      if (firstQuickItem == null && secondQuickItem == null) {
         this.quickItems = null;
      } else {
         // The array is sized to the items found, so a single item of either type goes into index
         // 0.
         this.quickItems = new Item[firstQuickItem != null && secondQuickItem != null ? 2 : 1];
      }

      int quickCount = 0;
      if (firstQuickItem != null) {
         this.menuFlags[0][1] = 1;
         // Item names are looked up at string index 569 plus the item id, the same offset that
         // queueStatus uses.
         this.menuTexts[0][1] = Globals.strings.get(569 + firstQuickItem.getId());
         this.quickItems[quickCount++] = firstQuickItem;
      } else {
         this.menuFlags[0][1] = 0;
         this.menuTexts[0][1] = "";
      }

      if (secondQuickItem != null) {
         this.menuFlags[0][3] = 1;
         this.menuTexts[0][3] = Globals.strings.get(569 + secondQuickItem.getId());
         this.quickItems[quickCount] = secondQuickItem;
      } else {
         this.menuFlags[0][3] = 0;
         this.menuTexts[0][3] = "";
      }

      // With wingmen present, the main menu's down slot opens row 3, and all four order slots in
      // that row are enabled.
      if (GameState.getWingmen() != null) {
         this.menuFlags[0][2] = 1;
         this.menuFlags[3][0] = 1;
         this.menuFlags[3][1] = 1;
         this.menuFlags[3][2] = 1;
         this.menuFlags[3][3] = 1;
         this.menuTexts[0][2] = Globals.strings.get(146);
         this.menuTexts[3][0] = Globals.strings.get(147);
         this.menuTexts[3][1] = Globals.strings.get(148);
         this.menuTexts[3][2] = Globals.strings.get(149);
         this.menuTexts[3][3] = Globals.strings.get(151);
      } else {
         this.menuTexts[0][2] = "";
      }

      this.statusText = "";
      this.alertOnly = false;
      this.busy = false;
      this.visible = true;
      this.pendingAction = false;
   }

   /**
    * Rebuilds row 1 from the current equipment. A slot with a positive amount gets flag 1 and the
    * label "<item>(<amount>)", for example "…(3)". A null slot gets flag 0. A slot with an item at
    * zero amount keeps its flag but gets an empty label, so it can no longer be selected. The
    * equipment array must be non-null here; callers reach this method only after loadLayout found
    * items.
    */
   private void refreshItemLabels() {
      this.inventoryItems = GameState.getPlayer().getEquipment(1);
      Item[] items = this.inventoryItems;

      for(int index = 0; index < this.menuTexts[1].length; ++index) {
         if (index < items.length && items[index] != null && items[index].getAmount() > 0) {
            this.menuFlags[1][index] = 1;
            this.menuTexts[1][index] = new StringBuffer().append(items[index].toString()).append("(").append(items[index].getAmount()).append(")").toString();
         } else {
            if (index < items.length && items[index] == null) {
               this.menuFlags[1][index] = 0;
            }

            this.menuTexts[1][index] = "";
         }
      }

   }

   public final void releaseImages() {
      this.hullIcon = null;
      this.shieldIcon = null;
   }

   /**
    * Draws queue slots 0-3 shifted up by messageScroll, inside a clip that shows two line heights
    * starting one line below y = 25. At scroll 0 that window holds slots 1 and 2. As the scroll
    * reaches lineHeight, slot 1 moves out the top and slot 2 takes its place.
    */
   private void drawMessages() {
      int top = 25 - this.messageScroll;
      int lineHeight = FaceSprites.iconHeight - 2;
      // Once updateMessageTimer starts the scroll, it advances one pixel per frame and stops at
      // exactly lineHeight.
      if (this.messageScroll > 0 && this.messageScroll < lineHeight) {
         ++this.messageScroll;
      }

      Globals.graphics.setClip(0, lineHeight + 25, Globals.screenWidth, lineHeight * 2);

      for(int index = 0; index < 4; ++index) {
         Entry entry;
         if ((entry = this.messages[index]) != null) {
            boolean hasIcon = entry.icon != null;
            if (hasIcon) {
               // The icon sits just left of the centred text, which is itself pushed right by half
               // the face panel width less 5 px when an icon is present.
               FaceSprites.drawIcon(entry.iconIndex, entry.icon, (Globals.screenWidth >> 1) + FaceSprites.panelWidth / 2 - (TextRenderer.measureWidthIn(entry.text, 0) >> 1) - 5, top + index * lineHeight - 2, 24);
            }

            // The current line (slot 1, or slot 2 once the scroll is complete) uses style 2 for
            // alert entries and style 0 otherwise; every other slot uses style 1.
            TextRenderer.drawAligned(entry.text, (Globals.screenWidth >> 1) + (hasIcon ? FaceSprites.panelWidth / 2 - 5 : 0), top + index * lineHeight, index != 1 && (index != 2 || this.messageScroll != lineHeight) ? 1 : (entry.type == 1 ? 2 : 0), 24);
         }
      }

      // Restores the full-screen clip so drawing after this call is not cut to the message window.
      Globals.graphics.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
   }

   /**
    * Appends the entry to the first free slot from index 1 and sets hasMessages, which makes
    * drawHud start the timer and drawing.
    */
   private void addMessage(Entry entry) {
      for(int index = 1; index < this.messages.length; ++index) {
         if (this.messages[index] == null) {
            this.messages[index] = entry;
            this.hasMessages = true;
            return;
         }
      }

   }

   /**
    * Time is added up per call. After 2000 ms the scroll starts. After 4000 ms the queue shifts
    * down one slot and the scroll returns to 0, so the line that had scrolled into view stays in
    * place on screen. For example, 3990 + 20 = 4010 resets the timer to 0, and the extra 10 ms are
    * discarded.
    */
   private void updateMessageTimer(int elapsed) {
      this.messageTimer += elapsed;
      if (this.messageTimer > 4000) {
         this.messageTimer = 0;

         for(int index = 1; index < this.messages.length; ++index) {
            this.messages[index - 1] = this.messages[index];
         }
         this.messages[this.messages.length - 1] = null;

         // With no current line left, drawHud stops calling this method and drawMessages until
         // addMessage queues something new.
         if (this.messages[1] == null) {
            this.hasMessages = false;
         }

         this.messageScroll = 0;
      } else if (this.messageScroll == 0 && this.messageTimer > 2000) {
         this.messageScroll = 1;
      }

   }

   /**
    * Maps a message id to its text and queues it unless an identical text is already queued. Ids 1
    * and 2 need an alarm, id 3 needs a primary weapon that is ready, and id 4 needs a primary
    * weapon. An id outside 1-24 leaves messageText unchanged, so the previous text is queued again
    * if it is no longer in the queue. The player argument is read only for id 3.
    */
   public final void setMessage(int messageId, Clock player) {
      switch(messageId) {
      case 1:
         if (!this.hasAlarm) {
            return;
         }

         this.messageText = new StringBuffer().append(Globals.strings.get(13)).append(" ").append(Globals.strings.get(15)).toString();
         break;
      case 2:
         if (!this.hasAlarm) {
            return;
         }

         this.messageText = new StringBuffer().append(Globals.strings.get(13)).append(" ").append(Globals.strings.get(16)).toString();
         break;
      case 3:
         if (!this.hasPrimary || !player.isPrimaryReady()) {
            return;
         }

         this.messageText = Globals.strings.get(154);
         break;
      case 4:
         if (!this.hasPrimary) {
            return;
         }

         this.messageText = Globals.strings.get(155);
         break;
      case 5:
         this.messageText = new StringBuffer().append(Globals.strings.get(292)).append(" ").append(Globals.strings.get(15)).toString();
         break;
      case 6:
         this.messageText = new StringBuffer().append(Globals.strings.get(292)).append(" ").append(Globals.strings.get(16)).toString();
         break;
      case 7:
         this.messageText = Globals.strings.get(276);
         break;
      case 8:
         this.messageText = Globals.strings.get(263);
         break;
      case 9:
         this.messageText = Globals.strings.get(264);
         break;
      case 10:
         this.messageText = new StringBuffer().append(Globals.strings.get(270)).append(": ").append(GameState.getHero().getName()).append(" ").append(Globals.strings.get(40)).toString();
         break;
      case 11:
         this.messageText = new StringBuffer().append(Globals.strings.get(270)).append(": ").append(Globals.strings.get(274)).toString();
         break;
      case 12:
         this.messageText = new StringBuffer().append(Globals.strings.get(270)).append(": ").append(Globals.strings.get(271)).toString();
         break;
      case 13:
         this.messageText = new StringBuffer().append(Globals.strings.get(270)).append(": ").append(Globals.strings.get(272)).toString();
         break;
      case 14:
         this.messageText = new StringBuffer().append(Globals.strings.get(270)).append(": ").append(Globals.strings.get(273)).toString();
         break;
      case 15:
         this.messageText = new StringBuffer().append(Globals.strings.get(270)).append(": ").append(Globals.strings.get(269)).toString();
         break;
      case 16:
         this.messageText = Globals.strings.get(147);
         break;
      case 17:
         this.messageText = Globals.strings.get(148);
         break;
      case 18:
         this.messageText = Globals.strings.get(149);
         break;
      case 19:
         // Uses the left wingman slot's current label, which handleInput toggles between two
         // strings.
         this.messageText = this.menuTexts[3][3];
         break;
      case 20:
         this.messageText = Globals.strings.get(265);
         break;
      case 21:
         this.messageText = Globals.strings.get(254);
         break;
      case 22:
         this.messageText = Globals.strings.get(266);
         break;
      case 23:
         this.messageText = Globals.strings.get(267);
         break;
      case 24:
         this.messageText = Globals.strings.get(268);
         break;
      default:
         break;
      }

      if (this.hasMessage(this.messageText)) {
         return;
      }

      this.addMessage(new Entry(this.messageText));
      TextRenderer.measureWidthIn(this.messageText, 0);
   }

   /**
    * Scans from the last slot down to slot 1. Slot 0 is skipped, so a text that has just scrolled
    * out can be queued again.
    */
   private boolean hasMessage(String text) {
      for(int index = this.messages.length - 1; index > 0; --index) {
         if (this.messages[index] != null && this.messages[index].text.equals(text)) {
            return true;
         }
      }

      return false;
   }

   /**
    * drawHud draws the flash on its next visible frame and then clears the flag, so each call
    * gives a single-frame flash.
    */
   public final void flashHit() {
      this.flashPending = true;
   }

   /**
    * Builds one status line by one of three paths. A quest item fills template 261, replacing "#N"
    * with the name of item 116 or 117 (chosen by whether the task kind is 3) and "#Q" with "1".
    * alertOnly queues a type-1 line without an icon. Otherwise, an amount of zero or less queues
    * nothing. For example, item 4 with amount 5 in tons gives "5t " plus string 573. alertOnly is
    * stored before any of these checks, including when nothing is queued.
    */
   public final void queueStatus(int itemId, int amount, boolean alertOnly, boolean questItem, boolean inTons, boolean singleItem) {
      this.alertOnly = alertOnly;
      Entry entry;
      if (questItem) {
         this.statusText = Globals.strings.get(261);
         // As used here, replaceSubstring takes the text, then the replacement, then the token to
         // replace.
         this.statusText = GameState.replaceSubstring(this.statusText, Globals.strings.get(569 + (GameState.getCurrentTask().getKind() == 3 ? 116 : 117)), "#N");
         this.statusText = GameState.replaceSubstring(this.statusText, "1", "#Q");
         entry = new Entry(this.statusText);
         entry.icon = this.itemsImage;
         entry.iconIndex = itemId;
      } else {
         if (alertOnly) {
            this.statusText = Globals.strings.get(159);
            this.addMessage(new Entry(this.statusText, 1));
            return;
         }

         if (amount <= 0) {
            return;
         }

         if (inTons) {
            this.statusText = new StringBuffer().append(amount).append("t ").append(Globals.strings.get(itemId + 569)).toString();
         } else if (singleItem) {
            this.statusText = Globals.strings.get(itemId + 569);
         } else {
            this.statusText = new StringBuffer().append(amount).append("x ").append(Globals.strings.get(itemId + 569)).toString();
         }

         entry = new Entry(this.statusText);
         entry.icon = this.itemsImage;
         entry.iconIndex = itemId;
         if (singleItem) {
            // Single-item lines keep drawHud from switching the top-centre line to the cargo
            // total.
            entry.singleItem = true;
         }
      }

      this.addMessage(entry);
   }

   public final boolean isAlertOnly() {
      return this.alertOnly;
   }

   /**
    * Draws one HUD frame in this order: hit flash, shield and hull bars, cargo label, used-item
    * counter, the icon row (x from 0 to 205), the aim marker, the top-centre line, then the
    * message queue. mode starts as the alarm flag, but later steps reuse it for the marker's y and
    * the projected cargo, so lastMode receives whichever value it held last.
    */
   public final void drawHud(long deltaTime, long remainingTime, Clock player, boolean alarmOn) {
      int mode = alarmOn ? 1 : 0;
      // When hidden, the message timer is paused as well as the drawing.
      if (!this.visible) {
         return;
      }

      if (this.flashPending) {
         this.flashPending = false;
         // Anchor 33 is BOTTOM|HCENTER, so the flash hangs centred on the bottom screen edge.
         Globals.graphics.drawImage(this.hitFlash, Globals.screenWidth >> 1, Globals.screenHeight, 33);
      }

      if (this.hasShield) {
         Globals.graphics.drawImage(this.shieldPanel, 0, 17, 0);
         // Copies rows 9-17 of the bar frame, mirrored (transform 2), with the bottom-left corner
         // at (20, 33).
         Globals.graphics.drawRegion(this.hullBarFrame, 0, 9, 79, 9, 0, 20, 33, 36);
         int width = this.hullBarFull.getWidth();
         // Fill width is percent/100 times the image width. At 50% of an 80-px image, 40 px are
         // filled. The rightmost columns are copied and mirrored, so the bar grows right from x =
         // 20.
         int filled = (int)(player.defense.getShieldPercent() / 100.0F * width);
         Globals.graphics.drawRegion(this.hullBarFull, width - filled, 0, filled, this.hullBarFull.getHeight(), 2, 20, 33, 36);
      }

      Globals.graphics.drawRegion(this.hullBarFrame, 0, 0, 79, 9, 0, 20, 58, 36);
      // The hull panel is placed below the shield panel's height even when no shield is drawn.
      Globals.graphics.drawImage(this.hullPanel, 0, this.shieldPanel.getHeight() + 17, 0);
      int width = this.hullBarEmpty.getWidth();
      int filled = (int)(player.getHullPercent() / 100.0F * width);
      Globals.graphics.drawRegion(this.hullBarEmpty, width - filled, 0, filled, this.hullBarEmpty.getHeight(), 2, 20, 58, 36);
      if (this.hasShieldBar) {
         int shieldWidth = this.hullBarShield.getWidth();
         // Armour fill is drawn over the hull bar at the same spot and with the same mirroring.
         int shieldFilled = (int)(player.defense.getArmorPercent() / 100.0F * shieldWidth);
         Globals.graphics.drawRegion(this.hullBarShield, shieldWidth - shieldFilled, 0, shieldFilled, this.hullBarShield.getHeight(), 2, 20, 58, 36);
      }

      TextRenderer.drawLabel(new StringBuffer().append(GameState.getPlayer().getCargoUsed()).append(" / ").append(GameState.getPlayer().getCargoCapacity()).append("t").toString(), 105, 20, 1);
      int selectedItemId;
      // usedItemRow is the row that last used an item (1-4). The > 0 check keeps the -1 start value
      // and the 0 reset value from indexing the array.
      if (!this.aimActive && usedItemRow > 0 && (selectedItemId = player.getSelectedItemId()) >= 0 && this.inventoryItems[usedItemRow - 1] != null) {
         // The item icon sits one text line above the bottom edge, and its "x<amount>" count sits
         // on the bottom edge.
         FaceSprites.drawIcon(selectedItemId, this.itemsImage, 0, Globals.screenHeight - TextRenderer.getLineHeight(), 36);
         TextRenderer.drawAligned(new StringBuffer().append("x").append(this.inventoryItems[usedItemRow - 1].getAmount()).toString(), 4, Globals.screenHeight - 2, 1, 33);
      }

      int height = this.hudSprite.getHeight();
      if (this.hasPrimary) {
         if (player.isPrimaryReady()) {
            // Frame 4 shows a ready primary weapon and frame 5 one that is not ready.
            this.hudSprite.setFrame(4);
         } else {
            this.hudSprite.setFrame(5);
         }

         this.hudSprite.setPosition(0, 0);
         this.hudSprite.paint(Globals.graphics);
         // The clip top moves up as charge grows. With a 16-px icon at charge 0.5, the top is 16 +
         // 2 - 8 = 10, so only the lower half of the overlay shows.
         Globals.graphics.setClip(2, height + 2 - (int)(player.getPrimaryCharge() * height), height, height);
         this.hudSprite.setFrame(4);
         this.hudSprite.setPosition(30, 0);
         this.hudSprite.paint(Globals.graphics);
         Globals.graphics.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
      }

      if (player.isLocked()) {
         this.hudSprite.setFrame(1);
      } else {
         this.hudSprite.setFrame(2);
      }

      this.hudSprite.setPosition(50, 0);
      // The lock icon blinks while the current message is string 276, the text of setMessage id 7.
      if (this.messages[1] == null || !this.messages[1].text.equals(Globals.strings.get(276)) || MenuRenderer.isBlinkTick()) {
         this.hudSprite.paint(Globals.graphics);
      }

      if (this.hasAlarm) {
         if (mode != 0) {
            this.hudSprite.setFrame(14);
         } else {
            this.hudSprite.setFrame(15);
         }

         this.hudSprite.setPosition(85, 0);
         this.hudSprite.paint(Globals.graphics);
      }

      if (player.hasSecondary()) {
         this.hudSprite.setFrame(12);
         this.hudSprite.setPosition(105, 0);
         this.hudSprite.paint(Globals.graphics);
         if (player.isSecondaryCharging()) {
            // While charging, the overlay uses 1 minus the charge. At charge 0.25, the clip top is
            // height + 2 - 0.75 × height.
            Globals.graphics.setClip(Globals.screenWidth - 2 - this.iconSize, height + 2 - (int)((1.0F - player.getSecondaryCharge()) * height), height, height);
         } else {
            Globals.graphics.setClip(Globals.screenWidth - 2 - this.iconSize, height + 2 - (int)(player.getSecondaryCharge() * height), height, height);
         }

         this.hudSprite.setFrame(11);
         this.hudSprite.setPosition(145, 0);
         this.hudSprite.paint(Globals.graphics);
         Globals.graphics.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
      }

      this.hudSprite.setFrame(17);
      this.hudSprite.setPosition(185, 0);
      this.hudSprite.paint(Globals.graphics);
      if (GameState.getPlayer().getSignalCount() > 0) {
         this.hudSprite.setFrame(7);
      } else {
         this.hudSprite.setFrame(9);
      }

      this.hudSprite.setPosition(205, 0);
      this.hudSprite.paint(Globals.graphics);
      // The marker flies from the selected direction (1 up, 2 right, 3 down, 4 left) toward the
      // centre at 1 px per 10 ms. For example, a distance of 30 with a 50 ms frame becomes 25.
      if (this.aimActive) {
         int direction = this.selectedRow;
         this.distance = (int)(this.distance - deltaTime / 10L);
         boolean arrived = false;
         if (this.distance <= 0) {
            this.distance = 0;
            arrived = true;
         }

         int x = (Globals.screenWidth >> 1) + (direction == 2 ? this.distance : (direction == 4 ? -this.distance : 0));
         mode = (Globals.screenHeight >> 1) + (direction == 1 ? -this.distance : (direction == 3 ? this.distance : 0));
         this.quickMenuSprite.setRefPixelPosition(x, mode);
         this.quickMenuSprite.setFrame(2);
         // once the marker has arrived it blinks
         if (!arrived || arrived && MenuRenderer.isBlinkTick()) {
            this.quickMenuSprite.paint(Globals.graphics);
            // In the items menu the marker carries the used item's icon; in the wingmen menu it
            // carries the order symbol (frame 6 plus the row).
            if (this.menuState == 1) {
               int itemId;
               if ((itemId = player.getSelectedItemId()) >= 0) {
                  FaceSprites.drawIcon(itemId, this.itemsImage, x, mode, 3);
               }
            } else if (this.menuState == 3) {
               this.quickMenuSprite.setRefPixelPosition(x, mode);
               this.quickMenuSprite.setFrame(6 + this.selectedRow);
               this.quickMenuSprite.paint(Globals.graphics);
            }
         }

         this.animTimer = (int)(this.animTimer + deltaTime);
         // After 1500 ms the marker is hidden; handleInput resets the timer when it launches a new
         // marker.
         if (this.animTimer > 1500) {
            this.aimActive = false;
         }
      }

      // Only one top-centre line is shown, in this priority: the countdown (colour 2 under 10 s),
      // then cargo after an item pickup message, then projected cargo while mining (colour 2
      // above capacity), then kills:deaths for mission type 12.
      if (remainingTime > 0L) {
         // Countdown style 2 is used below 10000 ms.
         TextRenderer.drawAligned(DurationFormatter.formatDuration(remainingTime), Globals.screenWidth >> 1, 2, remainingTime < 10000L ? 2 : 1, 24);
      } else if (this.messages[1] != null && this.messages[1].icon != null && !this.messages[1].singleItem) {
         TextRenderer.drawAligned(new StringBuffer().append(GameState.getPlayer().getCargoUsed()).append(" / ").append(GameState.getPlayer().getCargoCapacity()).append("t").toString(), Globals.screenWidth >> 1, 2, 1, 24);
      } else if (player.isMiningGameOn()) {
         mode = GameState.getPlayer().getCargoUsed() + player.getMiningAmount();
         TextRenderer.drawAligned(new StringBuffer().append(mode).append(" / ").append(GameState.getPlayer().getCargoCapacity()).append("t").toString(), Globals.screenWidth >> 1, 2, mode > GameState.getPlayer().getCargoCapacity() ? 2 : 1, 24);
      } else if (GameState.getCurrentTask().getKind() == 12) {
         TextRenderer.drawAligned(new StringBuffer().append(player.stats.kills).append(" : ").append(player.stats.deaths).toString(), Globals.screenWidth >> 1, 2, 1, 24);
      }

      if (this.hasMessages) {
         // The frame's delta drives the queue timer, so messages time out only while the HUD is
         // drawn.
         this.updateMessageTimer((int)deltaTime);
         this.drawMessages();
      }

      this.lastMode = mode;
   }

   /**
    * Draws up to two digits. The tens digit sits at x and the ones digit at x + 14, so 27 paints
    * frames 2 and 7. A single digit is drawn only at x + 14, which keeps the ones column aligned.
    */
   public final void drawAlarmNumber(int number, int x, int y, boolean unused) {
      if (number > 9) {
         this.alarmNumbers.setFrame(number / 10);
         this.alarmNumbers.setPosition(x, y);
         this.alarmNumbers.paint(Globals.graphics);
      }

      this.alarmNumbers.setFrame(number % 10);
      this.alarmNumbers.setPosition(x + 14, y);
      this.alarmNumbers.paint(Globals.graphics);
   }

   /**
    * Shown only while the hero is not ready. The faction logo is loaded on the first call and
    * reused after that, next to three lines: the hero name, the location with string 41, and the
    * security label from string 225 plus the security level.
    */
   public final void drawLogo() {
      if (!GameState.isHeroReady()) {
         if (this.logoImage == null) {
            String path = new StringBuffer().append("/data/interface/logo_").append(GameState.getCurrentLocation().getFaction()).append(".aei").toString();
            this.logoImage = ImageUtils.loadImage(path, true);
         }

         int textX = this.logoImage.getWidth() + 6;
         Globals.graphics.drawImage(this.logoImage, 3, 3, 20);
         TextRenderer.drawLabel(GameState.getHero().getName(), textX, 3, 0);
         TextRenderer.drawLabel(new StringBuffer().append(GameState.getCurrentLocation().getName()).append(" ").append(Globals.strings.get(41)).toString(), textX, 3 + TextRenderer.getLineHeight(), 1);
         TextRenderer.drawLabel(new StringBuffer().append(Globals.strings.get(220)).append(": ").append(Globals.strings.get(225 + GameState.getCurrentLocation().getSecurityLevel())).toString(), textX, 3 + 2 * TextRenderer.getLineHeight(), 1);
      }
   }

   /**
    * While targeting, it advances the crosshair one frame each time more than 25 ms have built up,
    * at most one frame per call. A 60 ms frame therefore steps on the following call, leaving 35
    * ms. handleInput ends targeting once the last frame is reached.
    */
   public final void drawQuickMenu(int deltaTime) {
      int midY = Globals.screenHeight >> 1;
      int midX = Globals.screenWidth >> 1;
      if (this.targeting) {
         if (this.animTimer > 25) {
            this.animTimer -= 25;
            this.crosshairSprite.nextFrame();
         }

         this.animTimer += deltaTime;
         this.crosshairSprite.setRefPixelPosition(midX, midY);
         this.crosshairSprite.paint(Globals.graphics);
         return;
      }

      if (this.menuOpen) {
         // Resting ring radius: half the crosshair, plus 5, plus half a slot. With a 32-px
         // crosshair and 24-px slots that is 16 + 5 + 12 = 33.
         int minOffset = (this.crosshairSprite.getHeight() >> 1) + 5 + (this.quickMenuSprite.getHeight() >> 1);
         if (this.menuState == 0) {
            this.crosshairSprite.setRefPixelPosition(midX, midY);
            this.crosshairSprite.paint(Globals.graphics);
            minOffset = (this.crosshairSprite.getHeight() >> 1) + 5 + (this.quickMenuSprite.getHeight() >> 1);
         } else {
            if (this.distance > 0) {
               // In a submenu the marker distance shrinks by one pixel per 3 ms.
               this.distance -= deltaTime / 3;
               if (this.distance < 0) {
                  this.distance = 0;
               }
            }

            this.crosshairSprite.setRefPixelPosition(midX, midY);
            this.crosshairSprite.paint(Globals.graphics);
         }

         if (this.offset > minOffset) {
            // The ring slides in by one pixel per millisecond and stops at the resting radius.
            this.offset -= deltaTime;
            if (this.offset < minOffset) {
               this.offset = minOffset;
            }
         }

         Item[] items;
         if (this.menuState == 1) {
            // Equipment is read fresh for the items menu; items is used only in state 1.
            items = GameState.getPlayer().getEquipment(1);
         } else {
            items = this.quickItems;
         }

         for(int slot = 0; slot < 4; ++slot) {
            // Each slot uses its flag frame, except the selected slot, which uses frame 2.
            this.quickMenuSprite.setFrame(this.menuFlags[this.menuState][slot]);
            if (slot == this.selectedRow - 1) {
               this.quickMenuSprite.setFrame(2);
            }

            // Slots 0-3 sit above, right of, below and left of the centre at the current offset.
            int x = midX + (slot == 1 ? this.offset : (slot == 3 ? -this.offset : 0));
            int y = midY + (slot == 0 ? -this.offset : (slot == 2 ? this.offset : 0));
            this.quickMenuSprite.setRefPixelPosition(x, y);
            this.quickMenuSprite.paint(Globals.graphics);
            if (this.menuState == 0) {
               if (this.menuFlags[this.menuState][slot] > 0) {
                  // Main-menu symbols are frames 3-6, one per enabled slot.
                  this.quickMenuSprite.setFrame(slot + 3);
                  this.quickMenuSprite.paint(Globals.graphics);
               }
            } else if (this.menuState == 1) {
               // State 1 is entered only after items were found, so the equipment array is
               // non-null here.
               if (slot < items.length && items[slot] != null && items[slot].getAmount() > 0) {
                  FaceSprites.drawIcon(items[slot].getId(), this.itemsImage, x, y, 3);
                  TextRenderer.drawAligned(new StringBuffer().append("x").append(items[slot].getAmount()).toString(), x, y + (FaceSprites.iconHeight >> 1), 1, 24);
               }
            } else if (this.menuState == 3) {
               // Wingman order symbols are frames 7-10.
               this.quickMenuSprite.setFrame(slot + 7);
               this.quickMenuSprite.paint(Globals.graphics);
            }
         }

         if (this.selectedRow > 0) {
            // The selected slot's label is shown near the top centre.
            TextRenderer.drawAligned(this.menuTexts[this.menuState][this.selectedRow - 1], midX, 10, 0, 24);
         }

         if (GameState.wingmenTimeLeft > 0) {
            TextRenderer.drawAligned(new StringBuffer().append(Globals.strings.get(152)).append(": ").append(DurationFormatter.formatDuration(GameState.wingmenTimeLeft)).toString(), midX, Globals.screenHeight - 30, 0, 24);
         }
      }
   }

   // key codes: 2 up, 32 right, 64 down, 4 left, 256 fire, 8192 menu toggle
   public final boolean handleInput(int key, SpaceLevel level, TargetHud targetHud) {
      if (key == 8192) {
         // Closing only clears busy and targeting. menuOpen stays true, so a later menu key passes
         // this test again without acting.
         if (this.busy && this.menuOpen) {
            this.busy = false;
            this.targeting = false;
            return this.busy;
         }

         if (!this.targeting) {
            this.aimActive = false;
            this.animTimer = 0;
            this.selectedRow = 0;
            // Starts the ring beyond the larger screen side so it slides in from off-screen.
            this.offset = MathUtil.max(Globals.screenWidth, Globals.screenHeight) + this.quickMenuSprite.getHeight();
            this.crosshairSprite.setFrame(0);
            this.menuOpen = false;
            this.targeting = true;
            this.animTimer = 0;
            this.busy = true;
            Globals.sound.playSfx(4);
            return this.busy;
         }
      }

      // Any key that arrives after the crosshair has reached its last frame opens the main menu
      // instead of being handled.
      if (this.targeting && this.crosshairSprite.getFrame() >= this.crosshairSprite.getRawFrameCount() - 1) {
         this.targeting = false;
         this.menuOpen = true;
         this.menuState = 0;
         return this.busy;
      }

      int previousState = this.menuState;
      if (this.busy && this.menuOpen) {
         int previousRow = this.selectedRow;
         if (this.selectedRow > 0 && key == 256) {
            // Fire is turned into the selected slot's direction key, so it activates through the
            // same code path.
            key = this.selectedRow == 1 ? 2 : (this.selectedRow == 2 ? 32 : (this.selectedRow == 3 ? 64 : 4));
         }

         // a direction other than the selected one only moves the selection
         if (this.selectedRow == 0 || this.selectedRow == 1 && key != 2 || this.selectedRow == 2 && key != 32 || this.selectedRow == 3 && key != 64 || this.selectedRow == 4 && key != 4) {
            switch(key) {
            case 2:
               this.selectedRow = 1;
               Globals.sound.playSfx(4);
               break;
            case 4:
               this.selectedRow = 4;
               Globals.sound.playSfx(4);
               break;
            case 32:
               this.selectedRow = 2;
               Globals.sound.playSfx(4);
               break;
            case 64:
               this.selectedRow = 3;
               Globals.sound.playSfx(4);
               break;
            case 256:
               if (this.selectedRow == 0) {
                  // Fire with no selection closes the menu through the menu-key path.
                  this.handleInput(8192, level, targetHud);
               }
               break;
            default:
               break;
            }

            // Selecting a slot whose label is empty falls back to the previous selection.
            if (this.selectedRow == 0 && this.selectedRow == 3 && !level.getWorld().isSecondaryCharging() && !level.getWorld().isBoosting() || this.selectedRow > 0 && this.menuTexts[this.menuState][this.selectedRow - 1].equals("")) {
               this.selectedRow = previousRow;
            }

            return this.busy;
         }

         switch(this.menuState) {
         // Other keys keep the items menu open; a direction or fire uses the mapped slot and then
         // closes the menu.
         case 1:
            if (key != 2 && key != 32 && key != 64 && key != 4 && key != 256) {
               this.busy = true;
               break;
            }

            // Keys map to item slots 0 up, 1 right, 2 down, 3 left. usedItemRow records the row so
            // drawHud can show that item's remaining count.
            int slot = key == 2 ? 0 : (key == 32 ? 1 : (key == 64 ? 2 : (key == 4 ? 3 : this.selectedRow)));
            if (!this.menuTexts[1][slot].equals("")) {
               int itemId = GameState.getPlayer().getEquipment(1)[slot].getId();
               level.getWorld().useItem(GameState.getPlayer().getEquipment(1)[slot].getId());
               Globals.selectedItemId = itemId;
               usedItemRow = this.selectedRow;
            }

            this.busy = false;
            break;
         case 3:
            Entity[] units;
            if ((units = level.getUnits()) != null) {
               wingmanOrder = key == 2 ? 2 : (key == 32 ? 4 : (key == 64 ? 3 : (key == 4 ? 1 : 0)));
               this.setMessage(wingmanOrder == 2 ? 16 : (wingmanOrder == 4 ? 17 : (wingmanOrder == 1 ? 19 : 18)), level.getWorld());
               // Toggles the left slot's label between strings 151 and 150, and setMessage id 19
               // shows that label.
               this.menuTexts[3][3] = this.menuTexts[3][3].equals(Globals.strings.get(151)) ? Globals.strings.get(150) : Globals.strings.get(151);

               for(int index = 0; index < units.length; ++index) {
                  if (units[index].isWingman() && !units[index].isDestroyed()) {
                     if (wingmanOrder == 0) {
                        this.busy = true;
                     } else {
                        // Only the attack-style order 4 passes the locked target. Destroyed units
                        // and units that are not wingmen get no order.
                        units[index].setTarget(wingmanOrder, wingmanOrder == 4 ? targetHud.getLockedTarget() : null);
                     }
                  }
               }

               this.busy = false;
            }
            break;
         default:
            switch(key) {
            case 2:
               if (!this.menuTexts[0][0].equals("")) {
                  // Labels are refreshed before the items menu opens, so the counts are current.
                  this.refreshItemLabels();
                  this.menuState = 1;
                  this.busy = true;
                  Globals.sound.playSfx(4);
               }
               break;
            case 4:
               // Outside story missions, task kinds 11, 0 and 23 allow the left action; any other
               // kind shows message 21 instead.
               if (!GameState.getCurrentTask().isStoryMission() && GameState.getCurrentTask().getKind() != 11 && GameState.getCurrentTask().getKind() != 0 && GameState.getCurrentTask().getKind() != 23) {
                  this.setMessage(21, level.getWorld());
                  Globals.sound.playSfx(4);
               } else if (!this.menuTexts[0][3].equals("")) {
                  this.pendingAction = true;
                  Globals.sound.playSfx(4);
               }

               this.busy = false;
               break;
            case 32:
               if (!this.menuTexts[0][1].equals("")) {
                  level.getWorld().triggerEquipment();
                  Globals.sound.playSfx(4);
               }

               this.busy = false;
               break;
            case 64:
               if (!this.menuTexts[0][2].equals("")) {
                  this.menuState = 3;
                  this.busy = true;
                  Globals.sound.playSfx(4);
               }
               break;
            case 256:
               this.busy = false;
               break;
            default:
               break;
            }
            break;
         }

         if (!this.busy) {
            // When the menu closes, a marker starts from the ring edge, except for the main menu's
            // right and left actions.
            this.aimActive = this.menuState != 0 || this.selectedRow != 2 && this.selectedRow != 4;
            this.distance = (this.crosshairSprite.getHeight() >> 1) + 5 + (this.quickMenuSprite.getHeight() >> 1);
            this.animTimer = 0;
         }
      }

      // On a change of menu state, the selection is cleared and the ring slides in again from
      // off-screen.
      if (this.menuState != previousState) {
         this.selectedRow = 0;
         this.offset = MathUtil.max(Globals.screenWidth, Globals.screenHeight) + this.quickMenuSprite.getHeight();
         this.distance = (this.crosshairSprite.getHeight() >> 1) + 5 + (this.quickMenuSprite.getHeight() >> 1);
      }

      return this.busy;
   }

   /**
    * Polled by the caller, which then calls clearPendingAction.
    */
   public final boolean hasPendingAction() {
      return this.pendingAction;
   }

   public final void clearPendingAction(boolean unused) {
      this.pendingAction = false;
   }

   public static void initStatics() {
      // -1, unlike the 0 set by clearStatics, marks that no item has been used since the class was
      // loaded.
      usedItemRow = -1;
   }

   /**
    * Resets the wingman order and usedItemRow to 0, so the selected-item counter in drawHud stays
    * hidden.
    */
   public static void clearStatics() {
      wingmanOrder = 0;
      usedItemRow = 0;
   }

   /** One line of the message queue: its text, an optional item icon, and type 1 for alerts. */
   static final class Entry {
      String text;
      Image icon;
      /**
       * Item id that drawMessages passes to FaceSprites.drawIcon.
       */
      int iconIndex;
      int type;
      /**
       * True for lines queued with singleItem; drawHud then does not switch the top-centre line to
       * the cargo total.
       */
      boolean singleItem;

      Entry(String text) {
         // Type 0 marks an ordinary line; drawMessages gives type 1 the alert style.
         this(text, 0);
      }

      Entry(String text, int type) {
         this.text = text;
         this.type = type;
      }
   }
}
