package TelviNex;

/**
 * A beacon, or the system's jump gate (isGate). fire() starts the gate's jump flash, which runs
 * for 100 ticks of 40 ms; its axis points out of the gate.
 */
public final class Beacon extends PositionedEntity {
    private final boolean gate;
    private int timer = -1;
    private int elapsed;
    private final Vector3 axis = new Vector3();

    public Beacon(int id, Renderable node, int x, int y, int z, boolean isGate) {
        super(id, node, x, y, z);
        gate = isGate;
        part.radius = isGate ? 4000 : 2000;
    }

    public final boolean isGate() { return gate; }

    /** Starts the jump flash. */
    public final void fire() {
        timer = 0;
        elapsed = 0;
    }

    /** Ticks since fire(), -1 before it. */
    public final int getTimer() { return timer; }

    public final Vector3 getRotation() { return node.getLocalRotation(); }

    /** The point 20000 out along the gate's forward axis. */
    public final Vector3 getAxis() {
        return node.getLocalTransform().transform(new Vector3(0, 0, 20000), axis);
    }

    /** Alias of the node's world position (GameScreen3). */
    public final Vector3 transformGlobal(Vector3 out) { return node.transformGlobal(out); }

    public final void update(long ms) {
        if (timer >= 0 && timer < 100) {
            elapsed += (int) ms;
            timer = elapsed / 40;
        }
    }

    public final boolean contains(int x, int y, int z) {
        return gate && inBox(x, y, z);
    }
}
