package TelviNex;

/**
 * Fixed-point transform: translation x rotation x scale. Rotation entries and scale use 4096 = 1.0,
 * angles 4096 per full turn. Local axes: x side, y up, z forward (a camera looks along -z).
 */
public final class OrbitPath {
    /** rotation, row major */
    private final int[] r = new int[9];
    private int sx, sy, sz;
    private int tx, ty, tz;
    private short flags;

    public OrbitPath() {
        setIdentity();
    }

    public OrbitPath(OrbitPath o) {
        set(o);
    }

    public final void setIdentity() {
        for (int i = 0; i < 9; i++) {
            r[i] = (i % 4 == 0) ? 4096 : 0;
        }
        sx = sy = sz = 4096;
        tx = ty = tz = 0;
    }

    /** alias of setIdentity */
    public final void reset() { setIdentity(); }

    public final void set(OrbitPath o) {
        System.arraycopy(o.r, 0, r, 0, 9);
        sx = o.sx;
        sy = o.sy;
        sz = o.sz;
        tx = o.tx;
        ty = o.ty;
        tz = o.tz;
        flags = o.flags;
    }

    /** copies this into t (a new one when null) and returns it */
    public final OrbitPath copyTo(OrbitPath t) {
        if (t == null) {
            t = new OrbitPath();
        }
        t.set(this);
        return t;
    }

    public final void setFlags(short flags) {
        this.flags = flags;
    }

    public final short getFlags() {
        return flags;
    }

    // translation

    public final void translate(int x, int y, int z) {
        tx += x;
        ty += y;
        tz += z;
    }

    public final void translate(Vector3 v) {
        translate(v.x, v.y, v.z);
    }

    public final void setPosition(int x, int y, int z) {
        tx = x;
        ty = y;
        tz = z;
    }

    public final void setPosition(Vector3 v) {
        setPosition(v.x, v.y, v.z);
    }

    public final Vector3 getPosition(Vector3 out) {
        if (out == null) {
            out = new Vector3();
        }
        out.set(tx, ty, tz);
        return out;
    }

    public final Vector3 getPosition() {
        return getPosition(null);
    }

    /** alias of getPosition */
    public final Vector3 getTranslation(Vector3 out) { return getPosition(out); }

    /** alias of getPosition */
    public final Vector3 getOffset(Vector3 out) { return getPosition(out); }

    /** alias of getPosition */
    public final Vector3 getOffset() { return getPosition(null); }

    /** alias of getPosition */
    public final Vector3 getVector(Vector3 out) { return getPosition(out); }

    /** alias of getPosition */
    public final Vector3 getVector() { return getPosition(null); }

    public final int getPositionX() {
        return tx;
    }

    public final int getPositionY() {
        return ty;
    }

    public final int getPositionZ() {
        return tz;
    }

    /** alias of getPositionX */
    public final int getTranslationX() { return tx; }

    /** alias of getPositionY */
    public final int getTranslationY() { return ty; }

    /** alias of getPositionZ */
    public final int getTranslationZ() { return tz; }

    // scale

    public final void setScale(int x, int y, int z) {
        sx = x;
        sy = y;
        sz = z;
    }

    /** multiplies the scale by x, y, z / 4096 */
    public final void scale(int x, int y, int z) {
        sx = (int) ((long) sx * x >> 12);
        sy = (int) ((long) sy * y >> 12);
        sz = (int) ((long) sz * z >> 12);
    }

    public final Vector3 getScale(Vector3 out) {
        if (out == null) {
            out = new Vector3();
        }
        out.set(sx, sy, sz);
        return out;
    }

    public final Vector3 getScale() {
        return getScale(null);
    }

    // rotation

    /** rotation = yaw y, then pitch x, then roll z (R = Ry Rx Rz) */
    public final void setRotation(int x, int y, int z) {
        int cx = MathUtil.cos(x), snx = MathUtil.sin(x);
        int cy = MathUtil.cos(y), sny = MathUtil.sin(y);
        int cz = MathUtil.cos(z), snz = MathUtil.sin(z);
        int sysx = mul(sny, snx), cysx = mul(cy, snx);
        r[0] = mul(cy, cz) + mul(sysx, snz);
        r[1] = -mul(cy, snz) + mul(sysx, cz);
        r[2] = mul(sny, cx);
        r[3] = mul(cx, snz);
        r[4] = mul(cx, cz);
        r[5] = -snx;
        r[6] = -mul(sny, cz) + mul(cysx, snz);
        r[7] = mul(sny, snz) + mul(cysx, cz);
        r[8] = mul(cy, cx);
    }

    /** alias of setRotation(x, y, z) with the angles of v */
    public final void setRotation(Vector3 v) { setRotation(v.x, v.y, v.z); }

    /** alias of setRotation(0, angle, 0) */
    public final void setAngle(int angle) { setRotation(0, angle, 0); }

    public final int getRotationX() {
        return MathUtil.atan2(-r[5], MathUtil.integerRoot((long) r[2] * r[2] + (long) r[8] * r[8]));
    }

    public final int getRotationY() {
        return MathUtil.atan2(r[2], r[8]);
    }

    public final int getRotationZ() {
        return MathUtil.atan2(r[3], r[4]);
    }

    /** alias of getRotationX */
    public final int getAngleX() { return getRotationX(); }

    /** alias of getRotationY */
    public final int getAngleY() { return getRotationY(); }

    /** alias of getRotationZ */
    public final int getAngleZ() { return getRotationZ(); }

    public final Vector3 getRotation(Vector3 out) {
        if (out == null) {
            out = new Vector3();
        }
        out.set(getRotationX(), getRotationY(), getRotationZ());
        return out;
    }

    public final Vector3 getRotation() {
        return getRotation(null);
    }

    /** turns by the given angles in local space (yaw, pitch, roll as setRotation) */
    public final void rotate(int x, int y, int z) {
        OrbitPath t = new OrbitPath();
        t.setRotation(x, y, z);
        rotateBy(t.r);
    }

    /** alias of rotateZ */
    public final void rotate(int angle) { rotateZ(angle); }

    public final void rotateX(int angle) {
        rotate(angle, 0, 0);
    }

    public final void rotateY(int angle) {
        rotate(0, angle, 0);
    }

    public final void rotateZ(int angle) {
        rotate(0, 0, angle);
    }

    private void rotateBy(int[] b) {
        int[] a = new int[9];
        System.arraycopy(r, 0, a, 0, 9);
        mul3(a, b, r);
    }

    /** rotation from its columns: side (x), up (y), forward (z), each 4096 long */
    public final void setAxes(Vector3 side, Vector3 up, Vector3 dir) {
        r[0] = side.x;
        r[3] = side.y;
        r[6] = side.z;
        r[1] = up.x;
        r[4] = up.y;
        r[7] = up.z;
        r[2] = dir.x;
        r[5] = dir.y;
        r[8] = dir.z;
    }

    /** turns so forward (z) points along the unit vector dir, up as close to +y as it allows */
    public final void setDirection(Vector3 dir) {
        Vector3 up = new Vector3(0, 4096, 0);
        Vector3 side = up.cross(dir, null);
        if (side.x == 0 && side.y == 0 && side.z == 0) {
            side.set(4096, 0, 0);
        }
        side.normalize();
        up = dir.cross(side, up);
        setAxes(side, up, dir);
    }

    /** alias of setDirection */
    public final void setOrientation(Vector3 dir) { setDirection(dir); }

    // products and points

    /** this = this x t */
    public final void multiply(OrbitPath t) {
        multiply(t, this);
    }

    /**
     * out = this x t (out may be this or t; a new one when null). The scales multiply per axis,
     * which is exact when this transform scales uniformly.
     */
    public final OrbitPath multiply(OrbitPath t, OrbitPath out) {
        if (out == null) {
            out = new OrbitPath();
        }
        Vector3 p = transform(new Vector3(t.tx, t.ty, t.tz), null);
        int[] rr = new int[9];
        mul3(r, t.r, rr);
        int nsx = (int) ((long) sx * t.sx >> 12);
        int nsy = (int) ((long) sy * t.sy >> 12);
        int nsz = (int) ((long) sz * t.sz >> 12);
        System.arraycopy(rr, 0, out.r, 0, 9);
        out.sx = nsx;
        out.sy = nsy;
        out.sz = nsz;
        out.setPosition(p);
        return out;
    }

    /** out = this applied to the point in (rotate, scale, translate) */
    public final Vector3 transform(Vector3 in, Vector3 out) {
        if (out == null) {
            out = new Vector3();
        }
        long x = (long) in.x * sx >> 12, y = (long) in.y * sy >> 12, z = (long) in.z * sz >> 12;
        out.set((int) ((r[0] * x + r[1] * y + r[2] * z) >> 12) + tx,
                (int) ((r[3] * x + r[4] * y + r[5] * z) >> 12) + ty,
                (int) ((r[6] * x + r[7] * y + r[8] * z) >> 12) + tz);
        return out;
    }

    /** alias of transform: a point in this transform's target space */
    public final Vector3 project(Vector3 in, Vector3 out) { return transform(in, out); }

    /** the point v taken back into this transform's own space, in place */
    public final Vector3 inverseTransform(Vector3 v) {
        long x = v.x - tx, y = v.y - ty, z = v.z - tz;
        long lx = (r[0] * x + r[3] * y + r[6] * z) >> 12;
        long ly = (r[1] * x + r[4] * y + r[7] * z) >> 12;
        long lz = (r[2] * x + r[5] * y + r[8] * z) >> 12;
        v.set((int) (sx == 0 ? 0 : (lx << 12) / sx), (int) (sy == 0 ? 0 : (ly << 12) / sy),
                (int) (sz == 0 ? 0 : (lz << 12) / sz));
        return v;
    }

    /** out = the inverse of this (uniform scale), a new one when null */
    public final OrbitPath invert(OrbitPath out) {
        if (out == null) {
            out = new OrbitPath();
        }
        int[] rt = { r[0], r[3], r[6], r[1], r[4], r[7], r[2], r[5], r[8] };
        int isx = sx == 0 ? 0 : (int) ((1L << 24) / sx);
        int isy = sy == 0 ? 0 : (int) ((1L << 24) / sy);
        int isz = sz == 0 ? 0 : (int) ((1L << 24) / sz);
        Vector3 p = inverseTransform(new Vector3(0, 0, 0));
        System.arraycopy(rt, 0, out.r, 0, 9);
        out.setScale(isx, isy, isz);
        out.setPosition(p);
        return out;
    }

    /** the 4x4 matrix, row major, as M3G Transform.set takes it */
    public final void getMatrix(float[] m) {
        for (int i = 0; i < 3; i++) {
            m[i * 4] = r[i * 3] * (float) sx / 16777216f;
            m[i * 4 + 1] = r[i * 3 + 1] * (float) sy / 16777216f;
            m[i * 4 + 2] = r[i * 3 + 2] * (float) sz / 16777216f;
        }
        m[3] = tx;
        m[7] = ty;
        m[11] = tz;
        m[12] = m[13] = m[14] = 0f;
        m[15] = 1f;
    }

    private static int mul(int a, int b) {
        return (int) ((long) a * b >> 12);
    }

    private static void mul3(int[] a, int[] b, int[] out) {
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                out[i * 3 + j] = (int) (((long) a[i * 3] * b[j] + (long) a[i * 3 + 1] * b[3 + j]
                        + (long) a[i * 3 + 2] * b[6 + j]) >> 12);
            }
        }
    }
}
