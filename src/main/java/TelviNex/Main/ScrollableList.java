/*
 * A single-tab list view on TabView that draws rows and a scroll bar with no background, and whose
 * cursor wraps at both ends.
 */
package TelviNex.Main;

import TelviNex.MenuRenderer;

public final class ScrollableList extends TabView {
   private boolean hasSelection;

   public ScrollableList(int x, int y, int width, int height, String[] entries) {
      super(x, y, width, height, null, "");
      // No row is drawn as selected until cursorVisible is set.
      this.cursorVisible = false;
      this.textX = x;
      this.hasSelection = false;
      this.setTab(0, entries);
   }

   public final void paint() {
      this.paintItems();
      this.paintScrollBar();
   }

   protected final void paintBackground() {
   }

   public final void moveCursorDown() {
      // The list ends at the first null, so moving past the last row returns to the top.
      if(this.tabItems[this.tabIndex][this.itemIndex + 1] != null) {
         ++this.itemIndex;
      } else {
         this.firstVisible = 0;
         this.itemIndex = 0;
      }

      if(this.itemIndex > this.firstVisible + this.visibleCount) {
         ++this.firstVisible;
      }

      this.updateLayout();
   }

   public final void moveCursorUp() {
      if(this.itemIndex > 0) {
         --this.itemIndex;
      } else {
         // Wrap around to the last filled entry.
         int count = 1;
         while(this.tabItems[this.tabIndex][count++] != null) {
         }

         // With rows 0 to 2 filled, the loop stops at count 4, giving itemIndex 2 and firstVisible
         // 3 - visibleCount before the decrement below.
         this.itemIndex = count - 2;
         this.firstVisible = count - 1 - this.visibleCount;
      }

      if(this.firstVisible > 0) {
         --this.firstVisible;
      }

      this.updateLayout();
   }

   public final void paintItems() {
      // Draws up to visibleCount + 1 rows from firstVisible, stopping at the first null.
      for(int index = this.firstVisible; index < this.tabItems[this.tabIndex].length && this.tabItems[this.tabIndex][index] != null && index < this.firstVisible + this.visibleCount + 1; ++index) {
         this.paintItem(this.tabItems[this.tabIndex][index], index);
      }

   }

   protected final void paintItem(Object item, int index) {
      // Text width shrinks by 7 when a scroll thumb exists, leaving room for the bar.
      MenuRenderer.drawText(item.toString(), this.textX, this.contentTop + (index - this.firstVisible) * this.rowHeight, this.thumbHeight > 0?this.width - 7:this.width, index == this.itemIndex && this.cursorVisible);
   }

   public final int getItemCount() {
      return this.tabItems != null && this.tabItems[0] != null?this.itemCounts[0]:0;
   }
}
