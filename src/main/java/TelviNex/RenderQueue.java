package TelviNex;

/**
 * One layer's draw list for a frame: filled by SceneRenderer.attach, drawn and emptied by end.
 */
public final class RenderQueue {
    private Renderable[] nodes = new Renderable[16];
    private int count;
    private long time;

    public final void add(Renderable node) {
        if (this.count == this.nodes.length) {
            Renderable[] a = new Renderable[this.count * 2];
            System.arraycopy(this.nodes, 0, a, 0, this.count);
            this.nodes = a;
        }
        this.nodes[this.count++] = node;
    }

    /** the frame time handed to each node before it draws */
    public final void setTime(long time) {
        this.time = time;
    }

    /** orders the queue back to front (view-space z, most negative first) */
    public final void begin() {
        for (int i = 1; i < this.count; i++) {
            Renderable n = this.nodes[i];
            int z = n.transform.getPositionZ();
            int j = i - 1;
            while (j >= 0 && this.nodes[j].transform.getPositionZ() > z) {
                this.nodes[j + 1] = this.nodes[j];
                j--;
            }
            this.nodes[j + 1] = n;
        }
    }

    /** draws the queued nodes and empties the queue */
    public final void end() {
        for (int i = 0; i < this.count; i++) {
            this.nodes[i].onTick((int) this.time);
            this.nodes[i].render();
            this.nodes[i] = null;
        }
        this.count = 0;
    }
}
