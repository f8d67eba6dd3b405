package TelviNex;

/**
 * 3D assets by id. No model files ship with the game: every model is a placeholder node, a
 * square textured quad of the default radius that carries the model id as its index. Textures
 * are read from /data/textures/tex_<id>.aei and kept until releaseAll.
 */
public final class Factory {
    private static final int MODEL_RADIUS = 1000;
    private static TextureSet[] textures;

    static {
        Static.regClass(61);
    }

    private Factory() {
    }

    /** a new placeholder node for model id */
    public static Renderable loadModel(int id) {
        QuadMesh m = new QuadMesh(id, 1, (byte) 0);
        m.setTexture(getTexture(1));
        int r = MODEL_RADIUS * 7071 / 10000;
        m.setVertexData(new int[] { -r, -r, 0, r, -r, 0, r, r, 0, -r, r, 0 },
                new int[] { 0, 0, 127, 0, 127, 127, 0, 127 });
        return m;
    }

    /** alias of loadModel */
    public static Renderable createNode(int id) { return loadModel(id); }

    /** alias of loadModel */
    public static Renderable create(int id) { return loadModel(id); }

    /** the hull model of a ship type in a colour variant */
    public static SceneNode loadShipModel(int ship, int variant) {
        return loadModel(GameData.shipModelId(ship, variant));
    }

    /** the shared texture set id, loaded on first use */
    public static TextureSet getTexture(int id) {
        if (textures == null || id >= textures.length) {
            TextureSet[] a = new TextureSet[id + 1];
            if (textures != null) {
                System.arraycopy(textures, 0, a, 0, textures.length);
            }
            textures = a;
        }
        if (textures[id] == null) {
            textures[id] = new TextureSet(new String[] { "/data/textures/tex_" + id });
        }
        return textures[id];
    }

    /** loads the glyph texture of font id and returns its handle (the texture id) */
    public static int loadFont(int id) {
        getTexture(id);
        return id;
    }

    /** drops every loaded texture */
    public static void releaseAll() {
        if (textures != null) {
            for (int i = 0; i < textures.length; i++) {
                if (textures[i] != null) {
                    textures[i].clear();
                }
            }
        }
        textures = null;
    }

    /** alias of releaseAll */
    public static void clear() { releaseAll(); }
}
