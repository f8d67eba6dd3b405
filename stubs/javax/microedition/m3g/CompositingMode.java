/* Stand-in for JSR-184 (M3G), not the real renderer: it draws nothing and only keeps what it is given. */
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
    public static final int ALPHA = 64;
    public static final int ALPHA_ADD = 65;
    private int blending;
    private boolean depthWrite = true;
    private boolean depthTest = true;

    public void setBlending(int mode) {
        blending = mode;
    }

    public void setDepthWriteEnable(boolean enable) {
        depthWrite = enable;
    }

    public void setDepthTestEnable(boolean enable) {
        depthTest = enable;
    }
}
