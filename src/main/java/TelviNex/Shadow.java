package TelviNex;

/**
 * <b>Shadow</b> object drawing a trail mesh behind an entity.
 */
public final class Shadow
        
{
    private static int[] cornerTable;
    private int halfWidth;
    private int[] vertices;
    private int[] worldVerts;
    private int[] texCoords;
    private Renderable mesh;
    private Vector3 lastPos;
    private boolean dirty;

    /**
     * Create a new shadow.
     *
     * @param shadow_type int shadow type, 0 or 1
     */
    public Shadow(int shadow_type) {
        halfWidth = 60;
        lastPos = new Vector3();
        dirty = false;
        // Type 0 gives 16 quads and any other type gives 13. Each quad takes 12 vertex ints (four
        // xyz points) and 8 texture coordinates.
        int shadow_size = shadow_type == 0 ? 16 : 13;
        mesh = Renderable.create(0, shadow_size, (byte) 2);
        mesh.setTexture(Factory.getTexture(1));
        mesh.setLayer(2);
        worldVerts = new int[shadow_size * 12];
        vertices = new int[shadow_size * 12];
        //Each shadow type has four entries in the corner table
        int corner_index = shadow_type << 2;
        // Only types 0 and 1 fit the eight-entry table; a higher type reads past it. cornerTable
        // is null after clearStatics, so construction fails until initStatics runs.
        int shadow_tail = cornerTable[corner_index + 1];
        int shadow_front = cornerTable[corner_index + 3];
        texCoords = new int[shadow_size * 8];
        for (int k = 0; k < texCoords.length; k += 8) {
            texCoords[k] = cornerTable[corner_index];
            texCoords[k + 1] = shadow_tail;
            texCoords[k + 2] = cornerTable[corner_index + 2];
            texCoords[k + 3] = shadow_tail;
            texCoords[k + 4] = cornerTable[corner_index + 2];
            texCoords[k + 5] = shadow_front;
            texCoords[k + 6] = cornerTable[corner_index];
            texCoords[k + 7] = shadow_front;
            //Lower current tail/front values
            if (shadow_type == 1) {
                shadow_tail--;
                shadow_front--;
            } else {
                shadow_tail -= 2;
                shadow_front -= 2;
            }
        }
    }

    /**
     * Dispose the shadow. Use this to release internal resources for garbage collection.
     */
    public final void dispose() {
        mesh.release();
        mesh = null;
    }

    /**
     * Set the half width of the shadow segments. Defaults to 60.
     *
     * @param halfWidth int half width of a segment.
     */
    public final void setHalfWidth(int halfWidth) {
        this.halfWidth = halfWidth;
    }

    /**
     * Update the shadow with the position of the parent entity.
     *
     * @param point 3D vector indicating position of parent entity<br>
     */
    public final void update(Vector3 point) {
        // After reset, the first update takes the current point as the last position. The new
        // segment then has no length even if the entity moved in between.
        if (dirty) {
            lastPos.set(point);
            dirty = false;
        }
        int x = point.x;
        int y = point.y;
        int z = point.z;
        int x2 = lastPos.x;
        int y2 = lastPos.y;
        int z2 = lastPos.z;
        //New segment between the current and the last position
        worldVerts[0] = x - halfWidth;
        worldVerts[1] = y;
        worldVerts[2] = z;

        worldVerts[3] = x + halfWidth;
        worldVerts[4] = y;
        worldVerts[5] = z;

        worldVerts[6] = x2 + halfWidth;
        worldVerts[7] = y2;
        worldVerts[8] = z2;

        worldVerts[9] = x2 - halfWidth;
        worldVerts[10] = y2;
        worldVerts[11] = z2;

        //Shift the older segments back by 12 places
        for (int i = worldVerts.length - 1; i >= 23; i -= 12) {
            // Walks from the end downward so each block is copied before it is overwritten. With
            // 16 quads, i runs 191, 179 ... 23, which is 15 blocks.
            worldVerts[i] = worldVerts[i - 12];
            worldVerts[i - 1] = worldVerts[i - 13];
            worldVerts[i - 2] = worldVerts[i - 14];
            worldVerts[i - 3] = worldVerts[i - 15];
            worldVerts[i - 4] = worldVerts[i - 16];
            worldVerts[i - 5] = worldVerts[i - 17];
            worldVerts[i - 6] = worldVerts[i - 18];
            worldVerts[i - 7] = worldVerts[i - 19];
            worldVerts[i - 8] = worldVerts[i - 20];
            worldVerts[i - 9] = worldVerts[i - 21];
            worldVerts[i - 10] = worldVerts[i - 22];
            worldVerts[i - 11] = worldVerts[i - 23];
        }
        //Vertices relative to the current position
        for (int i = 0; i < worldVerts.length; i += 3) {
            // Vertices are stored relative to the current point; setPosition below puts the mesh
            // back at that point.
            vertices[i + 0] = worldVerts[i + 0] - x;
            vertices[i + 1] = worldVerts[i + 1] - y;
            vertices[i + 2] = worldVerts[i + 2] - z;
        }
        // Renderable.create must have returned a QuadMesh for the cast below to succeed.
        mesh.setPosition(x, y, z);
        ((QuadMesh) mesh).setVertexData(vertices, texCoords);

        //Update position 
        lastPos.set(point);
    }

    /**
     * Reset the shadow to a given position.
     *
     * @param point 3D vector indicating current position
     */
    public final void reset(Vector3 point) {
        for (int j = 0; j < worldVerts.length; j += 3) {
            worldVerts[j] = point.x;
            worldVerts[j + 1] = point.y;
            worldVerts[j + 2] = point.z;
        }
        lastPos.set(point);
        dirty = true;
    }

    /**
     * Draw the shadow mesh.
     */
    public final void render() {
        Globals.renderer.render(mesh);
    }

    public static void initStatics() {
        cornerTable = new int[]{80, 255, 95, 254, 32, 240, 63, 239};

    }

    public static final void clearStatics() {
        cornerTable = null;
    }

    static {
        Static.regClass(53);
        initStatics();
    }
}
