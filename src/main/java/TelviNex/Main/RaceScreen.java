/*
 * Runs a race-style screen. initLevel first loads a random station and enters a GameScreen(2).
 * When initLevel is called again after that screen reports running, it creates a RaceView and
 * starts the clock. update measures wall-clock frame time, updates the game screen, and then
 * updates and draws the race view. Key events pass through two static gates, `keyPressed` and
 * `eventCount`, before reaching the race view, and both gates keep their values across instances
 * until reset.
 */
package TelviNex.Main;

import TelviNex.GameState;
import TelviNex.Globals;
import TelviNex.Loader2;
import TelviNex.ScreenBase;
import TelviNex.Static;

public final class RaceScreen extends ScreenBase {

    public static int keyPressed;
    public static int eventCount;
    private long now;
    private long lastTime;
    private long frameTime;
    private long gameTimeElapsed;
    private boolean isPlaying;
    private GameScreen gameScreen;
    private RaceView raceView;
    private boolean visible = true;
    private static int locationIndex;

    public static void clearStatics(){
    	locationIndex=0;
    	keyPressed=0;
    	eventCount=0;
    }
    
    public RaceScreen() {
    }

    public final void reset() {
        // The game screen is released and dropped, so the next initLevel loads a new random
        // station.
        if(gameScreen != null)
          	  gameScreen.release();
        gameScreen = null;
        isPlaying = false;
        System.gc();
    }

    public final void initLevel() {
        if(gameScreen == null) {
            // nextInt(109) gives a station index of 0 to 108. It is drawn only when no game screen
            // exists yet.
            locationIndex = Globals.random.nextInt(109);
            Loader2 loader = new Loader2();
            GameState.setCurrentStation(loader.loadStation(locationIndex));
            gameScreen = new GameScreen(2);
        }
        // Until the game screen reports running, each call only enters it. A later call, made once
        // it is running, takes the else branch and starts the race.
        if(!gameScreen.isRunning())
            gameScreen.enter();
        else {
            GameState.setElapsedTime(0L);
            raceView = new RaceView();
            raceView.start(0);
            System.gc();
            // lastTime is set here so the first frameTime in update measures from the race start.
            now = System.currentTimeMillis();
            lastTime = System.currentTimeMillis();
            isPlaying = true;
            visible = true;
        }
    }

    public final boolean isRunning() {
        return isPlaying;
    }

    public final void update(int deltaTime) {
        if(!isPlaying)
            return;
        now = System.currentTimeMillis();
        // frameTime is wall-clock milliseconds since the previous update. The deltaTime argument
        // is passed to the race view unchanged, next to it.
        frameTime = now - lastTime;
        lastTime = now;
        gameTimeElapsed += frameTime;
        gameScreen.update(0);
        if(visible) {
            raceView.update(deltaTime, (int)frameTime);
            raceView.draw();
        }
    }

    public final void onKeyEvent(int keyCode) {
        if(!isPlaying)
            return;
        // Input stays ignored until key 256 or 0x4000 is seen once. keyPressed is static, so this
        // persists until clearStatics or initStatics.
        if(keyCode == 256 || keyCode == 0x4000)
            keyPressed = 1;
        if(keyPressed == 1)
            handleKey(keyCode);
    }

    public void handleKey(int keyCode) {
        // The first three calls are dropped, while eventCount 0 to 2, yet each one still counts.
        // eventCount is static and clearStatics is the only method that zeroes it, so after the
        // first race the gate stays open.
        if(eventCount > 2 && visible) {
            raceView.onKey(keyCode);
            if(keyCode == 4)
                raceView.onLeft();
            if(keyCode == 32)
                raceView.onRight();
            if(keyCode == 2)
                raceView.onUp((int)frameTime);
            if(keyCode == 64)
                raceView.onDown((int)frameTime);
            if(keyCode == 256)
                raceView.onFire();
            // Both 0x40000 and 0x4000 confirm. 0x4000 also opens the keyPressed gate in
            // onKeyEvent.
            if(keyCode == 0x40000)
                raceView.onConfirm();
            if(keyCode == 0x4000)
                raceView.onConfirm();
            if(keyCode == 8192)
                raceView.onBack();
        }
        eventCount++;
    }


	/**
	 * Same reset as clearStatics, except that eventCount keeps its value.
	 */
	public static void initStatics() {
		locationIndex=0;
		keyPressed=0;
	}

	static{
		// Runs once when the class loads: it registers id 1 with Static, then resets the statics.
		Static.regClass(1);
		initStatics();
	}

}
