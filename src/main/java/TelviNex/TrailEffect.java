/*
 * Draws a trail from the player ship: a line node placed and rotated with the ship, and a ribbon
 * mesh of ten textured quads reaching from the ship point toward a base point. The base point is
 * taken from Viewpoint.position on the first render after the Material becomes active. Each render
 * rebuilds all quad vertices from the current ship point. update advances the Material and narrows
 * the ribbon by a quarter of the elapsed time; the effect ends when the width reaches zero, and
 * render also ends it once lifeLeft[0] is spent.
 */
package TelviNex;

public final class TrailEffect extends Renderable implements Sprite {
    private Material path;
    /**
     * The width starts at 80 for the first activation; after any inactive update it is reset to
     * 150.
     */
    private int halfWidth = 80;
    private Renderable ribbonMesh;
    private Renderable lineNode;
    private int[] relativeVerts;
    private int[] vertices;
    private int[] texCoords;
    private static Vector3 headPos;
    private Vector3 baseVector;
    private static Vector3 stepVector;
    private Vector3 shipPoint;
    private static int[][] texRects;
    private static int[] lineFrames;
    private SpaceLevel scene;
    private boolean wasActive;

    public TrailEffect(Material path, int kind, SpaceLevel scene) {
        this.scene = scene;
        this.path = path;
        // headPos and stepVector are static, so every trail shares them, and each constructor
        // replaces them for all instances.
        headPos = new Vector3();
        baseVector = new Vector3();
        stepVector = new Vector3();
        this.shipPoint = new Vector3();
        // Kinds 9, 10 and 11 select texture rectangle and frame entries 0, 1 and 2.
        kind -= 9;
        this.lineNode = Factory.createNode(6781);
        this.lineNode.setLayer(2);
        this.lineNode.setFrames(lineFrames[kind], lineFrames[kind]);
        this.lineNode.setBlendMode((byte) 1);
        this.lineNode.setScale(600, 600, 600);
        this.ribbonMesh = Renderable.create(0, 10, (byte) 2);
        this.ribbonMesh.setTexture(Factory.getTexture(1));
        this.ribbonMesh.setLayer(2);
        // The 120 coordinates form 40 vertices, which make ten quads of four corners. texCoords
        // holds 8 entries per quad.
        this.vertices = new int[120];
        this.relativeVerts = new int[120];
        this.texCoords = new int[80];

        for (int i = 0; i < this.texCoords.length; i += 8) {
            // Each quad's four corners take the texture coordinates (r0, r1), (r2, r1), (r2, r3)
            // and (r0, r3) from the chosen rectangle r, the same for all ten quads.
            this.texCoords[i] = texRects[kind][0];
            this.texCoords[i + 1] = texRects[kind][1];
            this.texCoords[i + 2] = texRects[kind][2];
            this.texCoords[i + 3] = texRects[kind][1];
            this.texCoords[i + 4] = texRects[kind][2];
            this.texCoords[i + 5] = texRects[kind][3];
            this.texCoords[i + 6] = texRects[kind][0];
            this.texCoords[i + 7] = texRects[kind][3];
        }

        this.wasActive = false;
    }

    public final void release() {
        this.path.dispose();
        this.path = null;
        if (this.ribbonMesh != null) {
            this.ribbonMesh.release();
        }

        this.ribbonMesh = null;
    }

    public final void render() {
        if (this.path.active) {
            // The base point is captured once per activation, and the first render after the
            // Material goes inactive clears wasActive.
            if (!this.wasActive && this.path.active) {
                baseVector.set(Viewpoint.position);
                this.wasActive = true;
            }

            OrbitPath shipTransform = this.scene.getWorld().playerShip.getTransform();
            this.shipPoint.set(shipTransform.getTranslation(headPos));
            // With an offset, the ship's transform turns the offset into world space and adds it
            // to the ship's translation.
            if (this.path.offset != null) {
                headPos.set(this.path.offset);
                stepVector = shipTransform.transform(headPos, stepVector);
                this.shipPoint.add(stepVector);
            }

            this.lineNode.setRotation(shipTransform.getRotationX(), shipTransform.getRotationY(), shipTransform.getRotationZ());
            this.lineNode.setPosition(this.shipPoint);
            headPos.set(this.shipPoint);
            stepVector = baseVector.difference(headPos, stepVector);
            stepVector.x /= 10;
            stepVector.y /= 10;
            // One tenth of the difference between base and head gives the length of each segment.
            stepVector.z /= 10;

            // first half of the vertices: quads spread along x, second half: along y and z
            int segment;
            int i;
            // With 120 entries this loop runs for i = 0, 12, 24, 36 and 48, so each half has five
            // segments and covers five tenths of the distance. This first half widens the quads
            // along x by halfWidth on each side.
            for (i = 0; i < this.vertices.length >> 1; i += 12) {
                segment = i / 12;
                this.vertices[i] = headPos.x + segment * stepVector.x + this.halfWidth;
                this.vertices[i + 1] = headPos.y + segment * stepVector.y;
                this.vertices[i + 2] = headPos.z + segment * stepVector.z;
                this.vertices[i + 3] = headPos.x + segment * stepVector.x - this.halfWidth;
                this.vertices[i + 4] = headPos.y + segment * stepVector.y;
                this.vertices[i + 5] = headPos.z + segment * stepVector.z;
                this.vertices[i + 6] = headPos.x + (segment + 1) * stepVector.x - this.halfWidth;
                this.vertices[i + 7] = headPos.y + (segment + 1) * stepVector.y;
                this.vertices[i + 8] = headPos.z + (segment + 1) * stepVector.z;
                this.vertices[i + 9] = headPos.x + (segment + 1) * stepVector.x + this.halfWidth;
                this.vertices[i + 10] = headPos.y + (segment + 1) * stepVector.y;
                this.vertices[i + 11] = headPos.z + (segment + 1) * stepVector.z;
            }

            // The second five quads reuse segments 0 to 4 but are widened diagonally across y and
            // z, so the two halves cross each other.
            for (i = this.vertices.length >> 1; i < this.vertices.length; i += 12) {
                segment = (i - (this.vertices.length >> 1)) / 12;
                this.vertices[i] = headPos.x + segment * stepVector.x;
                this.vertices[i + 1] = headPos.y + segment * stepVector.y + this.halfWidth;
                this.vertices[i + 2] = headPos.z + segment * stepVector.z + this.halfWidth;
                this.vertices[i + 3] = headPos.x + segment * stepVector.x;
                this.vertices[i + 4] = headPos.y + segment * stepVector.y - this.halfWidth;
                this.vertices[i + 5] = headPos.z + segment * stepVector.z - this.halfWidth;
                this.vertices[i + 6] = headPos.x + (segment + 1) * stepVector.x;
                this.vertices[i + 7] = headPos.y + (segment + 1) * stepVector.y - this.halfWidth;
                this.vertices[i + 8] = headPos.z + (segment + 1) * stepVector.z - this.halfWidth;
                this.vertices[i + 9] = headPos.x + (segment + 1) * stepVector.x;
                this.vertices[i + 10] = headPos.y + (segment + 1) * stepVector.y + this.halfWidth;
                this.vertices[i + 11] = headPos.z + (segment + 1) * stepVector.z + this.halfWidth;
            }

            // Vertices are stored relative to headPos because the mesh itself is moved to headPos
            // just below.
            for (i = 0; i < this.vertices.length; i += 3) {
                this.relativeVerts[i] = this.vertices[i] - headPos.x;
                this.relativeVerts[i + 1] = this.vertices[i + 1] - headPos.y;
                this.relativeVerts[i + 2] = this.vertices[i + 2] - headPos.z;
            }

            this.ribbonMesh.moveTo(headPos.x, headPos.y, headPos.z);
            ((QuadMesh) this.ribbonMesh).setVertexData(this.relativeVerts, this.texCoords);
            Globals.renderer.enqueue(this.lineNode);
            Globals.renderer.enqueue(this.ribbonMesh);
            // The ribbon is still drawn on the frame where lifeLeft reaches zero; only later
            // renders skip it.
            if (this.path.lifeLeft[0] <= 0) {
                this.path.active = false;
            }
        } else {
            this.wasActive = false;
        }

    }

    public final void update(long delta) {
        this.path.update(delta);
        if (this.path.active) {
            // For example, a delta of 40 narrows the ribbon by 10 each update, so from 150 it
            // reaches zero after 15 updates and the Material is made inactive.
            this.halfWidth -= (int) delta >> 2;
            if (this.halfWidth < 0) {
                this.halfWidth = 0;
                this.path.active = false;
            }
        } else {
            this.halfWidth = 150;
        }

    }

    public final SceneNode copy() {
        return null;
    }

    public final void setTexture(Resource texture) {
    }

    public static void initStatics() {
        texRects = new int[][]{{16, 13, 47, 19}, {32, 235, 65, 242}, {17, 54, 30, 58}};
        lineFrames = new int[]{0, 1, 9};
    }

    public static void clearStatics() {
        headPos = null;
        stepVector = null;
        texRects = null;
        lineFrames = null;
    }

    static {
        Static.regClass(51);
        initStatics();
    }
}
