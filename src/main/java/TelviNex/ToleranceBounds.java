package TelviNex;

/**
 * A Boundary that also accepts any point lying within the set tolerance of
 * its center on every axis; other points are checked against the Boundary itself.
 */
public final class ToleranceBounds extends Boundary {

    private int tolerance;
    private int centerX,  centerY,  centerZ;

    public ToleranceBounds(int x, int y, int z, int offX, int offY, int offZ, int tolerance) {
        super(x, y, z, offX, offY, offZ);
        this.tolerance = tolerance;
        setCenter(x, y, z);
    }

    public final boolean containsPoint(int x, int y, int z) {
        if (isNearCenter(x, y, z)) {
            return true;
        }
        return super.containsPoint(x, y, z);
    }

    public final boolean isNearCenter(int x, int y, int z) {
        // A point is near only if it is strictly within tolerance on every axis. With tolerance 5,
        // offsets -4 to 4 pass. A tolerance of 0 or less never matches.
        return !(x - centerX >= tolerance ||
                x - centerX <= -tolerance ||
                y - centerY >= tolerance ||
                y - centerY <= -tolerance ||
                z - centerZ >= tolerance ||
                z - centerZ <= -tolerance);
    }

    public final void setCenter(int x, int y, int z) {
        super.setCenter(x, y, z);
        // offsetX/Y/Z are read after super.setCenter, so the center uses whatever offsets that
        // call leaves.
        centerX = x + offsetX;
        centerY = y + offsetY;
        centerZ = z + offsetZ;
    }
}
