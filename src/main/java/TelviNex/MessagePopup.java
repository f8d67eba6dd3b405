/*
 * Shows timed dialogue popups: while nothing is active, update polls the items every 500 ms and
 * prepares the first one whose check passes, loading a face, a title mode and wrapped text.
 * Drawing needs an active item, which update itself never sets; it must come through
 * setActiveItem. Once set, the panel stays hidden until 2000 ms after the prepared startTime,
 * shows for duration more, then marks the item shown and clears it so polling resumes. The static
 * mode is shared by every instance and picks how the title is looked up.
 */
package TelviNex;

import javax.microedition.lcdui.Image;

public final class MessagePopup
{
  private DialogueLine[] items;
  private DialogueLine activeItem;
  private String[] lines;
  private byte[] faceData;
  private long startTime;
  private int duration;
  private String text;
  private long timer;
  private Image[] images;
  private int font;
  public Image face;
  public static int mode;

  public static void initStatics() {}
  public static void clearStatics() { mode = 0; }

  
  static  {
    Static.regClass(11);
    initStatics();
  }

  
  public final void clearItems() {
    this.items = null;
    this.activeItem = null;
  }


  
  /**
   * A null array is accepted and disables polling. A null element would throw when its owner is
   * set.
   */
  public final void setItems(DialogueLine[] items) {
    this.items = items;
    if (items != null) {
      
      for (int idx = 0; idx < items.length; idx++)
      {
        items[idx].setOwner(this);
      }
    } 
  }

  
  public final void setActiveItem(DialogueLine item) {
    this.activeItem = item;
  }

  
  /**
   * No bounds check, and it throws if items was never set.
   */
  public final DialogueLine getItem(int index) {
    return this.items[index];
  }

  
  /**
   * 501 already exceeds the 500 threshold, so the next idle update polls at once, even with an
   * elapsed of zero.
   */
  public final void resetTimer() {
    this.timer = 501L;
  }

  
  public final void update(long time, long elapsed, Clock clock) {
    if (this.activeItem == null) {
      
      this.timer += elapsed;
      if (this.timer > 500L) { this.timer = 0L;
        
        if (this.items != null) {
          
          // Only the first due item is prepared, and the method returns right after it.
          for (int idx = 0; idx < this.items.length; idx++) {
            
            if (this.items[idx].check(time, clock)) {
              
              int speaker = this.items[idx].getSpeaker();
              // Speakers 21 and above use a random face for the current location and the location
              // title. Lower speakers use a fixed face and a title of their own.
              if (speaker >= 21) {
                
                this.faceData = FaceSprites.randomFace(true, GameState.getCurrentLocation().getId());
                mode = 0;
              }
              else {
                
                this.faceData = GameData.faceData[speaker];
                mode = 1;
              } 
              
              this.images = FaceSprites.loadFaceImages(this.faceData);
              this.face = ImageUtils.loadImage("/data/interface/faces/11_0_0.aei", true);
              
              this.font = (speaker == 19) ? 3 : 1;
              this.lines = TextRenderer.wrapText(this.items[idx].getText(), Globals.screenWidth - 10, this.font, FaceSprites.panelWidth + 3, 
                  FaceSprites.panelHeight + 3);
              
              this.startTime = time;
              // Each wrapped line gets 2000 ms scaled by screen width, plus 1500. At width 240
              // with 3 lines: 3*2000+1500 = 7500 ms. At width 176: 2000*176/240 = 1466 per line,
              // so 5898 ms.
              this.duration = this.lines.length * (int)(2000.0F * Globals.screenWidth / 240.0F) + 1500;
              
              return;
            } 
          } 
        }  return; }
    
    }
    else if (time > this.startTime + 2000L) {
      
      int speaker = this.activeItem.getSpeaker();
      
      // The mode was fixed when the item was prepared, so the title follows that choice: speaker
      // text for mode 1, location text for mode 0.
      if (mode == 1) this.text = Globals.strings.getString(speaker + 819); 
      if (mode == 0) this.text = Globals.strings.getString(GameState.getCurrentLocation().getId() + 229);
      
      // The frame is as tall as the larger of the face panel plus 21 and the wrapped lines plus
      // two line heights.
      MenuRenderer.drawButtonFrame(this.text, 0, 0, Globals.screenWidth - 1, MathUtil.max(FaceSprites.panelHeight + 21, (this.lines.length + 2) * 
            TextRenderer.getLineHeight()), true);
      
      FaceSprites.drawFace(this.images, 5, 17, 0);
      TextRenderer.drawIndentedLines(this.lines, 7, 17, this.font, FaceSprites.panelWidth + 3, FaceSprites.panelHeight + 3);
      
      if (time > this.startTime + 2000L + this.duration) {
        
        // Clearing activeItem returns update to the polling branch.
        this.startTime = 0L;
        this.activeItem.markShown();
        this.activeItem = null;
      } 
    } 
  }
}
