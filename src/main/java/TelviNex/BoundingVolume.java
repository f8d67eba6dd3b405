package TelviNex;

/**
 * Bounding sphere: centre x, y, z and radius. Camera.cullTest reads it.
 */
public final class BoundingVolume {
    int x;
    int y;
    int z;
    int radius;

    public BoundingVolume() {
    }

    public BoundingVolume(BoundingVolume b) {
        set(b.x, b.y, b.z, b.radius);
    }

    public final void set(int x, int y, int z, int radius) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
    }

    /** grows to the smallest sphere enclosing both */
    public final void merge(BoundingVolume b) {
        long dx = b.x - x, dy = b.y - y, dz = b.z - z;
        int d = MathUtil.integerRoot(dx * dx + dy * dy + dz * dz);
        if (d + b.radius <= radius) {
            return;
        }
        if (d + radius <= b.radius) {
            set(b.x, b.y, b.z, b.radius);
            return;
        }
        int r = (d + radius + b.radius + 1) >> 1;
        // the centre moves from this one toward b by r - radius
        int t = r - radius;
        x += (int) (dx * t / d);
        y += (int) (dy * t / d);
        z += (int) (dz * t / d);
        radius = r;
    }
}
