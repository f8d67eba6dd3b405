/*
 * Builds a scrolling text panel about the primary task and the secondary task's agent, with a
 * pop-up option list and a yes/no MessageBox. reset derives all layout, text lines and options
 * from GameState, so it must run again whenever the tasks change; handleKey does this itself after
 * dropping the secondary task. handleKey and render route input and drawing by mode, checked in
 * this order: galaxy map, confirmation box, option list, then the scroll view. Picking a map
 * option hands keys and drawing to the GalaxyMapScreen kept by GameplayScreen until that screen's
 * handleKey returns false.
 */
package TelviNex.Main;

import TelviNex.FaceSprites;
import TelviNex.GameState;
import TelviNex.Globals;
import TelviNex.ImageUtils;
import TelviNex.Item;
import TelviNex.Loot;
import TelviNex.MedalRegistry;
import TelviNex.MenuRenderer;
import TelviNex.MessageBox;
import TelviNex.TextResources;

import javax.microedition.lcdui.Image;

public final class MissionMapPanel
{
    private GalaxyMapScreen galaxyMap;

    private MessageBox menu;

    /**
     * While true, the confirmation box takes every key and is drawn over the panel.
     */
    private boolean menuOpen;

    private int margin;

    private int top;

    private int scrollY;

    private int contentHeight;

    private int viewHeight;

    private int viewWidth;

    private int scrollbarHeight;

    /**
     * True while the option list is open; scrolling is frozen meanwhile.
     */
    private boolean expanded;

    /**
     * While true, handleKey and render forward everything to galaxyMap.
     */
    private boolean mapActive;

    private int menuY;

    /**
     * One flag per option, with 1 on the highlighted option and 0 on the rest; null when there are
     * no options, which also disables the toggle key and blanks the left soft key.
     */
    private int[] optionFlags;

    private int selection;

    private int labelWidth;

    private String[] descLines;

    private String[] detailLines;

    private boolean finished;

    private Image[] icons;

    private Image mapImage;

    private Image sideMapImage;

    /**
     * 1 only while the tutorial runs with an active primary task, else 0; it shifts the indexes of
     * the secondary-task options.
     */
    private int optionCount;

    private boolean showDescription;

    public MissionMapPanel()
    {
        this.reset();
    }

	public final void reset()
    {
        this.margin = 9;
        this.top = 20;
        this.showDescription = false;
        if(this.mapImage == null)
        {
            this.mapImage = ImageUtils.loadImage("/data/interface/menu_map_mainmission.aei", true);
            this.sideMapImage = ImageUtils.loadImage("/data/interface/menu_map_sidemission.aei", true);
        }
        if(!GameState.isTutorialDone())
        {
        	// During the tutorial, the stage text has its '#' filled with the primary task's
        	// description.
        	String text = Globals.texts.getString(TextResources.stageTextIds[GameState.getTutorialStage()]);
            text = GameState.replaceSubstring(text, GameState.getPrimaryTask().getDescription(), "#");
            this.descLines = TelviNex.TextRenderer.splitLines(text, Globals.screenWidth - 2 * this.margin - 4);
        }
        else if(MedalRegistry.isMedalsUnlocked() && GameState.getPlayer().getType() != 8)
        {
            this.showDescription = true;
            this.descLines = TelviNex.TextRenderer.splitLines(Globals.texts.getString(326), Globals.screenWidth - 2 * this.margin - 4);
        }
        if(GameState.getSecondaryTask().isEmpty())
            this.detailLines = TelviNex.TextRenderer.splitLines(Globals.texts.getString(69), Globals.screenWidth - 2 * this.margin - 4);
        else
        {
            this.icons = FaceSprites.loadFaceImages(GameState.getSecondaryTask().getAgent().getIconData());
            this.detailLines = TelviNex.TextRenderer.splitLines(GameState.getSecondaryTask().getAgent().getDescription(), Globals.screenWidth - 2 * this.margin - 4);
        }
        // Content is drawn from scrollY, which runs from top (unscrolled) down to top + viewHeight
        // - contentHeight.
        this.scrollY = this.top;
        this.viewHeight = Globals.screenHeight - this.scrollY - 16 - 5;
        this.viewWidth = Globals.screenWidth - 2 * this.margin;
        // The description block counts only when render draws it; the last three terms cover the
        // button rows and the agent face panel.
        this.contentHeight = (GameState.isTutorialDone() && !this.showDescription ? 0 : TelviNex.TextRenderer.measureLines(this.descLines)) + TelviNex.TextRenderer.measureLines(this.detailLines) + 8 + 36 + 4 + FaceSprites.panelHeight;
        if(GameState.getSecondaryTask().isEmpty())
            this.contentHeight -= FaceSprites.panelHeight + 4;
        this.scrollbarHeight = 0;
        if(this.contentHeight > this.viewHeight)
        {
            // Thumb length follows the visible share: a 100-px view over 250 px of content gives a
            // 40-px thumb. The view narrows by 5 px to make room for the bar.
            this.scrollbarHeight = (int)((float)this.viewHeight / (float)this.contentHeight * (float)this.viewHeight);
            this.viewWidth -= 5;
        }
        this.expanded = false;
        this.optionCount = GameState.isTutorialDone() || !GameState.getPrimaryTask().isActive() ? 0 : 1;
        // a secondary task adds "show on map" and "cancel" options
        int numOptions = GameState.getSecondaryTask().isEmpty() ? this.optionCount : this.optionCount + 2;
        this.optionFlags = null;
        if(numOptions > 0)
        {
            this.optionFlags = new int[numOptions];
            int j = 0;
            for(j = 0; j < this.optionFlags.length; j++)
                this.optionFlags[j] = 0;

            // The first option starts highlighted.
            this.optionFlags[0] = 1;
            this.selection = 0;
            if(this.optionCount > 0)
                this.labelWidth = 18 + TelviNex.TextRenderer.measureWidth(Globals.texts.getString(245) + " (" + Globals.texts.getString(278) + ")", 0);
            else
                this.labelWidth = 0;
            if(!GameState.getSecondaryTask().isEmpty())
            {
                int w1 = 18 + TelviNex.TextRenderer.measureWidth(Globals.texts.getString(244), 0);
                int w2 = 18 + TelviNex.TextRenderer.measureWidth(Globals.texts.getString(245) + " (" + Globals.texts.getString(279) + ")", 0);
                int w = TelviNex.MathUtil.max(w1, w2);
                if(w > this.labelWidth)
                    this.labelWidth = w;
            }
            this.menu = new MessageBox();
            // The box grows upward from 40 px above the bottom; with a 208-px screen and three
            // options it starts at y 138.
            this.menuY = Globals.screenHeight - 40 - this.optionFlags.length * 10;
        }
        this.finished = false;
    }

    public final boolean handleKey(int keyFlags)
    {
        if(this.mapActive)
        {
            // The map signals that it is done by returning false; control then returns to this
            // panel.
            if(!this.galaxyMap.handleKey(keyFlags))
                this.mapActive = false;
            return true;
        }
        if(this.menuOpen)
        {
            if(keyFlags == 4)
                this.menu.moveUp();
            if(keyFlags == 32)
                this.menu.moveDown();
            if(keyFlags == 256)
            {
                // Only a "yes" answer drops the secondary task; on either answer the box closes.
                if(this.menu.isConfirmed())
                {
                    if(GameState.getSecondaryTask().getKind() == 0 || GameState.getSecondaryTask().getKind() == 3 || GameState.getSecondaryTask().getKind() == 5)
                    {
                        Item[] inventory = GameState.getPlayer().getItems();
                        if(inventory != null)
                        {
                            int index = 0;
                            // Removes the first usable item with id 116 and sets finished, so
                            // isFinished reports it.
                            do
                            {
                                if(index >= inventory.length)
                                    break;
                                if(inventory[index].isUsable() && inventory[index].getId() == 116)
                                {
                                    GameState.getPlayer().removeItem(inventory[index]);
                                    this.finished = true;
                                    break;
                                }
                                index++;
                            } while(true);
                        }
                    }
                    else
                    if(GameState.getSecondaryTask().getKind() == 11)
                        GameState.setLastTarget(0);
                    if(GameState.getSecondaryTask().getAgent().isDone())
                        GameState.getSecondaryTask().getAgent().setDone(false);
                    // After the task is cleared, reset rebuilds the text, layout and options for
                    // the empty slot.
                    GameState.setSecondaryTask(Loot.EMPTY);
                    reset();
                }
                this.menuOpen = false;
            }
            return true;
        }
        if(this.expanded)
        {
            // Moving down or up wraps around the ends of the list and moves the single highlight
            // flag.
            if(keyFlags == 64)
            {
                this.optionFlags[this.selection] = 0;
                if(this.selection < this.optionFlags.length - 1)
                    this.selection++;
                else
                    this.selection = 0;
                this.optionFlags[this.selection] = 1;
            }
            if(keyFlags == 2)
            {
                this.optionFlags[this.selection] = 0;
                if(this.selection > 0)
                    this.selection--;
                else
                    this.selection = this.optionFlags.length - 1;
                this.optionFlags[this.selection] = 1;
            }
            if(keyFlags == 256)
            {
                switch(this.selection)
                {
                // With optionCount 1, selection 0 maps to the primary task, 1 to the secondary
                // task and 2 to the confirmation box. With optionCount 0, 0 maps to the secondary
                // task and 1 to the box.
                case 0:
                case 1:
                    Loot task = null;
                    if(this.optionCount > 0)
                    {
                        if(this.selection == 0)
                            task = GameState.getPrimaryTask();
                        else
                            task = GameState.getSecondaryTask();
                    } else
                    if(this.selection == 0)
                        task = GameState.getSecondaryTask();
                    else
                    {
                        this.menu.show(Globals.texts.getString(240), true);
                        this.menuOpen = true;
                        this.expanded = false;
                        return true;
                    }
                    // Reuses the galaxy map held by GameplayScreen, creating and storing it there
                    // on first use; otherwise it is re-entered with the chosen task.
                    this.galaxyMap = ((GameplayScreen)Globals.screens[1]).galaxyMap;
                    if(this.galaxyMap == null)
                    {
                        ((GameplayScreen)Globals.screens[1]).galaxyMap = new GalaxyMapScreen(true, task, false, -1);
                        this.galaxyMap = ((GameplayScreen)Globals.screens[1]).galaxyMap;
                    } else
                    {
                        this.galaxyMap.enter(true, task, false, -1);
                    }
                    this.mapActive = true;
                    break;

                case 2:
                    this.menu.show(Globals.texts.getString(240), true);
                    this.menuOpen = true;
                    break;
                }
                this.expanded = false;
            }
        }
        // This key returns false in every mode except the map and the confirmation box, which
        // return first.
        if(keyFlags == 8192)
            return false;
        if(keyFlags == 16384)
            if(this.optionFlags != null)
            {
                // Opens or closes the option list; without options the key does nothing.
                this.expanded = !this.expanded;
            } else
            {
                return true;
            }
        return true;
    }

    public final void render(int keyFlags, int tick)
    {
        if(this.mapActive)
        {
            // In map mode only the map is drawn, and the held keys pan it.
            this.galaxyMap.pan(keyFlags, tick);
            return;
        }
        MenuRenderer.drawMenuBackground();
        MenuRenderer.drawTitledFrame(Globals.texts.getString(33), false);
        if(this.scrollbarHeight > 0 && !this.expanded)
        {
            // Held keys arrive here as a bitmask, not as a single code. Each frame scrolls by
            // tick/8 px, for example 5 px at tick 40, clamped so neither end of the content leaves
            // the view.
            if((keyFlags & 2) != 0)
            {
                this.scrollY += tick / 8;
                if(this.scrollY > this.top)
                    this.scrollY = this.top;
            }
            if((keyFlags & 0x40) != 0)
            {
                this.scrollY -= tick / 8;
                if(this.scrollY + this.contentHeight < this.top + this.viewHeight)
                    this.scrollY = (this.top + this.viewHeight) - this.contentHeight;
            }
        }
        MenuRenderer.drawSoftKeys(this.optionFlags == null ? "" : Globals.texts.getString(136), Globals.texts.getString(65));
        Globals.graphics.setColor(0);
        // Content drawing is clipped to the view rectangle; the full-screen clip is restored
        // before the scroll bar and pop-ups are drawn.
        Globals.graphics.setClip(this.margin, this.top, this.viewWidth, this.viewHeight);
        int y = this.scrollY;
        if(!GameState.isTutorialDone() || this.showDescription)
        {
            drawButton(y, Globals.texts.getString(278), this.mapImage);
            y += 20;
            TelviNex.TextRenderer.drawLines(this.descLines, this.margin + 4, y, 1);
            y += TelviNex.TextRenderer.measureLines(this.descLines) + 4;
        }
        drawButton(y, Globals.texts.getString(279), this.sideMapImage);
        Loot task = GameState.getSecondaryTask();
        if(task.isEmpty())
        {
            y += 20;
        } else
        {
            y += 22;
            FaceSprites.drawFace(this.icons, this.margin, y, 20);
            TelviNex.TextRenderer.drawAligned(task.getAgent().name, this.margin + this.viewWidth, y, task.getAgent().getCount() <= 0 ? 1 : 0, 18);
            TelviNex.TextRenderer.drawAligned(task.getAgent().getTooltip(), this.margin + this.viewWidth, y + (TelviNex.TextRenderer.getLineHeight() << 1), 1, 18);
            y += FaceSprites.panelHeight + 2;
        }
        TelviNex.TextRenderer.drawLines(this.detailLines, this.margin + 4, y, 1);
        Globals.graphics.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
        if(this.scrollbarHeight > 0)
        {
            // Scroll distance is mapped onto the thumb's free travel: 100-px view, 250-px content,
            // 40-px thumb and 75 px scrolled give (75/150)*60 = 30.
            int thumbOffset = (int)((float)(this.top - this.scrollY) / (float)(this.contentHeight - this.viewHeight) * (float)(this.viewHeight - this.scrollbarHeight));
            Globals.graphics.setColor(MenuRenderer.frameColor);
            Globals.graphics.drawLine(this.margin + this.viewWidth + 2 + 1, this.top, this.margin + this.viewWidth + 2 + 1, (this.top + this.viewHeight) - 1);
            Globals.graphics.setColor(-35072);
            Globals.graphics.fillRect(this.margin + this.viewWidth + 2, this.top + thumbOffset, 3, this.scrollbarHeight);
            Globals.graphics.setColor(-4827904);
            Globals.graphics.drawLine(this.margin + this.viewWidth + 2, this.top + 1 + thumbOffset, this.margin + this.viewWidth + 2, (this.top + this.scrollbarHeight) - 2 + thumbOffset);
            Globals.graphics.drawLine(this.margin + this.viewWidth + 2, (this.top + this.scrollbarHeight) - 1 + thumbOffset, this.margin + this.viewWidth + 2 + 1, (this.top + this.scrollbarHeight) - 1 + thumbOffset);
            Globals.graphics.setColor(-11520);
            Globals.graphics.drawLine(this.margin + this.viewWidth + 2 + 1, this.top + 1 + thumbOffset, this.margin + this.viewWidth + 2 + 1, (this.top + this.scrollbarHeight) - 2 + thumbOffset);
            Globals.graphics.setColor(MenuRenderer.frameColor);
        }
        if(this.expanded)
        {
            MenuRenderer.drawBackgroundTiles();
            MenuRenderer.drawSoftKeys(this.optionFlags == null ? "" : Globals.texts.getString(136), Globals.texts.getString(65));
            // Options sit 10 px apart starting 15 px below menuY; the secondary task's rows move
            // down by optionCount rows.
            MenuRenderer.drawButton("", 1, this.menuY, this.labelWidth, 12 + (this.optionFlags.length + 1) * 10);
            if(this.optionCount > 0)
                MenuRenderer.drawLabelWithLock(Globals.texts.getString(245) + " (" + Globals.texts.getString(278) + ")", 1, this.menuY + 15, this.labelWidth, this.optionFlags[0] == 1, false, true);
            if(!GameState.getSecondaryTask().isEmpty())
            {
                MenuRenderer.drawLabelWithLock(Globals.texts.getString(245) + " (" + Globals.texts.getString(279) + ")", 1, this.menuY + 15 + this.optionCount * 10, this.labelWidth, this.optionFlags[this.optionCount] == 1, false, true);
                MenuRenderer.drawLabelWithLock(Globals.texts.getString(244), 1, this.menuY + 15 + 10 + this.optionCount * 10, this.labelWidth, this.optionFlags[this.optionCount + 1] == 1, false, true);
            }
        }
        if(this.menuOpen)
            this.menu.draw();
    }

    /**
     * Draws a 17-px header strip across the view at y, with a border, a corner mark, the icon and
     * the label to its right.
     */
    private void drawButton(int y, String label, Image img)
    {
        Globals.graphics.setColor(MenuRenderer.shadowColor);
        Globals.graphics.fillRect(this.margin, y, this.viewWidth, 17);
        Globals.graphics.setColor(0);
        Globals.graphics.drawRect(this.margin + 1, y + 1, this.viewWidth - 2 - 1, 16);
        Globals.graphics.setColor(MenuRenderer.frameColor);
        Globals.graphics.drawRect(this.margin, y, this.viewWidth - 1, 18);
        MenuRenderer.drawPanelCorner(this.margin, y, false);
        Globals.graphics.drawImage(img, this.margin + 6, y + 4, 20);
        TelviNex.TextRenderer.drawLabel(label, this.margin + 6 + img.getWidth() + 4, y + 4, 0);
    }

    /**
     * Set only when a confirmed drop removed an item with id 116; it stays set until clearFinished
     * or reset clears it.
     */
    public final boolean isFinished()
    {
        return this.finished;
    }

    public final void clearFinished(boolean clear)
    {
        this.finished = false;
    }

}
