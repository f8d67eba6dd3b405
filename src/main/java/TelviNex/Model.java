package TelviNex;

/**
 * Group node: children linked from head through next, each with this as its group.
 */
public class Model extends SceneNode {
    /** the enclosing group, kept equal to group */
    protected Model parent;
    protected SceneNode head;

    public Model() {
        super();
    }

    /** appends node; it leaves its previous group first */
    public void addChild(SceneNode node) {
        if (node.group != null) {
            node.group.removeChild(node);
        }
        node.group = this;
        node.next = null;
        if (node instanceof Model) {
            ((Model) node).parent = this;
        }
        if (this.head == null) {
            this.head = node;
        } else {
            SceneNode n = this.head;
            while (n.next != null) {
                n = n.next;
            }
            n.next = node;
        }
        node.transformDirty = true;
        node.markDirty();
    }

    public void removeChild(SceneNode node) {
        SceneNode prev = null;
        for (SceneNode n = this.head; n != null; prev = n, n = n.next) {
            if (n == node) {
                if (prev == null) {
                    this.head = n.next;
                } else {
                    prev.next = n.next;
                }
                node.next = null;
                node.group = null;
                if (node instanceof Model) {
                    ((Model) node).parent = null;
                }
                markDirty();
                return;
            }
        }
    }

    /**
     * The point 20000 ahead of the node along its heading, taken from where the node is: the jump
     * drive puts the ship at the origin and flies it there.
     */
    public final Vector3 getAheadVector(Vector3 out) {
        out = this.globalTransform.transform(new Vector3(0, 0, 20000), out);
        out.subtract(getGlobalPosition());
        return out;
    }

    public final SceneNode getFirst() {
        return this.head;
    }

    /** world transform from the parent's, then the children, then the bounds enclosing them all */
    public void updateTransform(boolean force) {
        if (this.dirty || force) {
            boolean moved = this.transformDirty || force;
            if (moved) {
                if (this.parent != null) {
                    this.globalTransform = this.parent.globalTransform.multiply(this.localTransform, this.globalTransform);
                } else {
                    this.globalTransform.set(this.localTransform);
                }
            }
            for (SceneNode node = this.head; node != null; node = node.next) {
                node.updateTransform(moved);
            }
            this.bounds.set(this.globalTransform.getPositionX(), this.globalTransform.getPositionY(),
                    this.globalTransform.getPositionZ(), 0);
            for (SceneNode node = this.head; node != null; node = node.next) {
                this.bounds.merge(node.bounds);
            }
            this.dirty = false;
            this.transformDirty = false;
        }
    }

    void submit(Camera cam, SceneRenderer g) {
        if (this.enabled) {
            for (SceneNode node = this.head; node != null; node = node.next) {
                node.submit(cam, g);
            }
        }
    }

    void traverse(Camera cam, SceneRenderer g) {
        if (this.enabled) {
            for (SceneNode node = this.head; node != null; node = node.next) {
                node.traverse(cam, g);
            }
        }
    }

    protected String indent(String s, int depth) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < depth; i++) {
            b.append(' ');
        }
        b.append(s);
        for (SceneNode node = this.head; node != null; node = node.next) {
            b.append('\n').append(node.indent(String.valueOf(node.index), depth + 1));
        }
        return b.toString();
    }
}
