package TelviNex;

/**
 * A weapon visual that advances with the elapsed time.
 */
public interface Sprite {
    void update(long delta);
}
