package TelviNex;

/**
 * Pool of explosion bursts: each burst is a quad that grows for BURST_TIME ms at the point it was
 * started. update advances the bursts and queues the live ones for drawing.
 */
public final class Effect {
    private static final int BURST_TIME = 1000;
    private static final int BURST_SIZE = 1500;
    private final int[] pos;
    private final int[] age;
    private int next;
    private boolean active;
    private QuadMesh mesh;
    private final int[] vertices;
    private final int[] texCoords;

    public Effect(int size) {
        if (size < 1) {
            size = 1;
        }
        this.pos = new int[size * 3];
        this.age = new int[size];
        this.vertices = new int[size * 12];
        this.texCoords = new int[size * 8];
        for (int i = 0; i < size; i++) {
            this.age[i] = BURST_TIME;
            int t = i * 8;
            this.texCoords[t + 2] = this.texCoords[t + 4] = 255;
            this.texCoords[t + 5] = this.texCoords[t + 7] = 255;
        }
        this.active = true;
    }

    /** re-arms a stopped pool */
    public final void activate() {
        this.active = true;
    }

    /** starts the next burst of the pool at x, y, z */
    public final void startAt(int x, int y, int z) {
        if (!this.active) {
            return;
        }
        this.pos[this.next * 3] = x;
        this.pos[this.next * 3 + 1] = y;
        this.pos[this.next * 3 + 2] = z;
        this.age[this.next] = 0;
        this.next = (this.next + 1) % this.age.length;
    }

    public final void update(long delta) {
        boolean live = false;
        // vertices are kept relative to the latest burst, where the mesh is placed
        int latest = ((this.next + this.age.length - 1) % this.age.length) * 3;
        for (int i = 0; i < this.age.length; i++) {
            int h = 0;
            if (this.age[i] < BURST_TIME) {
                this.age[i] = (int) Math.min(BURST_TIME, this.age[i] + delta);
                h = this.age[i] < BURST_TIME ? BURST_SIZE * this.age[i] / BURST_TIME : 0;
                live |= h > 0;
            }
            int v = i * 12, p = i * 3;
            // corners (-h,-h) (h,-h) (h,h) (-h,h) facing z; a spent burst collapses to a point
            for (int c = 0; c < 4; c++) {
                this.vertices[v + c * 3] = this.pos[p] - this.pos[latest] + (c == 0 || c == 3 ? -h : h);
                this.vertices[v + c * 3 + 1] = this.pos[p + 1] - this.pos[latest + 1] + (c < 2 ? -h : h);
                this.vertices[v + c * 3 + 2] = this.pos[p + 2] - this.pos[latest + 2];
            }
        }
        if (live) {
            if (this.mesh == null) {
                this.mesh = (QuadMesh) Renderable.create(0, this.age.length, (byte) 2);
                this.mesh.setTexture(Factory.getTexture(1));
                this.mesh.setLayer(2);
            }
            this.mesh.setTranslation(this.pos[latest], this.pos[latest + 1], this.pos[latest + 2]);
            this.mesh.setVertexData(this.vertices, this.texCoords);
            Globals.renderer.render(this.mesh);
        }
    }

    /** true when no burst is running */
    public final boolean isFinished() {
        for (int i = 0; i < this.age.length; i++) {
            if (this.age[i] < BURST_TIME) {
                return false;
            }
        }
        return true;
    }

    /** alias of isFinished */
    public final boolean isDone() { return isFinished(); }

    /** ends every burst and disarms the pool */
    public final void stop() {
        for (int i = 0; i < this.age.length; i++) {
            this.age[i] = BURST_TIME;
        }
        this.active = false;
        if (this.mesh != null) {
            this.mesh.release();
            this.mesh = null;
        }
    }
}
