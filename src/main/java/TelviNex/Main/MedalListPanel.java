/*
 * Shows the player's medals as a list of 18-px rows on tab 1 of the inherited list screen, each
 * row holding one frame of the medal sprite strip and a name text. The constructor turns the
 * MedalRegistry levels into one Entry per medal and builds the earned/total footer text once.
 * paint lets the superclass draw first and then adds the footer band, but only while tab 1 is
 * shown. paintItem draws a single row from its Entry and list index.
 */
package TelviNex.Main;

import TelviNex.Entry;
import TelviNex.Globals;
import TelviNex.ImageUtils;
import TelviNex.MedalRegistry;
import TelviNex.MenuRenderer;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MedalListPanel extends ShipHangarScreen
{
    private Sprite medalSprite;

    public MedalListPanel(String[] items, String flag)
    {
        super(items, flag);
        Image img = ImageUtils.loadImage("/data/interface/medals.aei", true);
        // The medal strip holds 51×18 frames. Rows are 18 px tall, so adjacent sprites touch.
        this.medalSprite = new Sprite(img, 51, 18);
        this.setRowHeight(18);
        int[] medals = MedalRegistry.getLevels();
        // Only medals with a level above zero are counted as earned, but every medal gets a row.
        // If the levels are null, the tab stays unset and the footer reads 0.
        int count = 0;
        if(medals != null)
        {
            int k = 0;
            for(k = 0; k < medals.length; k++)
                if(medals[k] > 0)
                    count++;

            Entry[] entries = new Entry[medals.length];
            for(k = 0; k < medals.length; k++)
                entries[k] = new Entry(k, medals[k]);

            super.setTab(1, entries);
        }
        this.footerLabel = Globals.texts.getString(63) + ": " + count + "/" + MedalRegistry.medals.length;
    }

    public final void paint()
    {
        super.paint();
        if(this.tabIndex == 1)
            this.drawFooter();
    }

    public final void drawFooter()
    {
        Globals.graphics.setColor(MenuRenderer.shadowColor);
        // The band starts 14 px above the panel's bottom and is 12 px tall, so it ends 2 px above
        // the bottom edge.
        Globals.graphics.fillRect(this.left + 2, (this.top + this.height) - 14, this.width - 4, 12);
        Globals.graphics.setColor(0);
        Globals.graphics.drawLine(this.left + 3, (this.top + this.height) - 15, this.width - 3, (this.top + this.height) - 15);
        Globals.graphics.drawLine(this.left + 3, (this.top + this.height) - 1, this.width - 3, (this.top + this.height) - 1);
        Globals.graphics.drawRect(this.left + 3, (this.top + this.height) - 13, this.width - 6, 10);
        Globals.graphics.setColor(MenuRenderer.frameColor);
        Globals.graphics.drawRect(this.left + 2, (this.top + this.height) - 14, this.width - 4, 12);
        TelviNex.TextRenderer.drawAligned(this.footerLabel, this.left + this.width - 3, (this.top + this.height) - 13, 1, 18);
    }

    public final void paintItem(Object obj, int index)
    {
        Entry entry = (Entry)obj;
        this.medalSprite.setFrame(entry.spriteFrame);
        // Row y is counted from the first visible row: with rowHeight 18, firstVisible 3 and index
        // 5, the sprite is drawn at contentTop + 37.
        this.medalSprite.setPosition(this.textX + 4, this.contentTop + (index - this.firstVisible) * this.rowHeight + 1);
        this.medalSprite.paint(Globals.graphics);
        // Text starts after 4 px, the 51-px sprite and a 5-px gap. Its width limit also takes off
        // the scroll bar and 2 px. The last argument is 2 for the selected row and 1 for the
        // others.
        MenuRenderer.drawTrimmedText(Globals.texts.getString(745 + entry.nameIndex), this.textX + 4 + 51 + 5, this.contentTop + (index - this.firstVisible) * this.rowHeight + 2, (this.width - this.textX - 51 - 4 - 5 - this.scrollBarWidth) - 2, this.itemIndex == index ? 2 : 1);
    }

}
