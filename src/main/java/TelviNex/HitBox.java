package TelviNex;

/**
 * A boundary that also requires the point to lie inside an axis-aligned box before the base test
 * applies.
 */
public final class HitBox extends Boundary {
    private int halfX;
    private int halfY;
    private int halfZ;

    public HitBox(int boxType, int maxWidth, int maxHeight, int q1, int q2, int q3, int sx,
            int sy, int sz) {
        super(boxType, maxWidth, maxHeight, q1, q2, q3);
        // Half extents round down, so a size of 101 gives 50.
        this.halfX = sx >> 1;
        this.halfY = sy >> 1;
        this.halfZ = sz >> 1;
        // the base sphere encloses the box
        this.radius = MathUtil.integerRoot((long) sx * sx + (long) sy * sy + (long) sz * sz) >> 1;
    }

    @Override
    public final boolean contains(final int n, final int n2, final int n3) {
        if (this.isInsideBox(n, n2, n3)) {
            return super.contains(n, n2, n3);
        }
        return false;
    }

    public final boolean isInsideBox(final int n, final int n2, final int n3) {
        // Strict bounds, so points on a face fail. The sign of each half extent is ignored.
        return n > this.originX + this.offsetX - ((this.halfX < 0) ? (-this.halfX) : this.halfX)
                && n < this.originX + this.offsetX + ((this.halfX < 0) ? (-this.halfX) : this.halfX)
                && n2 > this.originY + this.offsetY - ((this.halfY < 0) ? (-this.halfY) : this.halfY)
                && n2 < this.originY + this.offsetY + ((this.halfY < 0) ? (-this.halfY) : this.halfY)
                && n3 > this.originZ + this.offsetZ - ((this.halfZ < 0) ? (-this.halfZ) : this.halfZ)
                && n3 < this.originZ + this.offsetZ + ((this.halfZ < 0) ? (-this.halfZ) : this.halfZ);
    }

    public final void setOrigin(final int n, final int n2, final int n3) {
        super.setOrigin(n, n2, n3);
    }
}
