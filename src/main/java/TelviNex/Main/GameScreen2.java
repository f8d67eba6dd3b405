/*
 * Boots the game on a GameCanvas and feeds it keys. tick runs under a lock: its first call sizes
 * the screen, its second loads texts, fonts, renderers, game data and the four screens, and each
 * later call updates the ScreenManager, forwards key presses and flushes the off-screen buffer.
 * keyPressed and keyReleased keep a bit mask of held keys, and captureKeys copies it into the
 * snapshot that tick passes to update. Soft-key presses are held back until a MenuRenderer
 * countdown finishes. drawPauseScreen shows a pause message, measures paused wall time and, on
 * fire, takes that time off the game clock before resuming.
 */
package TelviNex.Main;

import TelviNex.GameData;
import TelviNex.SceneRenderer;
import TelviNex.LogoImages;
import TelviNex.Screen;
import TelviNex.Globals;
import TelviNex.ScreenManager;
import TelviNex.GameState;
import TelviNex.Factory;
import TelviNex.TextResources;
import TelviNex.Renderer3D;
import TelviNex.ResourceLoader;
import TelviNex.SceneState;
import TelviNex.MenuRenderer;
import TelviNex.TextRenderer;

import java.util.Random;

import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen2 extends GameCanvas {
   private ScreenManager engine = null;
   private long pausedTime;
   private long lastTickMillis;
   private GOF2 app;
   private LogoImages logoImages;
   /**
    * Copy of keyState taken by captureKeys; tick passes it to ScreenManager.update as the held-key
    * mask.
    */
   private int pendingKeys;
   /**
    * Bits of the keys now held; prevKeyState keeps the value from before the latest event, so
    * pressed and released bits can be derived.
    */
   private int keyState;
   private int prevKeyState;
   private boolean needsSizing = true;
   private int releasedKeys;
   /**
    * Bits newly set by the latest key event, or -1 after tick has consumed them.
    */
   private int pressedKeys;
   /**
    * Soft-key bit waiting for the countdown, or -1 once handled; it holds 0 until the first soft
    * key is parked.
    */
   private int pendingAction;
   private boolean started = false;
   private boolean running;

   GameScreen2(GOF2 midlet) {
      // false keeps key events reaching keyPressed and keyReleased, rather than only the
      // getKeyStates mask.
      super(false);
      Globals.initDefaults();
      this.needsSizing = true;
      this.started = false;
      this.app = midlet;
      this.running = false;
      this.pausedTime = 0L;
      this.lastTickMillis = 0L;
      Globals.display = midlet.getDisplay();
      Globals.random = new Random();
      Globals.version = "v " + midlet.getAppProperty("MIDlet-Version");
   }

   public final void shutdown() {
      // GameScreen3 shows its pause menu only when it is current; sound stops and Globals.finished
      // is raised in every case.
      if(this.engine.getCurrentScreen() == Globals.screens[2]) {
         ((GameScreen3)Globals.screens[2]).showPauseMenu();
      }

      Globals.sound.stop();
      Globals.finished = true;
   }

   protected final void hideNotify() {
      // The platform calls hideNotify when the canvas leaves the display, so an interruption
      // pauses the app.
      this.app.pause();
   }

   synchronized final void tick() {
      // Size is read on both sides of setFullScreenMode and a flush, since entering full-screen
      // mode can change getWidth and getHeight; loading waits for the next tick.
      if(this.needsSizing) {
         this.needsSizing = false;
         Globals.screenWidth = this.getWidth();
         Globals.screenHeight = this.getHeight();
         this.setFullScreenMode(true);
         this.flushGraphics();
         Globals.screenWidth = this.getWidth();
         Globals.screenHeight = this.getHeight();
         this.setFullScreenMode(true);
      } else if(!this.started) {
         // Runs once; the screens array is filled and GameState reset before the splash screen at
         // index 3 is made current.
         this.started = true;
         Globals.graphics = this.getGraphics();
         Globals.screenWidth = this.getWidth();
         Globals.screenHeight = this.getHeight();
         Globals.texts = new TextResources();
         Globals.texts.setLanguage(Globals.language);
         Globals.screenWidth = this.getWidth();
         Globals.screenHeight = this.getHeight();
         this.setFullScreenMode(true);
         TextRenderer.setGraphics(Globals.graphics);
         // Six fonts go into slots 0 to 5, each with offset 0, line height 11 and spacing -2; slot
         // 0 uses the default setters for offset and line height.
         TextRenderer.loadFont("/data/interface/Fonts/font_w.aei", 0, 15, 16);
         TextRenderer.setDefaultOffset(0);
         TextRenderer.setDefaultLineHeight(11);
         TextRenderer.setSpacing(-2, 0);
         TextRenderer.loadFont("/data/interface/Fonts/font_g.aei", 1, 15, 16);
         TextRenderer.setOffset(0, 1);
         TextRenderer.setLineHeight(11, 1);
         TextRenderer.setSpacing(-2, 1);
         TextRenderer.loadFont("/data/interface/Fonts/font_r.aei", 2, 15, 16);
         TextRenderer.setOffset(0, 2);
         TextRenderer.setLineHeight(11, 2);
         TextRenderer.setSpacing(-2, 2);
         TextRenderer.loadFont("/data/interface/Fonts/font_void.aei", 3, 15, 16);
         TextRenderer.setOffset(0, 3);
         TextRenderer.setLineHeight(11, 3);
         TextRenderer.setSpacing(-2, 3);
         TextRenderer.loadFont("/data/interface/Fonts/font_green.aei", 4, 15, 16);
         TextRenderer.setOffset(0, 4);
         TextRenderer.setLineHeight(11, 4);
         TextRenderer.setSpacing(-2, 4);
         TextRenderer.loadFont("/data/interface/Fonts/font_red.aei", 5, 15, 16);
         TextRenderer.setOffset(0, 5);
         TextRenderer.setLineHeight(11, 5);
         TextRenderer.setSpacing(-2, 5);
         MenuRenderer.initMenuAssets();
         this.logoImages = new LogoImages();
         this.logoImages.setCanvas(this);
         this.logoImages.setEnabled(true);
         Globals.logoImages = this.logoImages;
         Globals.initResources();
         new ResourceLoader().load();
         Globals.debugMode = false;
         Globals.renderer3D = new Renderer3D();
         Globals.renderer = new SceneRenderer(Globals.renderer3D);
         Globals.renderer.addPass();
         Globals.renderer.addPass();
         Globals.renderer.addPass();
         Globals.sound = new SceneState();
         GameData.load();
         GameData.init();
         GameState.setMode(0);
         this.engine = new ScreenManager(this.app, this.logoImages);
         Globals.screenManager = this.engine;
         Globals.screens = new Screen[4];
         Globals.screens[3] = new SplashScreen();
         Globals.screens[0] = new RaceScreen();
         Globals.screens[1] = new GameplayScreen();
         Globals.screens[2] = new GameScreen3();
         GameState.resetState();
         this.engine.setScreen(Globals.screens[3]);
      } else {
         MenuRenderer.tickCountdown();
         this.engine.update(this.pendingKeys);
         // A soft key pressed on its own (exactly 8192 or 16384) starts a countdown and is parked
         // in pendingAction; handleKey receives it only once isCountdownDone reports true, after
         // which pendingAction returns to -1.
         if(this.pressedKeys == 16384) {
            MenuRenderer.beginCountdown(true);
            this.pendingAction = this.pressedKeys;
         } else if(this.pressedKeys == 8192) {
            MenuRenderer.beginCountdown(false);
            this.pendingAction = this.pressedKeys;
         }

         if(MenuRenderer.isCountdownDone()) {
            this.engine.handleKey(this.pendingAction);
            this.pendingAction = -1;
         }

         // Other presses reach handleKey right away, but only while pendingAction is -1.
         if(this.pressedKeys != -1 && this.pendingAction == -1) {
            this.engine.handleKey(this.pressedKeys);
         }

         // -1 marks that no key event has arrived since this frame, so each recorded press is
         // forwarded in a single frame.
         this.pressedKeys = -1;
         this.releasedKeys = -1;
         // Pushes the frame drawn into the off-screen buffer to the display.
         this.flushGraphics();
      }
   }

   final void dispose() {
      // The current screen is freed first, then shared data, fonts, sound and logo images; engine
      // and logoImages must exist, so this must follow the loading tick.
      this.engine.getCurrentScreen().unload();
      GameData.unload();
      MenuRenderer.clearBackground();
      TextRenderer.clearFonts();
      Globals.sound.release();
      Factory.clear();
      this.logoImages.close();
      this.logoImages = null;
   }

   public final void drawPauseScreen() {
      MenuRenderer.drawMenuBackground();
      TextRenderer.drawCenteredLines(TextRenderer.splitLines(Globals.texts.getString(81), Globals.screenWidth - 20), Globals.screenWidth >> 1, Globals.screenHeight >> 1, 1, 24);
      // 0 marks the first pause frame, so measuring starts from now rather than from the epoch.
      if(this.lastTickMillis == 0L) {
         this.lastTickMillis = System.currentTimeMillis();
      }

      long now = System.currentTimeMillis();
      // Wall time between pause frames is summed; for example, frames at 1000 and 1250 ms add 250.
      this.pausedTime += now - this.lastTickMillis;
      this.lastTickMillis = now;
      // On fire, the pause comes off the game clock only if it is shorter: 3000 ms paused against
      // 10000 elapsed leaves 7000, while against 2000 it leaves 2000. Clearing every key field
      // keeps this fire press from reaching the resumed game.
      if(this.pressedKeys == 256) {
         if(GameState.getElapsedTime() > this.pausedTime) {
            GameState.addElapsedTime(-this.pausedTime);
         }

         this.pausedTime = 0L;
         this.lastTickMillis = 0L;
         this.app.resume();
         this.pendingKeys = 0;
         this.prevKeyState = 0;
         this.keyState = 0;
         this.releasedKeys = 0;
         this.pressedKeys = 0;
      }

      this.flushGraphics();
   }

   synchronized final void captureKeys() {
      // This and tick both synchronize on the canvas, so a snapshot is never taken in the middle
      // of a tick.
      this.pendingKeys = this.keyState;
   }

   public final void keyPressed(int keyCode) {
      // Each mapped key code ORs one bit into keyState, and several codes share a bit. Bits 2, 4,
      // 32, 64 and 256 through 4096 equal GameCanvas's UP_PRESSED, LEFT_PRESSED, RIGHT_PRESSED,
      // DOWN_PRESSED and FIRE_PRESSED through GAME_D_PRESSED; 8192 and above are additional bits.
      this.prevKeyState = this.keyState;
      if(keyCode == -7) {
         this.keyState |= 8192;
      }

      if(keyCode == -6) {
         this.keyState |= 16384;
      }

      if(keyCode == 49 || keyCode == 101 || keyCode == 114) {
         this.keyState |= 32768;
      }

      if(keyCode == 51 || keyCode == 105 || keyCode == 117) {
         this.keyState |= 65536;
      }

      if(keyCode == 48 || keyCode == 32) {
         this.keyState |= 131072;
      }

      if(keyCode == -11) {
         this.keyState |= 262144;
      }

      if(keyCode == -8) {
         this.keyState |= 524288;
      }

      if(keyCode == -1 || keyCode == 50 || keyCode == 121 || keyCode == 116) {
         this.keyState |= 2;
      }

      if(keyCode == -2 || keyCode == 56 || keyCode == 98 || keyCode == 118) {
         this.keyState |= 64;
      }

      if(keyCode == -3 || keyCode == 52 || keyCode == 100 || keyCode == 102) {
         this.keyState |= 4;
      }

      if(keyCode == -4 || keyCode == 54 || keyCode == 106 || keyCode == 107) {
         this.keyState |= 32;
      }

      if(keyCode == -5 || keyCode == 53 || keyCode == 103 || keyCode == 104) {
         this.keyState |= 256;
      }

      if(keyCode == 55 || keyCode == 99 || keyCode == 120) {
         this.keyState |= 512;
      }

      if(keyCode == 57 || keyCode == 109 || keyCode == 110) {
         this.keyState |= 1024;
      }

      if(keyCode == 42) {
         this.keyState |= 2048;
      }

      if(keyCode == 35) {
         this.keyState |= 4096;
      }

      // Only bits that were clear before this event count as pressed: holding up (2) and then
      // pressing fire gives 258 & ~2 = 256.
      this.pressedKeys = this.keyState & ~this.prevKeyState;
   }

   public final void keyRepeated(int keyCode) {
      // The bit of a held key is already set, so a repeat leaves pressedKeys at 0.
      this.keyPressed(keyCode);
   }

   public final void keyReleased(int keyCode) {
      // Each mask is the complement of the bit keyPressed sets, e.g. -8193 is ~8192. Because codes
      // share bits, releasing one code clears the bit even while another code for it is still
      // down.
      this.prevKeyState = this.keyState;
      if(keyCode == -7) {
         this.keyState &= -8193;
      }

      if(keyCode == -6) {
         this.keyState &= -16385;
      }

      if(keyCode == 49 || keyCode == 101 || keyCode == 114) {
         this.keyState &= -32769;
      }

      if(keyCode == 51 || keyCode == 105 || keyCode == 117) {
         this.keyState &= -65537;
      }

      if(keyCode == 48 || keyCode == 32) {
         this.keyState &= -131073;
      }

      if(keyCode == -11) {
         this.keyState &= -262145;
      }

      if(keyCode == -8) {
         this.keyState &= -524289;
      }

      if(keyCode == -1 || keyCode == 50 || keyCode == 121 || keyCode == 116) {
         this.keyState &= -3;
      }

      if(keyCode == -2 || keyCode == 56 || keyCode == 98 || keyCode == 118) {
         this.keyState &= -65;
      }

      if(keyCode == -3 || keyCode == 52 || keyCode == 100 || keyCode == 102) {
         this.keyState &= -5;
      }

      if(keyCode == -4 || keyCode == 54 || keyCode == 106 || keyCode == 107) {
         this.keyState &= -33;
      }

      if(keyCode == -5 || keyCode == 53 || keyCode == 103 || keyCode == 104) {
         this.keyState &= -257;
      }

      if(keyCode == 55 || keyCode == 99 || keyCode == 120) {
         this.keyState &= -513;
      }

      if(keyCode == 57 || keyCode == 109 || keyCode == 110) {
         this.keyState &= -1025;
      }

      if(keyCode == 42) {
         this.keyState &= -2049;
      }

      if(keyCode == 35) {
         this.keyState &= -4097;
      }

      // Bits held before this event and clear after it, e.g. 258 to 2 gives 256.
      this.releasedKeys = ~this.keyState & this.prevKeyState;
   }
}
