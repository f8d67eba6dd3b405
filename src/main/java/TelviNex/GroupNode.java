/*
 * Draws one copy of a template renderable for each element of a Material, placing each copy at the
 * element's position and turning it along the element's direction every frame. The Material is
 * refreshed in render and advanced in update. render marks it inactive once enough elements are
 * spent. scratchVector is a single static vector shared by this class and its subclasses; each
 * constructor replaces it and clearStatics clears it.
 */
package TelviNex;

public class GroupNode extends Renderable implements Sprite {
    protected Material path;
    private Renderable[] children;
    protected Renderable node;
    protected static Vector3 scratchVector;

    public GroupNode(Material path, Renderable template) {
        this.path = path;
        scratchVector = new Vector3();
        // Without a template there are no children, and render then draws nothing.
        if (template == null) {
            this.children = null;
        } else {
            this.children = new Renderable[path.positions.length];

            for (int i = 0; i < this.children.length; i++) {
                // The template's scale is read first and applied to each copy, which is also
                // placed on layer 2.
                scratchVector.set(template.getScale());
                this.children[i] = (Renderable) template.copy();
                this.children[i].setScale(scratchVector.x, scratchVector.y, scratchVector.z);
                this.children[i].setLayer(2);
            }
        }

    }

    public void release() {
        this.path.dispose();
        this.path = null;
    }

    public void render() {
        this.path.refresh();
        if (this.path.active && this.children != null) {
            int finished = 0;

            for (int i = 0; i < this.path.positions.length; i++) {
                // an x of 50000 marks a spent element
                if (this.path.positions[i].x != 50000) {
                    this.children[i].setPosition(this.path.positions[i]);
                    scratchVector.set(this.path.directions[i]);
                    scratchVector.normalize();
                    this.children[i].getTransform().setDirection(scratchVector);
                    Globals.renderer.enqueue(this.children[i]);
                } else {
                    ++finished;
                }
            }

            // Once the number of spent elements reaches the length of lifeLeft, the whole group
            // stops drawing.
            if (finished >= this.path.lifeLeft.length) {
                this.path.active = false;
            }
        }

    }

    public void update(long delta) {
        this.path.update(delta);
    }

    public final SceneNode copy() {
        return null;
    }

    public final void setTexture(Resource texture) {
    }

    public static void initStatics() {
    }

    public static void clearStatics() {
        scratchVector = null;
    }

    static {
        Static.regClass(50);
        initStatics();
    }
}
