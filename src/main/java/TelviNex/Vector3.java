package TelviNex;

/**
 * Fixed-point 3D vector, 4096 = 1.0; unit vectors are 4096 long.
 */
public class Vector3 {
    public int x;
    public int y;
    public int z;
    /** The scene node the point was taken from (the jump drive's tunnel keeps the ship's). */
    public int index;

    public Vector3() {
    }

    public Vector3(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector3(Vector3 v) {
        this.x = v.x;
        this.y = v.y;
        this.z = v.z;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final void set(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final void set(Vector3 v) {
        this.x = v.x;
        this.y = v.y;
        this.z = v.z;
    }

    /** alias of set(Vector3) */
    public final void copyFrom(Vector3 v) { set(v); }

    /** alias of set(int,int,int) */
    public final void setXYZ(int x, int y, int z) { set(x, y, z); }

    public final void add(Vector3 v) {
        this.x += v.x;
        this.y += v.y;
        this.z += v.z;
    }

    public final void subtract(Vector3 v) {
        this.x -= v.x;
        this.y -= v.y;
        this.z -= v.z;
    }

    /** this - v into out */
    public final Vector3 difference(Vector3 v, Vector3 out) {
        if (out == null) {
            out = new Vector3();
        }
        out.set(this.x - v.x, this.y - v.y, this.z - v.z);
        return out;
    }

    /** alias of difference */
    public final Vector3 subtract(Vector3 v, Vector3 out) { return difference(v, out); }

    /** alias of difference */
    public final Vector3 subtractInto(Vector3 v, Vector3 out) { return difference(v, out); }

    /** this + v into out */
    public final Vector3 sum(Vector3 v, Vector3 out) {
        if (out == null) {
            out = new Vector3();
        }
        out.set(this.x + v.x, this.y + v.y, this.z + v.z);
        return out;
    }

    /** this x v into out (fixed point) */
    public final Vector3 cross(Vector3 v, Vector3 out) {
        if (out == null) {
            out = new Vector3();
        }
        long cx = ((long) this.y * v.z - (long) this.z * v.y) >> 12;
        long cy = ((long) this.z * v.x - (long) this.x * v.z) >> 12;
        long cz = ((long) this.x * v.y - (long) this.y * v.x) >> 12;
        out.set((int) cx, (int) cy, (int) cz);
        return out;
    }

    /** fixed-point dot product */
    public final int dot(Vector3 v) {
        return (int) (((long) this.x * v.x + (long) this.y * v.y + (long) this.z * v.z) >> 12);
    }

    public final int length() {
        return MathUtil.integerRoot((long) this.x * this.x + (long) this.y * this.y + (long) this.z * this.z);
    }

    /** sets the length to len (fixed-point factor, rounding down); a zero vector stays zero */
    public final void scaleTo(int len) {
        int l = length();
        if (l != 0) {
            long f = ((long) len << 24) / l;
            this.x = (int) (this.x * f >> 24);
            this.y = (int) (this.y * f >> 24);
            this.z = (int) (this.z * f >> 24);
        }
    }

    /** alias of scaleTo */
    public final void setLength(int len) { scaleTo(len); }

    /** to length 4096 */
    public final void normalize() {
        scaleTo(4096);
    }

    /** multiplies by s / 4096 */
    public final void scale(int s) {
        this.x = (int) ((long) this.x * s >> 12);
        this.y = (int) ((long) this.y * s >> 12);
        this.z = (int) ((long) this.z * s >> 12);
    }

    public final Vector3 copy(Vector3 out) {
        if (out == null) {
            out = new Vector3();
        }
        out.set(this);
        return out;
    }

    /** sets all three to 0 */
    public final void clear() {
        set(0, 0, 0);
    }

    /** alias of clear */
    public void reset() { clear(); }

    /** becomes the direction from target to this point (this - target) */
    public final void setAngle(Vector3 target) {
        set(this.x - target.x, this.y - target.y, this.z - target.z);
    }

    public final String toString() {
        return "(" + this.x + "," + this.y + "," + this.z + ")";
    }
}
