/*
 * Shows a medal award dialog. loadMedal picks the sprite frame, wraps the title and description
 * text, then sizes and places the box from the wrapped text. paintDialog draws the frame, medal,
 * text and a centered OK label. loadMedal must run before paintDialog, which uses the sprite and
 * lines it sets.
 */
package TelviNex.Main;

import TelviNex.GameState;
import TelviNex.Globals;
import TelviNex.ImageUtils;
import TelviNex.MedalRegistry;
import TelviNex.MenuRenderer;
import TelviNex.Static;
import TelviNex.TextRenderer;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MedalDialog {

	private int left;
	private int top;
	private int width;
	private int height;
	private String[] titleLines;
	private String[] descriptionLines;
	private int okY;
	private int medalFrame;
	private Sprite medalSprite;
	public static int openCount;

	static {
		Static.regClass(2);
		initStatics();
	}

	private MedalDialog(int left, int top, int width) {
		this.left = 10;
		this.top = top;
		this.width = width;
		this.height = Globals.screenHeight / 2;
	}

	public MedalDialog() {
		this(10, Globals.screenHeight / 2, Globals.screenWidth - 20);
	}

	/**
	 * level is 1-based: it is the sprite frame and, minus one, the column read from medalLevels,
	 * so level 1 reads column 0. The title wraps beside the 51-pixel medal frame and a 4-pixel
	 * gap, and the description wraps across the full inner width.
	 */
	public final void loadMedal(int medalId, int level) {
		this.medalFrame = level;
		Image spriteSheet = ImageUtils.loadImage("/data/interface/medals.aei", true);
		this.medalSprite = new Sprite(spriteSheet, 51, 18);
		
		this.titleLines = TextRenderer.splitLines(Globals.strings.getString(medalId + 745), this.width - 14 - 51 - 4);
		this.descriptionLines = TextRenderer.splitLines(GameState.replaceFirstPlaceholder(
				Globals.strings.getString(medalId + 782), "" + MedalRegistry.medalLevels[medalId][level - 1]), this.width - 14);
		
		// center the dialog vertically around its text
		this.top = (Globals.screenHeight >> 1)
				- (15
						+ 4 + TextRenderer.measureLines(this.descriptionLines) + 2 * TextRenderer.getLineHeight() >> 1);
		// OK sits below the description lines plus the title band and margins. The height then
		// extends one line and 7 pixels past it.
		this.okY = this.top + this.descriptionLines.length * TextRenderer.getLineHeight() + 15 + 4 + 14 + 2;
		this.height = this.okY + TextRenderer.getLineHeight() + 7 - this.top;
	}

	public final void paintDialog() {
		MenuRenderer.drawBackgroundTiles();
		MenuRenderer.drawButtonFrame(Globals.strings.getString(178), this.left, this.top, this.width, this.height, true);
		this.medalSprite.setFrame(this.medalFrame);
		this.medalSprite.setPosition(this.left + 7, this.top + 14 + 2);
		this.medalSprite.paint(Globals.graphics);
		TextRenderer.drawLines(this.titleLines, this.left + 7 + 51 + 4, this.top + 15 + 2, 1);
		TextRenderer.drawLines(this.descriptionLines, this.left + 7, this.top + 15 + 2 + 14, 0);
		Globals.graphics.setColor(MenuRenderer.frameColor);
		int okLabelX = this.left + this.width / 2;
		String okLabel = "OK";
		// Centering subtracts half the label's measured width from the box's middle.
		TextRenderer.drawLabel(okLabel, okLabelX - TextRenderer.measureWidthIn(okLabel, 0) / 2, this.okY, 2);
	}

	public static void initStatics() {
	}

	public static void clearStatics() {
		openCount = 0;
	}
}
