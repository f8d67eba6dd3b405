package TelviNex;

/**
 * Leaf scene node with a bounding radius; its bounding sphere follows the world position.
 */
public abstract class BoundedNode extends SceneNode {
    protected int boundingRadius;
    /** render state kept for the renderer: blending, mode, sprite frames, tiling, tint, depth */
    protected int blendMode;
    protected int renderMode;
    protected int firstFrame;
    protected int lastFrame;
    protected int tileWidth;
    protected int tileHeight;
    protected int tileType;
    protected int opacity = 100;
    protected int tint = 0xFFFFFF;
    protected int depth;
    protected int origin;
    protected boolean frozen;
    /** animation state; nonzero while one runs */
    protected byte state;

    public BoundedNode() {
        super();
    }

    public BoundedNode(BoundedNode other) {
        super(other);
        this.boundingRadius = other.boundingRadius;
        this.blendMode = other.blendMode;
        this.renderMode = other.renderMode;
        this.firstFrame = other.firstFrame;
        this.lastFrame = other.lastFrame;
        this.opacity = other.opacity;
        this.tint = other.tint;
    }

    /** world transform from the group's, forced when the group moved; then the bounding sphere */
    public void updateTransform(boolean force) {
        if (!this.frozen && (this.dirty || force)) {
            if (this.transformDirty || force) {
                if (this.group != null) {
                    this.globalTransform = this.group.globalTransform.multiply(this.localTransform, this.globalTransform);
                } else {
                    this.globalTransform.set(this.localTransform);
                }
            }
            Vector3 s = this.globalTransform.getScale();
            int scale = MathUtil.max(MathUtil.abs(s.x), MathUtil.max(MathUtil.abs(s.y), MathUtil.abs(s.z)));
            this.bounds.set(this.globalTransform.getPositionX(), this.globalTransform.getPositionY(),
                    this.globalTransform.getPositionZ(), (int) ((long) this.boundingRadius * scale >> 12));
            this.dirty = false;
            this.transformDirty = false;
        }
    }

    protected String indent(String s, int depth) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < depth; i++) {
            b.append(' ');
        }
        return b.append(s).toString();
    }

    public final void setBlendMode(int mode) {
        this.blendMode = mode;
    }

    public final void setRenderMode(int mode) {
        this.renderMode = mode;
    }

    /** sprite frames first..last */
    public final void setFrames(int first, int last) {
        this.firstFrame = first;
        this.lastFrame = last;
    }

    public final void setTileSize(int w, int h) {
        this.tileWidth = w;
        this.tileHeight = h;
    }

    public final void setTileType(byte type) {
        this.tileType = type;
    }

    /** percent */
    public final void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public final void setTint(int r, int g, int b) {
        this.tint = (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);
    }

    public final void setDepth(int depth) {
        this.depth = depth;
    }

    public final void setOrigin(int origin) {
        this.origin = origin;
    }

    public final void setState(byte state) {
        this.state = state;
    }

    public final boolean isLocked() {
        return this.state != 0;
    }

    /** the world transform is brought up to date once and then kept */
    public final void freeze() {
        updateTransform(true);
        this.frozen = true;
    }

    /** turns the node so its local +z points at the world point p */
    public final void setTarget(Vector3 p) {
        Vector3 dir = new Vector3(p);
        dir.subtract(getGlobalPosition());
        if (dir.x != 0 || dir.y != 0 || dir.z != 0) {
            dir.normalize();
            this.localTransform.setDirection(dir);
            this.transformDirty = true;
            markDirty();
        }
    }
}
