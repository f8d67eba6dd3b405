package TelviNex;

/**
 * A waypoint of a WaypointPath: a position plus the reached and active flags.
 */
public class Point3D extends Vector3 {
    public WaypointPath owner;
    public boolean reached;
    public boolean active;

    public Point3D(int x, int y, int z, WaypointPath owner) {
        super(x, y, z);
        this.owner = owner;
        reset();
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    /** Clears the reached flag; only the first point of a path starts active. */
    public final void reset() {
        reached = false;
        active = owner == null || owner.getPoint(0) == this || owner.getPoint(0) == null;
    }
}
