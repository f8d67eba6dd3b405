package TelviNex;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Shared static state of the game. Each object is kept once; the text table is also read under
 * the other names its callers use (strings, textTable, resources), which initResources
 * points at the same TextResources.
 */
public final class Globals {
    /** the text table, created by the canvas at start-up */
    public static TextResources texts;
    public static TextResources strings;
    public static TextResources textTable;
    public static TextResources resources;

    /** [0] main menu, [1] station hub, [2] flight, [3] splash */
    public static Screen[] screens;
    public static ScreenManager screenManager;
    /** the running screen, kept by the ScreenManager for the MIDlet's loop */
    public static Screen currentScreen;
    public static boolean screenActive;
    public static boolean keysEnabled;
    /** key the MIDlet's loop hands to the running screen; -1 for none */
    public static int pendingKey;

    /** the scene renderer that queues and draws the 3D nodes */
    public static SceneRenderer renderer;
    /** binds the M3G target to the screen graphics around each 3D frame */
    public static Renderer3D renderer3D;
    /** music and sound effects */
    public static SceneState sound;
    public static Graphics graphics;

    // settings
    /** 0 de, 1 en, ... 8 pt */
    public static int language;
    /** inverts up and down while flying */
    public static boolean swapAim;
    public static boolean soundEnabled;
    public static boolean musicEnabled;
    /** 1 on, 3 off */
    public static int soundLevel;
    public static int musicLevel;
    public static int gameMode;
    /** asteroids in a level's field */
    public static int maxDrones;
    /** the ship flag flight copies into the player's Part: 1, secondary weapons (key 1) */
    public static int mapFlag;
    public static boolean debugMode;
    public static String version;

    // platform
    public static Display display;
    public static MIDlet midlet;
    public static Random random;
    public static int screenWidth;
    public static int screenHeight;
    public static LogoImages logoImages;

    // per-run state: each hint is shown once
    public static boolean cargoFullHintShown, shieldsDownHintShown, hullDamagedHintShown, autopilotHintShown, wingmenHintShown;
    public static boolean equipmentReadyHintShown, miningHintShown, bigAsteroidHintShown, jumpDriveHintShown, quickMenuHintShown;
    public static boolean buyHintShown, editHintShown, slotHintShown;
    public static boolean medalPendingHintShown, medalUnlockedHintShown, galaxyMapHintShown;
    public static boolean planetHintShown, statusHintShown, statusRightHintShown;
    public static boolean missionLogHintShown, barHintShown, tradeHintShown, tradeLeftHintShown;
    public static boolean tradeRightHintShown, tradeFireHintShown, tradeConfirmHintShown;
    /** x of the hub's news ticker */
    public static int tickerX;
    /** item last chosen from the flight quick menu */
    public static int selectedItemId;
    /** item icons by item id, loaded on first use */
    public static Image[] itemIcons;
    public static boolean finished;
    public static boolean repaintNeeded;

    static {
        Static.regClass(0);
    }

    private Globals() {
    }

    /** The program's first step: settings and flags to their defaults. */
    public static void initDefaults() {
        language = 1;
        swapAim = false;
        soundEnabled = true;
        musicEnabled = true;
        soundLevel = 1;
        musicLevel = 1;
        gameMode = 0;
        maxDrones = 12;
        mapFlag = 1;
        debugMode = false;
        pendingKey = -1;
        keysEnabled = false;
        screenActive = false;
        finished = false;
        repaintNeeded = false;
    }

    /** After the text table exists: its other names and the icon cache. */
    public static void initResources() {
        strings = texts;
        textTable = texts;
        resources = texts;
        itemIcons = new Image[176];
    }

    /** Every new game: the hints show again and the ticker starts over. */
    public static void init() {
        cargoFullHintShown = shieldsDownHintShown = hullDamagedHintShown = autopilotHintShown = wingmenHintShown = false;
        equipmentReadyHintShown = miningHintShown = bigAsteroidHintShown = jumpDriveHintShown = quickMenuHintShown = false;
        buyHintShown = editHintShown = slotHintShown = false;
        medalPendingHintShown = medalUnlockedHintShown = galaxyMapHintShown = false;
        planetHintShown = statusHintShown = statusRightHintShown = false;
        missionLogHintShown = barHintShown = tradeHintShown = tradeLeftHintShown = false;
        tradeRightHintShown = tradeFireHintShown = tradeConfirmHintShown = false;
        tickerX = 240;
        selectedItemId = -1;
    }

    /** A cue the player feels: 0 on game over. */
    public static void signal(int cue) {
        if (display != null) {
            display.vibrate(cue == 0 ? 500 : 200);
        }
    }
}
