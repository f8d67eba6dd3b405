/* Stand-in for JSR-184 (M3G), not the real renderer: it draws nothing and only keeps what it is given. */
package javax.microedition.m3g;

public class Graphics3D {
    private static Graphics3D instance;
    private Object target;

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    public int addLight(Light light, Transform transform) {
        return 0;
    }

    public void bindTarget(Object target) {
        this.target = target;
    }

    public void releaseTarget() {
        target = null;
    }

    public void clear(Background background) {
    }

    public void render(Node node, Transform transform) {
    }
}
