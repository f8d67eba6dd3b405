package TelviNex;

/**
 * Chase camera. Each apply pulls the camera a quarter of the way toward a point behind and above
 * the followed node along its heading, and turns it to look far ahead on that heading, so the
 * aim (Pointer) is the screen centre.
 */
public final class SpringCamera implements Updatable {
    private SceneNode source;
    private Camera target;
    private boolean enabled;
    /** set on game over: the camera stays in place and only keeps looking at the node */
    private boolean halted;
    private int distance;
    private int height;
    private final Vector3 nodePos = new Vector3();
    private final Vector3 cameraPos = new Vector3();
    private final Vector3 offset = new Vector3();
    private final Vector3 heading = new Vector3();

    public SpringCamera(SceneNode node, Camera camera) {
        this.source = node;
        this.target = camera;
        this.enabled = true;
        setView(1200, 300);
    }

    /** the node the camera follows */
    public final void setSource(SceneNode node) {
        this.source = node;
        this.halted = false;
    }

    /** the camera that is moved */
    public final void setTarget(Camera camera) {
        this.target = camera;
    }

    /** distance behind the node and height above it */
    public final void setView(int distance, int height) {
        this.distance = distance;
        this.height = height;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void halt() {
        this.halted = true;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void apply() {
        if (!this.enabled || this.source == null || this.target == null) {
            return;
        }
        this.source.transformGlobal(this.nodePos);
        if (this.halted) {
            this.target.lookAtPoint(this.nodePos);
            return;
        }
        // the node's heading: its +z axis
        this.heading.set(0, 0, 4096);
        this.source.getLocalTransform().transform(this.heading, this.heading);
        this.heading.subtract(this.source.getLocalTransform().getPosition(this.offset));
        this.target.transformGlobal(this.cameraPos);
        this.offset.set(this.heading);
        this.offset.scaleTo(-this.distance);
        this.offset.y = this.height;
        this.offset.add(this.nodePos);
        // a quarter of the remaining way per frame
        this.offset.subtract(this.cameraPos);
        this.target.setTranslation(this.cameraPos.x + (this.offset.x >> 2), this.cameraPos.y + (this.offset.y >> 2), this.cameraPos.z + (this.offset.z >> 2));
        this.heading.scaleTo(50000);
        this.heading.add(this.nodePos);
        this.target.lookAtPoint(this.heading);
    }
}
