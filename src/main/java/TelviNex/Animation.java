package TelviNex;

/**
 * Scripted camera flight of a backdrop scene, always looking at the scene's centre, where the
 * station is. Variant 0 (the main menu's fly-by) circles it once every 40 s while rising and
 * sinking; variant 1 glides in from afar and stops at a close distance.
 */
public final class Animation {
    private static final int ORBIT = 7000;
    private static final int PERIOD = 40000;
    private static final int FAR = 20000;
    private static final int NEAR = 4000;
    private final int variant;
    private final Camera camera;
    private final Vector3 centre = new Vector3(0, 0, 0);
    private long time;

    public Animation(int variant) {
        this.variant = variant;
        this.camera = Camera.create(Globals.screenWidth, Globals.screenHeight, 1024, 200, 28000);
        update(0L);
    }

    public Camera getCamera() {
        return camera;
    }

    /** Moves the camera on by ms milliseconds of flight. */
    public void update(long ms) {
        time += ms;
        if (variant == 0) {
            int a = (int) (time % PERIOD * 4096 / PERIOD);
            camera.setTranslation(MathUtil.sin(a) * ORBIT >> 12, MathUtil.sin(a << 1) * (ORBIT >> 2) >> 12,
                    MathUtil.cos(a) * ORBIT >> 12);
        } else {
            // 2000 units per second until the near distance is reached
            int d = MathUtil.max(NEAR, FAR - (int) (time << 1));
            camera.setTranslation(0, d >> 2, d);
        }
        camera.lookAtPoint(centre);
    }
}
