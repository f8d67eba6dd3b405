package TelviNex;

/**
 * Hit volume: a sphere of the given radius around origin + offset (radius 0 by default, so only
 * that point). contains and containsPoint are one test, setOrigin and setCenter one setter.
 */
public class Boundary {
    protected int originX, originY, originZ;
    protected int offsetX, offsetY, offsetZ;
    protected int radius;

    public Boundary(int x, int y, int z, int offX, int offY, int offZ) {
        this.originX = x;
        this.originY = y;
        this.originZ = z;
        this.offsetX = offX;
        this.offsetY = offY;
        this.offsetZ = offZ;
    }

    public boolean containsPoint(int x, int y, int z) {
        long dx = x - (originX + offsetX), dy = y - (originY + offsetY), dz = z - (originZ + offsetZ);
        return dx * dx + dy * dy + dz * dz <= (long) radius * radius;
    }

    /** alias of containsPoint */
    public boolean contains(int x, int y, int z) { return containsPoint(x, y, z); }

    /** alias of contains */
    public final boolean isInside(int x, int y, int z) { return contains(x, y, z); }

    public void setCenter(int x, int y, int z) {
        this.originX = x;
        this.originY = y;
        this.originZ = z;
    }

    /** alias of setCenter */
    public void setOrigin(int x, int y, int z) { setCenter(x, y, z); }

    /** the centre (origin + offset) into out */
    public final Vector3 getAim(Vector3 out) {
        out.set(originX + offsetX, originY + offsetY, originZ + offsetZ);
        return out;
    }
}
