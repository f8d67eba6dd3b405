/* Stand-in for JSR-184 (M3G), not the real renderer: it draws nothing and only keeps what it is given. */
package javax.microedition.m3g;

public class Image2D extends Object3D {
    public static final int RGBA = 100;
    private final int format;
    private final int width;

    public Image2D(int format, Object image) {
        this.format = format;
        width = ((javax.microedition.lcdui.Image) image).getWidth();
    }

    public int getWidth() {
        return width;
    }
}
