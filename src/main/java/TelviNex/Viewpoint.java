package TelviNex;

/**
 * World point the beam ribbon starts from; the player's controller writes it.
 */
public final class Viewpoint {
    public static Vector3 position = new Vector3();

    private Viewpoint() {
    }
}
