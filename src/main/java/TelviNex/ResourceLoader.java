package TelviNex;

/**
 * Boot preload: the texture that every placeholder model shares, so the first 3D scene does not
 * load it mid-frame.
 */
public final class ResourceLoader {
    public void load() {
        Factory.getTexture(1);
    }
}
