/*
 * Runs a mining timing game on a stack of stages. A needle drifts in random swings, and the player
 * pushes back with keys. While the needle is inside the current green zone, stage time and the
 * mined value grow. Outside it, a fail meter fills. Each stage ends when its in-zone time exceeds
 * a limit, which then shrinks. update returns true while the game runs and false once it has
 * failed or all stages are done. draw shows the same state, and isFailed, isSuccess and getValue
 * read the result.
 */
package TelviNex;

import javax.microedition.lcdui.Image;

public final class MiningBar
{
  private int maxTime;
  private int stages;
  private int stage;
  private int stageElapsed;
  private int swingTime;
  private int nextSwing;
  private float direction;
  private float speed;
  private float swingPeriod;
  private float push;
  private float needlePosition;
  private float failTime;
  private float value;
  private float peakValue;
  private int peakTimer;
  private int lastDelta;
  private float strength;
  private float pushDivisor;
  private Image backgroundImage;
  private Image cursorImage;
  private Image greenCompleteImage;
  private Image greenEmptyImage;
  private Image redAreaImage;

  
  private Image icons;
  
  private HudPanel owner;
  
  private int oreId;
  private int originX;
  private int originY;
  private int imageWidth;
  private int margin;
  private boolean finished;
  /**
   * Green zone width per stage, indexed by stage, so update needs stages of at most 7.
   */
  private int[] segmentWidths = new int[] { 44, 39, 34, 29, 23, 18, 13 };
  
  public MiningBar(int stages, int oreId, HudPanel panel) {
    if (this.backgroundImage == null) {
      
      this.backgroundImage = ImageUtils.loadImage("/data/interface/mining_background.aei", true);
      this.cursorImage = ImageUtils.loadImage("/data/interface/mining_cursor.aei", true);
      this.greenCompleteImage = ImageUtils.loadImage("/data/interface/mining_green_complete.aei", true);
      this.greenEmptyImage = ImageUtils.loadImage("/data/interface/mining_green_empty.aei", true);
      this.redAreaImage = ImageUtils.loadImage("/data/interface/mining_redarea.aei", true);
    } 
    
    this.owner = panel;
    this.icons = panel.itemsImage;
    
    // Images are drawn with anchor 36 (BOTTOM|LEFT), so originX is the left edge of the centred
    // background and originY is its bottom edge.
    this.originX = Globals.screenWidth / 2 - this.backgroundImage.getWidth() / 2;
    this.originY = Globals.screenHeight / 2 + this.backgroundImage.getHeight() / 2;
    this.imageWidth = this.backgroundImage.getWidth();
    
    this.margin = 2;
    // Because swingTime starts at 0, which is above -1, the first update picks a swing at once.
    this.nextSwing = -1;
    this.speed = 1.0F;
    this.finished = false;
    
    this.oreId = oreId;
    this.stages = stages;
    Item item = GameState.getPlayer().getInventoryItem(19);
    
    // The first stage needs 6000 ms in the zone. Each later stage needs 83% of the previous one:
    // 4980, then 4133.
    this.maxTime = 6000;
    
    if (item != null) {
      
      // Quality 0 to 1 gives swingPeriod 25 to 80 and pushDivisor 50 to 250, so drift and key
      // response both get slower. Without the item, both values and strength stay zero.
      float quality = item.getValue(30) / 100.0F;
      
      this.swingPeriod = 25.0F + quality * 55.0F;
      this.pushDivisor = 50.0F + quality * 200.0F;
      this.strength = item.getValue(31) / 100.0F;
    } 
    
    // Starting at 400 means the value does not blink until a new peak is reached.
    this.peakTimer = 400;
  }










  
  public final boolean isFailed() {
    // failTime is clamped at exactly 2500 when the game fails, so this is true only after that.
    if (this.failTime >= 2500.0F) return true; 
    return false;
  }


  
  public final int getValue() {
    return (int)this.value;
  }

  
  public final boolean isSuccess() {
    // Needs both a completed run and exactly 7 stages. Shorter runs never report success.
    if (this.finished && this.stages == 7) return true; 
    return false;
  }


  
  public final boolean update(int elapsed, int keys) {
    // Once finished, further calls do nothing and keep returning false.
    if (this.stage >= this.stages) return false;

    
    this.lastDelta = elapsed;
    
    int maxOffset = segmentWidths[this.stage];
    // The needle may roam one and a half zone widths plus a margin each way. At stage 0: (4+132)/2
    // = 68, while the zone is only |needle| <= 22.
    int maxNeedle = (2 * this.margin + 3 * maxOffset) / 2;
    int minNeedle = -maxNeedle;
    
    this.swingTime += elapsed;

    
    // Outside the green zone the failure meter fills instead of the stage timer
    if (MathUtil.abs((int)this.needlePosition) > maxOffset / 2) {
      
      this.failTime += elapsed;
      
      // Past 2500 ms out of the zone, the mined value is lost and the game stops.
      if (this.failTime > 2500.0F) {
        
        this.failTime = 2500.0F;
        this.value = 0.0F;
        
        return false;
      } 
    } else {
      
      this.stageElapsed += elapsed;
      
      // The mining rate rises with the stage. At stage 0 it is 0.15+1/7*2.35 ≈ 0.486 per second
      // times strength, so 6000 ms at strength 1.0 adds about 2.9.
      float advanceDelta = 0.15F + (this.stage + 1) / 7.0F * 2.35F;
      advanceDelta = advanceDelta * this.strength;
      
      this.value += advanceDelta / 1000.0F * elapsed;
    } 
    
    // Only in-zone time counts toward finishing a stage.
    if (this.stageElapsed > this.maxTime) {
      
      this.stageElapsed = 0;
      this.stage++;
      
      this.maxTime = (int)(this.maxTime * 0.83F);
      
      if (this.stage >= this.stages) {
        
        this.finished = true;
        
        return false;
      } 
      
      // Setting swingTime past nextSwing forces a fresh swing just below. Shrinking the needle by
      // 12% pulls it toward the centre for the narrower zone.
      this.swingTime = this.nextSwing + 1;
      this.needlePosition *= 0.88F;
    } 
    
    if (this.swingTime > this.nextSwing) {
      
      this.swingTime = 0;
      // The next swing lasts from 500 to 2480 ms (nextInt(100) gives 0..99, times 20). Its
      // direction is random, and any held push is halved.
      this.nextSwing = 500 + (int)(Globals.random.nextInt(100) / 100.0F * 2000.0F);
      this.direction = ((Globals.random.nextInt(2) == 0) ? -1.0F : 1.0F);
      this.speed = 0.0F;
      this.push /= 2.0F;
    } 
    
    // Drift per call is elapsed/swingPeriod. With elapsed 50 and swingPeriod 25, the needle moves
    // 2 units per call.
    this.speed = elapsed / this.swingPeriod * this.direction;
    
    // Holding a key grows push by elapsed/pushDivisor on every call, so the counter-force speeds
    // up the longer it is held. Releasing both keys drops push to zero. Since the needle moves by
    // speed minus push, bit 0x20 pushes it toward positive values and bit 0x4 toward negative
    // ones.
    if ((keys & 0x20) != 0) {

      
      this.push -= elapsed / this.pushDivisor;
    }
    else if ((keys & 0x4) != 0) {
      
      this.push += elapsed / this.pushDivisor;
    }
    else {
      
      this.push = 0.0F;
    } 

    
    this.needlePosition += this.speed - this.push;
    
    // Clamped to the roaming range for this stage.
    if (this.needlePosition > maxNeedle) {
      this.needlePosition = maxNeedle;
    } else if (this.needlePosition < minNeedle) {
      this.needlePosition = minNeedle;
    } 
    return true;
  }

  
  public final void draw() {
    Globals.graphics.drawImage(this.backgroundImage, this.originX, this.originY, 36);


    
    // Each stage is a 7-pixel row stacked up from originY. The clip first shows the empty green
    // rows for every stage, then the full rows for completed stages.
    int gap = this.stages * 7;
    int posY = (this.stage + 1) * 7;
    
    Globals.graphics.setClip(0, this.originY - gap, Globals.screenWidth, gap);
    Globals.graphics.drawImage(this.greenEmptyImage, this.originX + 50, this.originY, 36);

    
    if (this.stage > 0) {
      
      gap = this.stage * 7;
      Globals.graphics.setClip(0, this.originY - gap, Globals.screenWidth, gap);
      
      Globals.graphics.drawImage(this.greenCompleteImage, this.originX + 50, this.originY, 36);
    } 
    
    int maxOffset = segmentWidths[this.stage];
    
    // The current row fills from the centre in proportion to stage progress. At 3000 of 6000 ms in
    // stage 0, 22 of 44 pixels show.
    int mask = (int)((float)this.stageElapsed / this.maxTime * maxOffset);
    Globals.graphics.setClip((Globals.screenWidth >> 1) - (mask >> 1), this.originY - posY, mask, 7);
    
    Globals.graphics.drawImage(this.greenCompleteImage, this.originX + 50, this.originY, 36);

    
    posY = this.originY - this.stage * 7;


    
    // mask is the left edge of the three-zone-wide track, centred in the background. gap is the
    // fail fraction of maxOffset+5 pixels.
    mask = this.originX + (this.imageWidth - 2 * this.margin - maxOffset * 3) / 2;
    
    gap = (int)(this.failTime / 2500.0F * (maxOffset + 5));
    
    // Red areas grow outward on both sides of the green zone. The left one extends left from
    // mask+maxOffset, and the right one extends right from the zone's right edge.
    Globals.graphics.setClip(mask + maxOffset - gap, posY - 5, gap, 5);
    Globals.graphics.drawImage(this.redAreaImage, this.originX, this.originY, 36);
    
    Globals.graphics.setClip(mask + maxOffset * 2 + 2 * this.margin, posY - 5, gap, 5);
    Globals.graphics.drawImage(this.redAreaImage, this.originX, this.originY, 36);
    
    Globals.graphics.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
    posY += 2;
    
    // The needle is drawn from the screen centre with anchor 33 (BOTTOM|HCENTER).
    gap = (Globals.screenWidth >> 1) + (int)this.needlePosition;
    
    Globals.graphics.drawImage(this.cursorImage, gap, posY, 33);

    
    gap = this.originY - this.backgroundImage.getHeight();
    
    if (this.stages == 7) {
      
      FaceSprites.drawIcon(this.oreId - 154 + 165, this.icons, (Globals.screenWidth >> 1) - 1, gap + 10, 3);
    }







    
    // A new whole-number peak restarts the blink. peakTimer only advances while blinking, so it
    // lasts 400 ms of frame time.
    if ((int)this.value > (int)this.peakValue) {
      
      this.peakValue = this.value;
      this.peakTimer = 0;
    }
    
    boolean blinking = (this.peakTimer < 400);
    
    String title = "    t " + Globals.strings.getString(569 + this.oreId);
    
    TextRenderer.drawAligned(title, Globals.screenWidth >> 1, this.originY + TextRenderer.getLineHeight(), 2, 24);
    
    if (blinking) {
      
      this.owner.drawAlarmNumber((int)this.value, (Globals.screenWidth >> 1) - (TextRenderer.measureWidthIn(title, 0) >> 1) - 16, this.originY + TextRenderer.getLineHeight() - 2, false);
      this.peakTimer += this.lastDelta;
      return;
    }
    
    // Outside the blink, the value is drawn as plain text, offset from the title's left edge by
    // the width of three spaces.
    String valueText = (int)this.value + "";
    int textLeft = (Globals.screenWidth >> 1) - (TextRenderer.measureWidthIn(title, 0) >> 1);
    
    TextRenderer.drawAligned(valueText, textLeft + TextRenderer.measureWidthIn("   ", 0), this.originY + TextRenderer.getLineHeight(), 2, 18);
  }
}
