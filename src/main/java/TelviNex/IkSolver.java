package TelviNex;

/**
 * Turns endBone to face along the line from startBone's position, and builds its axes from an up
 * hint.
 */
public final class IkSolver implements Updatable {
    private SceneNode startBone;
    private SceneNode rootBone;
    private int rotateAxis;
    private SceneNode endBone;
    private static Vector3 tmpMatrixA;
    private static Vector3 tmpMatrixB;
    private static Vector3 tmpMatrixC;
    private Vector3 target;
    private boolean enabled;

    static {
        Static.regClass(38);
        initStatics();
    }

    public IkSolver(SceneNode start, SceneNode end) {
        this(start, end, null, 0);
    }

    private IkSolver(SceneNode start, SceneNode end, Vector3 targetVector, int axis) {
        this.startBone = start;
        this.endBone = end;
        this.rotateAxis = 0;
        this.enabled = true;
        this.target = null;
        // The scratch vectors are static and shared by every solver.
        if (this.tmpMatrixA == null) {
            this.tmpMatrixA = new Vector3();
        }
        if (this.tmpMatrixB == null) {
            this.tmpMatrixB = new Vector3();
        }
        if (this.tmpMatrixC == null) {
            this.tmpMatrixC = new Vector3();
        }
        // rootBone is the top of the start bone's tree. It is cleared when endBone is in the same
        // tree, so apply calls propagateEnabled(false) only for bones in separate trees.
        this.rootBone = start;
        while (this.rootBone.getGroup() != null) {
            this.rootBone = this.rootBone.getGroup();
        }
        SceneNode top;
        for (top = end; top.getGroup() != null; top = top.getGroup()) {
        }
        if (top == this.rootBone) {
            this.rootBone = null;
        }
    }

    public final void setStartBone(SceneNode start) {
        this.startBone = start;
    }

    public final void setEndBone(SceneNode end) {
        this.endBone = end;
    }

    public final void setTarget(Vector3 target, int axis) {
        this.target = target;
        this.rotateAxis = axis;
        if (target != null) {
            this.target.normalize();
        }
    }

    public final void apply() {
        if (this.enabled) {
            if (this.rootBone != null) {
                this.rootBone.propagateEnabled(false);
            }
            this.tmpMatrixA = this.startBone.transformGlobal(this.tmpMatrixA);
            // Moves the start position into the space of endBone's parent. endBone must have a
            // group.
            this.tmpMatrixA = this.endBone.getGroup().getGlobalTransform().inverseTransform(this.tmpMatrixA);
            this.tmpMatrixB = this.endBone.transformLocal(this.tmpMatrixB);
            this.tmpMatrixB.subtract(this.tmpMatrixA);
            this.tmpMatrixB.normalize();
            if (this.target != null) {
                this.tmpMatrixC.copyFrom(this.target);
            } else {
                // Without a target, the up hint is +Y.
                this.tmpMatrixC.set(0, 4096, 0);
            }
            this.tmpMatrixA = this.tmpMatrixC.cross(this.tmpMatrixB, this.tmpMatrixA);
            this.tmpMatrixA.normalize();
            // A cross product whose component sizes sum under 4 counts as degenerate, meaning the
            // hint is parallel to the bone. +X is used instead.
            if (MathUtil.abs(this.tmpMatrixA.x) + MathUtil.abs(this.tmpMatrixA.y) + MathUtil.abs(this.tmpMatrixA.z) < 4) {
                this.tmpMatrixC.set(4096, 0, 0);
                this.tmpMatrixA = this.tmpMatrixC.cross(this.tmpMatrixB, this.tmpMatrixA);
                this.tmpMatrixA.normalize();
            }
            // Axis 1 rebuilds the direction vector. Axes 0 and 2 rebuild the up vector. Any other
            // value keeps the hint as given.
            switch (this.rotateAxis) {
                case 0:
                case 2:
                    this.tmpMatrixC = this.tmpMatrixB.cross(this.tmpMatrixA, this.tmpMatrixC);
                    break;

                case 1:
                    this.tmpMatrixB = this.tmpMatrixA.cross(this.tmpMatrixC, this.tmpMatrixB);
                    break;

                default:
                    break;
            }
            // The axes are passed in the order side, up, direction.
            this.endBone.setAxes(this.tmpMatrixA, this.tmpMatrixC, this.tmpMatrixB);
        }
    }

    @Override
    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public static void initStatics() {
    }

    public static void clearStatics() {
        tmpMatrixA = null;
        tmpMatrixB = null;
        tmpMatrixC = null;
    }

    /** alias of setStartBone */
    public final void setTarget(SceneNode start) { setStartBone(start); }

    /** alias of setEndBone */
    public final void setOffset(SceneNode end) { setEndBone(end); }

    /** alias of setTarget(Vector3, int) */
    public final void setLookAt(Vector3 up, int axis) { setTarget(up, axis); }
}
