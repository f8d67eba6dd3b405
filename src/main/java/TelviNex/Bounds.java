package TelviNex;

/**
 * A point whose coordinates are floats, so TargetHud's distance squares far gaps without overflow.
 */
public final class Bounds {
    public float x;
    public float y;
    public float z;
}
