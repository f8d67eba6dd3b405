package TelviNex;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Texture2D;

/**
 * <b>TextureSet</b> object holding texture resources of the engine.
 */
public final class TextureSet extends Resource {

    private Texture2D[] textures;

    /**
     * Create a new texture set from the first texture of an existing set.
     *
     * The new texture shares the image of the existing one.
     *
     * @param texture existing texture set
     */
    public TextureSet(TextureSet texture) {
        // The copy shares the source's Image2D and uses FUNC_REPLACE, so lighting does not tint
        // it. Any failure, including a source without textures, leaves textures null.
        if (texture != null) {
            textures = new Texture2D[1];
            try {
                textures[0] = new Texture2D(texture.textures[0].getImage());
                textures[0].setBlending(Texture2D.FUNC_REPLACE);
                textures[0].setWrapping(Texture2D.WRAP_REPEAT, Texture2D.WRAP_REPEAT);

            } catch (Exception e) {
                textures = null;
            }
        }
    }

    /**
     * Create a new texture set from the given texture file names. The '.aei' extension is
     * added by this method - i.e. specify 'test' only for 'test.aei'.
     *
     * @param textureNames names of the texture images
     */
    public TextureSet(String[] textureNames) {
        if (textureNames != null) {
            textures = new Texture2D[textureNames.length];
            for (int i = 0; i < textureNames.length; i++) {
                try {
                    // After one name fails, textures is null and each later iteration throws
                    // inside the try. The whole set stays null and getTextures returns null.
                    Image image = ImageUtils.loadImage(textureNames[i] + ".aei", false);
                    textures[i] = new Texture2D(new Image2D(Image2D.RGBA, image));
                    // RGBA keeps alpha. FUNC_MODULATE multiplies the texture by the fragment
                    // colour, and WRAP_REPEAT tiles coordinates outside 0..1.
                    textures[i].setBlending(Texture2D.FUNC_MODULATE);
                    textures[i].setWrapping(Texture2D.WRAP_REPEAT, Texture2D.WRAP_REPEAT);
                } catch (Exception e) {
                    textures = null;
                }
            }
        }
    }

    /**
     * Get the set of textures currently contained in this object.<br>
     *
     * @return array of textures associated with this object
     */
    public final Texture2D[] getTextures() {
        return this.textures;
    }

    /**
     * Manually control unloading of resources.<br>
     */
    public final void clear() {
        if (textures != null) {
            for (int i = 0; i < textures.length; i++) {
                textures[i] = null;
            }
            textures = null;
        }
    }
}
