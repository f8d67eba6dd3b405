package TelviNex;

/**
 * The aim pointer of the flight HUD. The radar's hover boxes are centred on it; the chase view
 * puts it at the screen centre.
 */
public final class Pointer {
    /** x, y: the pointer's screen position */
    public static Vector3 position = new Vector3();

    private Pointer() {
    }
}
