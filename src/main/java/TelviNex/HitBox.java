/*
 * Tests hits against a box layered on Boundary's sphere. A point counts only when it lies inside
 * both the box and the sphere through the box corners.
 */
package TelviNex;

public final class HitBox extends Boundary {
    private int halfX;
    private int halfY;
    private int halfZ;

    public HitBox(int x, int y, int z, int offX, int offY, int offZ, int sx,
            int sy, int sz) {
        super(x, y, z, offX, offY, offZ);
        // Half extents come from a shift, so an odd size rounds down: 101 gives 50.
        this.halfX = sx >> 1;
        this.halfY = sy >> 1;
        this.halfZ = sz >> 1;
        // the base sphere encloses the box
        this.radius = MathUtil.integerRoot((long) sx * sx + (long) sy * sy + (long) sz * sz) >> 1;
    }

    @Override
    public final boolean contains(final int x, final int y, final int z) {
        if (this.isInsideBox(x, y, z)) {
            return super.contains(x, y, z);
        }
        return false;
    }

    public final boolean isInsideBox(final int x, final int y, final int z) {
        // Bounds are strict and use absolute half extents, so negative sizes give the same box.
        return x > this.originX + this.offsetX - ((this.halfX < 0) ? (-this.halfX) : this.halfX)
                && x < this.originX + this.offsetX + ((this.halfX < 0) ? (-this.halfX) : this.halfX)
                && y > this.originY + this.offsetY - ((this.halfY < 0) ? (-this.halfY) : this.halfY)
                && y < this.originY + this.offsetY + ((this.halfY < 0) ? (-this.halfY) : this.halfY)
                && z > this.originZ + this.offsetZ - ((this.halfZ < 0) ? (-this.halfZ) : this.halfZ)
                && z < this.originZ + this.offsetZ + ((this.halfZ < 0) ? (-this.halfZ) : this.halfZ);
    }

    public final void setOrigin(final int x, final int y, final int z) {
        super.setOrigin(x, y, z);
    }
}
