/*
 * Orients endBone so that its third axis points along the direction from startBone to endBone.
 * apply brings both positions into endBone's parent space and derives a side axis and an up axis
 * by cross products with an up vector. It then writes the three axes through setAxes. The three
 * scratch vectors are static, so every solver shares them.
 */
package TelviNex;

public final class IkSolver implements Updatable {
    private SceneNode startBone;
    private SceneNode rootBone;
    private int rotateAxis;
    private SceneNode endBone;
    private static Vector3 tmpVectorA;
    private static Vector3 tmpVectorB;
    private static Vector3 tmpVectorC;
    private Vector3 upHint;
    private boolean enabled;

    static {
        Static.regClass(38);
        initStatics();
    }

    public IkSolver(SceneNode start, SceneNode end) {
        // Starts with no up hint and axis mode 0. setUpHint changes both later.
        this(start, end, null, 0);
    }

    private IkSolver(SceneNode start, SceneNode end, Vector3 up, int axis) {
        this.startBone = start;
        this.endBone = end;
        this.rotateAxis = 0;
        this.enabled = true;
        this.upHint = null;
        // Created on the first construction, including the first after clearStatics.
        if (this.tmpVectorA == null) {
            this.tmpVectorA = new Vector3();
        }
        if (this.tmpVectorB == null) {
            this.tmpVectorB = new Vector3();
        }
        if (this.tmpVectorC == null) {
            this.tmpVectorC = new Vector3();
        }
        // rootBone is the top of the start bone's tree. It is cleared when endBone is in the same
        // tree, so apply calls updateTransform(false) only for bones in separate trees.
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

    public final void setUpHint(Vector3 upHint, int axis) {
        // The caller's vector is stored by reference, and normalize runs on that same object.
        this.upHint = upHint;
        this.rotateAxis = axis;
        if (upHint != null) {
            this.upHint.normalize();
        }
    }

    public final void apply() {
        if (this.enabled) {
            if (this.rootBone != null) {
                this.rootBone.updateTransform(false);
            }
            this.tmpVectorA = this.startBone.transformGlobal(this.tmpVectorA);
            // endBone must have a group, because its parent's transform defines the working space.
            this.tmpVectorA = this.endBone.getGroup().getGlobalTransform().inverseTransform(this.tmpVectorA);
            this.tmpVectorB = this.endBone.transformLocal(this.tmpVectorB);
            this.tmpVectorB.subtract(this.tmpVectorA);
            // B is now the unit direction from start to end.
            this.tmpVectorB.normalize();
            if (this.upHint != null) {
                this.tmpVectorC.copyFrom(this.upHint);
            } else {
                // Without an up hint, +Y is used.
                this.tmpVectorC.set(0, 4096, 0);
            }
            // A = up × direction, the side axis.
            this.tmpVectorA = this.tmpVectorC.cross(this.tmpVectorB, this.tmpVectorA);
            this.tmpVectorA.normalize();
            // A cross product whose component sizes sum under 4 counts as degenerate, meaning the
            // hint is parallel to the bone. +X is used instead.
            if (MathUtil.abs(this.tmpVectorA.x) + MathUtil.abs(this.tmpVectorA.y) + MathUtil.abs(this.tmpVectorA.z) < 4) {
                this.tmpVectorC.set(4096, 0, 0);
                this.tmpVectorA = this.tmpVectorC.cross(this.tmpVectorB, this.tmpVectorA);
                this.tmpVectorA.normalize();
            }
            switch (this.rotateAxis) {
                case 0:
                case 2:
                    // Modes 0 and 2 keep the direction exact and recompute up as direction × side,
                    // so all three axes are orthogonal.
                    this.tmpVectorC = this.tmpVectorB.cross(this.tmpVectorA, this.tmpVectorC);
                    break;

                case 1:
                    // Mode 1 keeps the up vector and recomputes the direction as side × up
                    // instead.
                    this.tmpVectorB = this.tmpVectorA.cross(this.tmpVectorC, this.tmpVectorB);
                    break;

                default:
                    break;
            }
            // The axes are passed in the order side, up, direction.
            this.endBone.setAxes(this.tmpVectorA, this.tmpVectorC, this.tmpVectorB);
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
        tmpVectorA = null;
        tmpVectorB = null;
        tmpVectorC = null;
    }

    /** alias of setUpHint */
    public final void setLookAt(Vector3 up, int axis) { setUpHint(up, axis); }
}
