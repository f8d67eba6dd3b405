/* Stand-in for JSR-184 (M3G), not the real renderer: it draws nothing and only keeps what it is given. */
package javax.microedition.m3g;

public class VertexArray extends Object3D {
    private final int components;
    private final short[] shorts;
    private final byte[] bytes;

    public VertexArray(int numVertices, int numComponents, int componentSize) {
        components = numComponents;
        shorts = componentSize == 2 ? new short[numVertices * numComponents] : null;
        bytes = componentSize == 1 ? new byte[numVertices * numComponents] : null;
    }

    public void set(int first, int count, short[] values) {
        System.arraycopy(values, 0, shorts, first * components, count * components);
    }

    public void set(int first, int count, byte[] values) {
        System.arraycopy(values, 0, bytes, first * components, count * components);
    }
}
