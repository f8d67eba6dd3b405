package TelviNex;

/**
 * Scenery of the current system: the sun and one far body per station slot, each on its own
 * direction (node and light 0 the sun, node and light i + 1 slot i, as TargetHud and
 * WorldController count them). The bodies keep a fixed offset from the camera, so they stay at
 * the horizon.
 */
public final class SceneGraph {
    private final int[] slots;
    private final Renderable[] nodes;
    private final Light[] lights;
    private final Vector3 tmp = new Vector3();

    /** A direction in the sky (4096 long). */
    public static final class Light {
        private final Vector3 direction;

        Light(int yaw, int pitch) {
            direction = new Vector3(MathUtil.sin(yaw) * MathUtil.cos(pitch) >> 12, MathUtil.sin(pitch),
                    MathUtil.cos(yaw) * MathUtil.cos(pitch) >> 12);
        }

        public final Vector3 getDirection() {
            return direction;
        }
    }

    public SceneGraph() {
        ArenaInfo system = GameState.getCurrentLocation();
        slots = system == null || system.getSpawnIds() == null ? new int[0] : system.getSpawnIds();
        nodes = new Renderable[slots.length + 1];
        lights = new Light[slots.length + 1];
        lights[0] = new Light(512, 300);
        for (int i = 0; i < slots.length; i++) {
            // spread evenly in yaw, a little above and below the plane (inside the 30 px aim box)
            lights[i + 1] = new Light(1024 + i * 4096 / slots.length, (i & 1) == 0 ? 24 : -24);
        }
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = Factory.loadModel(6778);
            nodes[i].setLayer(0);
        }
    }

    public final Renderable[] getNodes() { return nodes; }
    public final int[] getSlots() { return slots; }
    public final Light[] getLights() { return lights; }

    /** Queues the far bodies (behind everything else). */
    public final void begin() {
        for (int i = 0; i < nodes.length; i++) Globals.renderer.render(nodes[i]);
    }

    /** Records the camera position as the viewpoint the effects are drawn from. */
    public final void end() {
        Camera cam = Globals.renderer.getCamera();
        if (cam != null) cam.transformGlobal(Viewpoint.position);
    }

    /** Puts each body 200000 out along its direction from the camera. */
    public final void prepare() {
        Camera cam = Globals.renderer.getCamera();
        Vector3 eye = cam == null ? new Vector3() : cam.transformGlobal(new Vector3());
        for (int i = 0; i < nodes.length; i++) {
            tmp.set(lights[i].getDirection());
            tmp.scaleTo(200000);
            tmp.add(eye);
            nodes[i].setTranslation(tmp.x, tmp.y, tmp.z);
        }
    }
}
