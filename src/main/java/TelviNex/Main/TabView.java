/*
 * A scrollable list view with an optional strip of two tabs. Each tab owns a 200-slot item array
 * whose item count ends at the first null slot. updateLayout recomputes, for the current tab only,
 * that count, how many rows fit, and the scroll bar thumb's size and offset. The cursor and tab
 * methods change itemIndex, firstVisible and tabIndex and then call it. paint draws background,
 * titled frame, tabs, visible rows and scroll bar in that order, and subclasses can override row
 * and header height, layout and item painting.
 */
package TelviNex.Main;

import TelviNex.Globals;
import TelviNex.MenuRenderer;
import TelviNex.TextRenderer;

public class TabView {

	protected int left;
	protected int top;
	protected int width;
	protected int height;
	protected String tabNames[];
	protected Object tabItems[][];
	protected int itemCounts[];
	protected int rowHeight = 8;
	protected int headerHeight;
	protected int textX;
	protected int contentTop;
	protected boolean hasTabs;
	protected int itemIndex;
	protected int tabIndex;
	protected int firstVisible;
	protected int visibleCount;
	protected int cursorOffset;
	protected boolean cursorVisible;
	protected String title;
	private int fontStyle;
	protected int thumbHeight;
	protected int scrollBarWidth;
	private int thumbOffset;
	private boolean backgroundVisible;

	public TabView(int left, int top, int width, int height, String[] tabNameList, String title) {
		// layout calls getRowHeight and getHeaderHeight during construction, so an override runs
		// before the subclass's own field initializers.
		layout(left, top, width, height, tabNameList, title);
		this.tabIndex = 0;
		this.backgroundVisible = true;
		this.cursorVisible = true;
	}

	private void layout(int left, int top, int width, int height, String[] tabNameList, String title) {
		// a full-screen view is inset to fit inside the frame
		if (left == 0 && top == 0 && width == Globals.screenWidth && height == Globals.screenHeight) {
			// Example: on a 240 by 320 screen the view becomes left 1, top 1, width 237, height
			// 302.
			top = 1;
			left = 1;
			width -= 3;
			height = height - 4 - 14;
		}
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
		this.hasTabs = true;
		if (tabNameList == null) {
			tabNameList = new String[] {""};
			this.hasTabs = false;
		}
		this.title = title;
		this.tabNames = tabNameList;
		// Every tab starts with 200 empty slots. The counts start at 200, but the updateLayout
		// pass below drops each to 0, since slot 0 is null.
		this.tabItems = new Object[tabNameList.length][200];
		this.itemCounts = new int[tabNameList.length];
		for (int i = 0; i < this.itemCounts.length; i++) {
			this.itemCounts[i] = 200;
		}
		this.cursorOffset = 0;
		this.itemIndex = 0;
		this.tabIndex = 0;
		this.firstVisible = 0;
		this.rowHeight = this.getRowHeight();
		this.headerHeight = this.getHeaderHeight();
		this.textX = left + 6;
		if (this.hasTabs) {
			this.contentTop = top + 14 + this.headerHeight;
		} else {
			this.contentTop = top + 14;
		}
		// The loop leaves tabIndex on the last tab, and the constructor sets it back to 0
		// afterwards.
		for (int i = 0; i < tabNameList.length; i++) {
			this.tabIndex = i;
			this.updateLayout();
		}
	}

	public final void setRowHeight(int pixels) {
		this.rowHeight = pixels;
	}

	public int getRowHeight() {
		return this.rowHeight;
	}

	public int getHeaderHeight() {
		return 16;
	}

	/**
	 * items are copied into a fresh 200-slot array, so at most 200 fit. The recount covers only
	 * the current tab, and any other tab is counted when it becomes current.
	 */
	public final void setTab(int tabIndex, Object[] items) {
		if (tabIndex > this.tabItems.length - 1) {
			System.out.println("ERROR: Tab " + tabIndex + " not available!");
			return;
		}
		this.tabItems[tabIndex] = new Object[200];
		for (int j = 0; j < items.length; j++) {
			this.tabItems[tabIndex][j] = items[j];
		}
		this.updateLayout();
	}

	public final Object getCurrentItem() {
		if (this.itemIndex < 0) {
			this.itemIndex = 0;
			return null;
		}
		if (this.tabItems[this.tabIndex] == null) {
			return null;
		}
		return this.tabItems[this.tabIndex][this.itemIndex];
	}

	public final int getTabIndex() {
		return this.tabIndex;
	}

	public final void setTabIndex(int tabIndex) {
		if (tabIndex < this.tabItems.length) {
			this.tabIndex = tabIndex;
			this.itemIndex = 0;
			this.firstVisible = 0;
			this.updateLayout();
		}
		// The view is repainted even when the index is out of range. The down-then-up cursor pair
		// re-runs the scroll logic and leaves the cursor at index 0.
		this.paint();
		this.moveCursorDown();
		this.moveCursorUp();
	}

	/**
	 * Example: top 0, height 100, contentTop 30 and rowHeight 8 give a row limit of 88. Row 7 is
	 * the first whose bottom, 94, passes it, so visibleCount is 6, and with 20 items the thumb is
	 * 70 times 7/20, which is 24 pixels.
	 */
	public void updateLayout() {
		this.thumbHeight = 0;
		this.scrollBarWidth = 0;
		// the item count of a tab ends at its first empty slot
		if (this.tabItems[this.tabIndex] != null)
			for (int n = 0; n < this.tabItems[this.tabIndex].length; n++) {
    				if (this.tabItems[this.tabIndex][n] == null) {
    					this.visibleCount = n - 1;
    					this.itemCounts[this.tabIndex] = n;
    					break;
    				}
    			}
		// If the scan finds no null slot, this tab keeps its previous count.
		this.visibleCount = this.itemCounts[this.tabIndex] - 1;
		for (int n = 0; n < this.itemCounts[this.tabIndex]; n++) {
			if (this.contentTop + (n + 1) * rowHeight > top + height - 12) {
				this.visibleCount = n - 1;
				this.thumbHeight = (int) ((this.height - this.contentTop + this.top)
						* ((float) n / this.itemCounts[this.tabIndex]));
				break;
			}
		}
		// firstVisible 2 of 20 items in a 70-pixel area gives an offset of 7. With zero items the
		// ratio is NaN, and the int cast makes it 0.
		this.thumbOffset = (int) ((this.height - this.contentTop + this.top)
				* ((float) this.firstVisible / this.itemCounts[this.tabIndex]));
		if (this.thumbHeight > 0)
			this.scrollBarWidth = 5;
	}

	public void moveCursorUp() {
		if (this.itemIndex > 0) {
			this.itemIndex--;
			// Scrolls up once the cursor reaches the top visible row, but never above the first item.
			if (this.itemIndex < this.firstVisible + 1 && this.firstVisible > 0)
				this.firstVisible--;
		}
		this.updateLayout();
	}

	/**
	 * The cursor never moves past the last slot or onto a null slot, and it scrolls when it
	 * reaches the last visible row unless it is on the last item. Example: with visibleCount 6 and
	 * firstVisible 0, reaching index 6 with more items after it sets firstVisible to 1.
	 */
	public void moveCursorDown() {
		if (this.itemIndex == this.tabItems[this.tabIndex].length - 1)
			return;
		if (this.tabItems[this.tabIndex][this.itemIndex + 1] != null) {
			this.itemIndex++;
			if (this.itemIndex > this.firstVisible + this.visibleCount - 1
					&& this.itemIndex < this.itemCounts[this.tabIndex] - 1)
				this.firstVisible++;
		}
		this.updateLayout();
	}

	public void previousTab() {
		if (this.tabIndex > 0) {
			this.tabIndex--;
			this.itemIndex = 0;
			this.firstVisible = 0;
		}
		this.updateLayout();
	}

	public void nextTab() {
		// Bounded by the tab names, so a view without tabs, holding one empty name, stays on tab
		// 0.
		if (this.tabIndex < this.tabNames.length - 1) {
			this.tabIndex++;
			this.itemIndex = 0;
			this.firstVisible = 0;
		}
		this.updateLayout();
	}

	public void paint() {
		this.paintBackground();
		MenuRenderer.drawButton(this.title, this.left, this.top, this.width, this.height);
		this.paintTabs();
		this.paintItems();
		this.paintScrollBar();
	}

	protected void paintBackground() {
		if (this.backgroundVisible) {
			Globals.graphics.setColor(MenuRenderer.highlightColor);
			Globals.graphics.fillRect(this.left, this.top, this.width, this.height);
		}
	}

	protected void paintTabs() {
		if (this.hasTabs) {
    			Globals.graphics.setColor(0);
    			Globals.graphics.drawLine(this.left + (this.width >> 1), this.top + 14, this.left + (this.width >> 1),
    					this.top + 14 + 14);
    			Globals.graphics.drawLine(this.left + this.width - (this.width >> 1) - 1, this.top + 14,
    					this.left + this.width - (this.width >> 1) - 1, this.top + 14 + 14);
    			Globals.graphics.setColor(MenuRenderer.frameColor);
    			Globals.graphics.drawLine(this.left + (this.width >> 1) - 1, this.top + 14, this.left
    					+ (this.width >> 1) - 1, this.top + 14 + 14);
    			Globals.graphics.drawLine(this.left + (this.width >> 1) + 1, this.top + 14, this.left
    					+ (this.width >> 1) + 1, this.top + 14 + 14);
    			Globals.graphics.drawLine(this.left + this.width - (this.width >> 1) - 2, this.top + 14, this.left
    					+ this.width - (this.width >> 1) - 2, this.top + 14 + 14);
    			Globals.graphics.drawLine(this.left + this.width - (this.width >> 1), this.top + 14, this.left
    					+ this.width - (this.width >> 1), this.top + 14 + 14);
    
    			// The fill covers the half opposite the current tab. Labels 0 and 1 are always
    			// drawn, so a tabbed view needs at least two names, and the current tab's label
    			// uses style 2.
    			switch (this.tabIndex) {
    			case 0:
    				Globals.graphics.drawLine(this.left + (this.width >> 1) - 1, this.top + 14 + 14, this.left + this.width
    						- 3, this.top + 14 + 14);
    				Globals.graphics.setColor(0);
    				Globals.graphics.fillRect(this.left + (this.width >> 1) + 2, this.top + 14 + 1, (this.width >> 1) - 3,
    						14 - 2);
    				Globals.graphics.setColor(MenuRenderer.accentColor);
    				Globals.graphics.fillRect(this.left + (this.width >> 1) + 3, this.top + 14 + 2, (this.width >> 1) - 5,
    						14 - 3);
    				break;
    			case 1:
    				Globals.graphics.drawLine(this.left + 3, this.top + 14 + 14, this.left + (this.width >> 1) + 1, this.top
    						+ 14 + 14);
    				Globals.graphics.setColor(0);
    				Globals.graphics.fillRect(this.left + 3, this.top + 14 + 1, (this.width >> 1) - 4, 14 - 2);
    				Globals.graphics.setColor(MenuRenderer.accentColor);
    				Globals.graphics.fillRect(this.left + 4, this.top + 14 + 2, (this.width >> 1) - 6, 14 - 3);
    				break;
    			}
    
    			MenuRenderer.drawPanelCorner(this.left + 2, this.top + 14, this.tabIndex == 0);
    			MenuRenderer.drawPanelCorner(this.left + (this.width >> 1) + 1, this.top + 14, this.tabIndex == 1);
    			TextRenderer.drawAligned(this.tabNames[0], this.left + this.width / 4, this.top + 14 + 1,
    					this.tabIndex == 0 ? 2 : 1, 24);
    			TextRenderer.drawAligned(this.tabNames[1], this.left + this.width - this.width / 4, this.top + 14 + 1,
    					this.tabIndex == 1 ? 2 : 1, 24);
		}
	}

	protected final void paintScrollBar() {
		// Drawn only when updateLayout found more rows than fit. The track runs down the right
		// edge, and the thumb rectangle is offset by thumbOffset and drawn 16 pixels shorter than
		// thumbHeight.
		if (this.thumbHeight > 0) {
			Globals.graphics.setColor(MenuRenderer.frameColor);
			Globals.graphics.drawLine(this.left + this.width - 7, this.contentTop + 2, this.left + this.width - 7,
					this.top + this.height - 3 - 14);
			Globals.graphics.setColor(0xffff7700);
			Globals.graphics.fillRect(this.left + this.width - 8, this.contentTop + 2 + this.thumbOffset, 3,
					this.thumbHeight - 14 - 2);
			Globals.graphics.setColor(0xffb65500);
			Globals.graphics.drawLine(this.left + this.width - 8, this.contentTop + 3 + this.thumbOffset, this.left
					+ this.width - 8, this.contentTop + this.thumbOffset + this.thumbHeight - 15);
			Globals.graphics.drawLine(this.left + this.width - 8, this.contentTop + this.thumbOffset + this.thumbHeight
					- 15, this.left + this.width - 8 + 1, this.contentTop + this.thumbOffset + this.thumbHeight - 15);
			Globals.graphics.setColor(0xffffd300);
			Globals.graphics.drawLine(this.left + this.width - 7, this.contentTop + 2 + this.thumbOffset + 1, this.left
					+ this.width - 7, this.contentTop + this.thumbOffset + this.thumbHeight - 14 - 2);
			Globals.graphics.setColor(MenuRenderer.frameColor);
		}
	}

	public void paintItems() {
		// At most visibleCount plus one rows are drawn, starting at firstVisible and stopping at
		// the first null slot. When the cursor is shown, its row is filled behind its text.
		for (int n = this.firstVisible; n < this.tabItems[this.tabIndex].length
				&& this.tabItems[this.tabIndex][n] != null
				&& n < this.firstVisible + this.visibleCount + 1; n++) {
			Globals.graphics.setColor(MenuRenderer.frameColor);
			if (n == this.itemIndex && this.cursorVisible)
				Globals.graphics.fillRect(this.left + 1, this.contentTop + (n - this.firstVisible) * this.rowHeight
						+ 1, this.width - 5, this.rowHeight + 1);
			this.paintItem(this.tabItems[this.tabIndex][n], n);
		}
	}

	protected void paintItem(Object item, int index) {
		// Rows are placed relative to firstVisible, so item 5 with firstVisible 2 and rowHeight 8
		// lands 24 pixels below contentTop.
		TextRenderer.drawLabel(item.toString(), this.textX, this.contentTop + (index - this.firstVisible)
				* this.rowHeight, this.fontStyle);
	}

	public final int getItemIndex() {
		return this.itemIndex;
	}

	public final void hideBackground(boolean hidden) {
		this.backgroundVisible = !hidden;
	}

	public final void showCursor(boolean visible) {
		this.cursorVisible = visible;
	}

	public final void toggleFontStyle() {
		// Flips between style 0 and 1, starting from 0.
		this.fontStyle = 1 - this.fontStyle;
	}
}
