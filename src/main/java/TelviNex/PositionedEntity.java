package TelviNex;

/**
 * Simple entity for placing objects in the world without waypoint paths.
 */
public class PositionedEntity extends Entity
        
{
    protected static Vector3 tmpVector;
    public int originX;
    public int originY;
    public int originZ;

    public PositionedEntity(int id, Renderable node, int x, int y, int z) {
        // Passes -1 as the kind and a fixed Part; the coordinates become the node position.
        super(id, -1, new Part(2000.0F, 0, 0, 0, 0), node, x, y, z);
        originX = x;
        originY = y;
        originZ = z;
    }

    public void update(long delta) {

    }

    /** A placed object takes no route orders, so the idle check passes it by. */
    public boolean isIdle() {
        return false;
    }

    public Vector3 transformPosition(Vector3 inout) {
        // Without a node, the fixed origin is returned; a node's position is read through the
        // shared position field. The model is never consulted.
        if (node == null) {
            inout.set(originX, originY, originZ);
        } else {
            inout.set(node.getPosition(position));
        }
        return inout;
    }

    public void render() {
        Globals.renderer.render(node);
    }

    public boolean contains(int x, int y, int z) {
        // A plain placed object contains no point.
        return false;
    }

    /** The point lies in the box of the part's radius around the origin (Station, Beacon, Dreadnought). */
    protected final boolean inBox(int x, int y, int z) {
        return Math.abs(x - originX) < part.radius && Math.abs(y - originY) < part.radius
                && Math.abs(z - originZ) < part.radius;
    }

    /** Moves the node and the origin with it (Beacon, Dreadnought). */
    public void setPosition(int x, int y, int z) {
        super.setPosition(x, y, z);
        originX = x;
        originY = y;
        originZ = z;
    }

    public static void initStatics() {
        tmpVector = new Vector3();

    }

    public static final void clearStatics() {
        tmpVector = null;
    }

    static {
        Static.regClass(54);
        initStatics();
    }
}
