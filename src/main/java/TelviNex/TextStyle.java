package TelviNex;

/**
 * Look of a weapon's hit sparks: texture, colour and the particle size, life and spread, kept
 * for the weapons (Material.setStyle) until the level unloads it.
 */
public final class TextStyle {
    /** texture handle from Factory.loadFont; -1 once unloaded */
    public int texture;
    /** 0xAARRGGBB */
    public final int color;
    public final int size;
    public final int life;
    public final int spread;
    public final int fade;

    public TextStyle(int texture, int r, int g, int b, int a, int size, int life, int spread, int fade) {
        this.texture = texture;
        this.color = a << 24 | r << 16 | g << 8 | b;
        this.size = size;
        this.life = life;
        this.spread = spread;
        this.fade = fade;
    }

    public final void unload() {
        texture = -1;
    }
}
