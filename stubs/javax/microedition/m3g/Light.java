/* Stand-in for JSR-184 (M3G), not the real renderer: it draws nothing and only keeps what it is given. */
package javax.microedition.m3g;

public class Light extends Node {
    public static final int AMBIENT = 128;
    public static final int DIRECTIONAL = 129;
    private float intensity = 1.0F;
    private int mode = DIRECTIONAL;

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
