package TelviNex;

/**
 * A loaded engine resource that can be unloaded.
 */
public abstract class Resource {
    public abstract void clear();
}
