/*
 * Runs the application: it builds the game canvas and one game thread, and publishes the display
 * and this MIDlet through Globals. The thread loops on `state`. In RUNNING it passes
 * `Globals.pendingKey` to the current screen, then ticks the canvas and captures keys. pauseApp
 * and pause set PRE_PAUSE, which the loop turns into one canvas shutdown and then PAUSE. resume
 * sets RESUME, which calls onResume once and then returns to RUNNING. destroyApp sets `destroyed`,
 * which ends the loop at its next check.
 */
package TelviNex.Main;

import TelviNex.Globals;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GOF2 extends MIDlet implements Runnable {
  public int state;
  public static final int RUNNING = 1;
  public static final int RESUME  = 2;
  public static final int PAUSE   = 3;
  public static final int PRE_PAUSE = 4;
  private GameScreen2 canvas;
  private Display display;
  private boolean started = false, destroyed = false;
  private Thread gameThread;

  /**
   * Any exception here is swallowed, so `canvas` or `gameThread` can stay null and startApp then
   * fails silently in its own catch.
   */
  public GOF2() {
    try {
      display = Display.getDisplay(this);
      Globals.display = display;
      Globals.midlet = this;
      canvas = new GameScreen2(this);
      gameThread = new Thread(this);
      state = RUNNING;
    } catch(Exception e) {}
  }

  public Display getDisplay() {
    return display;
  }

  public void startApp() {
    try {
      display.setCurrent(canvas);
      canvas.setFullScreenMode(true);
      // startApp can run again after pauseApp, and Thread.start throws if called twice on the same
      // thread, so `started` limits it to one start.
      if(!started) {
        gameThread.start();
        started = true;
      }
    } catch(Exception e) {}
  }

  public void pauseApp() {
    pause();
  }

  public void resume() {
    state = GOF2.RESUME;
  }

  public synchronized void pause() {
    state = PRE_PAUSE;
  }

  public void destroyApp(boolean unconditional) {
    try {
      // The flag is set before dispose so the loop in run leaves at its next `while` check, which
      // is at most one pass plus a 2 ms sleep later.
      destroyed = true;
      canvas.dispose();
      notifyDestroyed();
    } catch(Exception e) {}
  }

  /**
   * Loops until destroyApp or an exception escapes. PRE_PAUSE and RESUME each act once and then
   * move on to PAUSE and RUNNING.
   */
  public void run() {
    try {
      while(!destroyed) {
        switch(state) {
          case RUNNING:
            if(Globals.keysEnabled && !destroyed) {
              // -1 marks "no key". This loop does not reset pendingKey itself.
              if(Globals.pendingKey != -1) {
                Globals.currentScreen.handleKey(Globals.pendingKey);
              }
            }
            canvas.tick();
            canvas.captureKeys();
            break;
          case RESUME:
            if(Globals.currentScreen != null && Globals.screenActive) {
              Globals.currentScreen.onResume();
            }
            Globals.repaintNeeded = false;
            // A pause that came in while onResume ran is kept.
            synchronized(this) {
              if(state == RESUME)
                state = RUNNING;
            }
            break;
          case PAUSE:
            canvas.drawPauseScreen();
            canvas.captureKeys();
            break;
          case PRE_PAUSE:
            canvas.shutdown();
            state = PAUSE;
            break;
          default:
            // Do nothing
        }
        try {
          // The short sleep yields the CPU between passes, even while paused.
          Thread.sleep(2);
        } catch(InterruptedException ex) {}
      }
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  public void quit() {
    destroyApp(false);
  }
}
