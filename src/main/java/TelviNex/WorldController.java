package TelviNex;

/**
 * The world clock and mission timer of a flight, and its scripted opening shot: on entry the chase
 * camera starts far out and closes in on the ship while the HUD is hidden. In the intro flight
 * (story stage below 2) the player keeps waiting after the shot.
 */
public final class WorldController {
    /** length of the opening shot in ms */
    private static final int SHOT_TIME = 2500;
    /** world time in ms; advanced by the flight screen while input is unlocked */
    public long elapsed;
    /** mission time limit in ms; 0 for none */
    public int timeLimit;
    private final SpringCamera camera;
    private final SpaceLevel level;
    private final HudPanel hud;
    private final TargetHud targetHud;
    private boolean started;
    private boolean complete;
    /** the shot runs once per entry unless restarted */
    private boolean pending;
    private int shotTime;
    /** where the ship was when the flight began: the retreat point */
    private Vector3 entryPoint;

    public WorldController(SpringCamera camera, IkSolver ik, SpaceLevel level, HudPanel hud, TargetHud targetHud) {
        this.camera = camera;
        this.level = level;
        this.hud = hud;
        this.targetHud = targetHud;
        this.timeLimit = level.getTimer();
        this.pending = true;
        // the node of the station the player is at (node i is location slot i - 1), 0 in deep space
        Navigation.activeNode = 0;
        if (!GameState.isHeroReady()) {
            int[] slots = GameState.getCurrentLocation().getSpawnIds();
            for (int i = 0; i < slots.length; ++i) {
                if (slots[i] == GameState.getHero().getIndex()) {
                    Navigation.activeNode = i + 1;
                }
            }
        }
    }

    /**
     * Runs the opening shot; returns true while flight input must wait: during the shot, in the
     * intro flight, and while the chase camera is off for the jump sequence.
     */
    public final boolean update(int delta, SpringCamera springCamera) {
        if (!this.started && this.pending) {
            this.started = true;
            this.shotTime = 0;
            this.entryPoint = new Vector3(this.level.getWorld().getPosition());
        }
        if (this.started && !this.complete) {
            this.shotTime += delta;
            if (this.shotTime >= SHOT_TIME) {
                this.complete = true;
                this.pending = false;
                attach(springCamera, this.level);
            } else {
                // from 8x the chase distance and height down to the chase view
                int far = 8 * (SHOT_TIME - this.shotTime) / SHOT_TIME;
                springCamera.setView(1200 + 1200 * far, 300 + 300 * far);
            }
        }
        return this.started && !this.complete || GameState.getTutorialStage() < 2 || !springCamera.isEnabled();
    }

    public final boolean isComplete() {
        return this.complete;
    }

    public final boolean hasStarted() {
        return this.started;
    }

    /** Once per frame: the HUD is shown only while no shot runs. */
    public final void updateHudVisibility() {
        boolean shown = !this.started || this.complete;
        this.hud.visible = shown;
        this.targetHud.visible = shown;
    }

    /** Drops the shot and its result, so nothing waits for it any more. */
    public final void cancel() {
        this.started = false;
        this.complete = false;
        this.pending = false;
    }

    /** Plays the shot and its radio again from the start, with the world clock at zero. */
    public final void restart() {
        this.elapsed = 0L;
        this.started = false;
        this.complete = false;
        this.pending = true;
        final MessagePopup radio = this.level.getWorld().dialogBox;
        final DialogueLine[] lines = this.level.getDialogue();
        if (radio != null && lines != null) {
            for (int i = 0; i < lines.length; i++) {
                lines[i].rewind();
            }
            radio.clearItems();
            radio.setItems(lines);
            radio.resetTimer();
        }
    }

    /** Autopilot back to where the flight began. */
    public final void retreat() {
        if (this.entryPoint != null) {
            this.level.getWorld().setTarget(new Point3D(this.entryPoint.x, this.entryPoint.y, this.entryPoint.z, null));
        }
    }

    /** The default chase view behind the player's ship, with the aim pointer at the screen centre. */
    public static void attach(SpringCamera springCamera, SpaceLevel level) {
        springCamera.setSource(level.getWorld().body);
        springCamera.setView(1200, 300);
        springCamera.setEnabled(true);
        Pointer.position.set(Globals.screenWidth >> 1, Globals.screenHeight >> 1, 0);
    }

    /** The other view: far behind and high above the ship. */
    public static void switchView(SpringCamera springCamera) {
        springCamera.setView(4000, 1500);
    }
}
