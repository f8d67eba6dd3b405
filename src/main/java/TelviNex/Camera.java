package TelviNex;

/**
 * Perspective camera. It looks along its local -z with +y up. The inherited world transform is
 * its place in the scene; viewTransform is the view transform (world to camera), which
 * the renderables multiply in front of their own.
 */
public final class Camera extends SceneNode {
    /** view transform: the inverse of the world transform, rebuilt by prepare */
    protected OrbitPath viewTransform;
    private int width;
    private int height;
    /** field of view across the height, 4096 per turn */
    private int fov;
    private int near;
    private int far;
    /** screen distance in pixels that matches the field of view */
    private int focal;

    private Camera() {
        super();
        this.viewTransform = new OrbitPath();
    }

    public static Camera create(int width, int height, int fov, int near, int far) {
        Camera c = new Camera();
        c.width = width;
        c.height = height;
        c.near = near;
        c.far = far;
        c.setFieldOfView(fov);
        return c;
    }

    /** sets the field of view (4096 per turn) */
    public final void setFieldOfView(int fov) {
        this.fov = fov;
        int s = MathUtil.sin(fov >> 1);
        this.focal = s == 0 ? this.height : (int) ((long) (this.height >> 1) * MathUtil.cos(fov >> 1) / s);
    }

    /** alias of setRotation */
    public final void setOrientation(int x, int y, int z) { setRotation(x, y, z); }

    /** moves along the view direction (local -z) */
    public final void advance(int distance) {
        Vector3 v = this.localTransform.transform(new Vector3(0, 0, -distance), null);
        v.subtract(getLocalPosition());
        translateBy(v);
    }

    /** steps the camera by v (the galaxy map's zoom moves it toward a system) */
    public final void moveBy(Vector3 v) {
        translateBy(v);
    }

    /** turns the camera so its local +z points along dir, so it looks the opposite way */
    private void face(Vector3 dir) {
        if (dir.x != 0 || dir.y != 0 || dir.z != 0) {
            OrbitPath t = new OrbitPath();
            Vector3 d = new Vector3(dir);
            d.normalize();
            t.setDirection(d);
            setRotation(t.getRotationX(), t.getRotationY(), t.getRotationZ());
        }
    }

    /** turns the camera so it looks at the world point p */
    public final void lookAtPoint(Vector3 p) {
        updateTransform(false);
        Vector3 dir = getGlobalPosition();
        dir.subtract(p);
        face(dir);
    }

    /** world transform from the group's, then the view transform */
    public final void updateTransform(boolean force) {
        if (this.dirty || force) {
            if (this.transformDirty || force) {
                if (this.group != null) {
                    super.globalTransform = this.group.getGlobalTransform().multiply(this.localTransform, super.globalTransform);
                } else {
                    super.globalTransform.set(this.localTransform);
                }
            }
            this.bounds.set(getGlobalPosition().x, getGlobalPosition().y, getGlobalPosition().z, 0);
            this.dirty = false;
            this.transformDirty = false;
        }
        super.globalTransform.invert(this.viewTransform);
    }

    /** brings the view transform up to date */
    public final void prepare() {
        updateTransform(this.group == null);
    }

    /** the view transform copied into t (a new one when null) */
    public final OrbitPath getView(OrbitPath t) {
        return this.viewTransform.copyTo(t);
    }

    /** alias of transformGlobal */
    public final Vector3 getLocation(Vector3 v) { return transformGlobal(v); }

    /**
     * world point to screen, in place: x, y in pixels, z the camera-space depth (negative in front
     * of the camera); a point behind the camera is taken at depth 1, so it lands off screen on its side.
     * A camera moved since the last frame brings its view transform up to date first.
     */
    public final Vector3 project(Vector3 v) {
        if (this.dirty) {
            prepare();
        }
        this.viewTransform.transform(v, v);
        int d = v.z >= 0 ? 1 : -v.z;
        v.x = (this.width >> 1) + (int) ((long) v.x * this.focal / d);
        v.y = (this.height >> 1) - (int) ((long) v.y * this.focal / d);
        return v;
    }

    /** alias of project */
    public final Vector3 toScreen(Vector3 v) { return project(v); }

    /** 0 when the sphere lies wholly outside the view volume, else 1 */
    public final int cullTest(BoundingVolume b) {
        Vector3 c = this.viewTransform.transform(new Vector3(b.x, b.y, b.z), null);
        int depth = -c.z;
        int r = b.radius;
        if (depth + r < this.near || depth - r > this.far) {
            return 0;
        }
        // distance outside each side plane, scaled by the plane normal's length
        long hw = this.width >> 1, hh = this.height >> 1;
        long f = this.focal;
        if (MathUtil.abs(c.x) * f - hw * depth > r * (long) MathUtil.integerRoot(f * f + hw * hw)
                || MathUtil.abs(c.y) * f - hh * depth > r * (long) MathUtil.integerRoot(f * f + hh * hh)) {
            return 0;
        }
        return 1;
    }

    void submit(Camera cam, SceneRenderer g) {
        // a camera draws nothing
    }

    void traverse(Camera cam, SceneRenderer g) {
        // a camera draws nothing
    }

    protected String indent(String s, int depth) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < depth; i++) {
            b.append(' ');
        }
        return b.append(s).toString();
    }
}
