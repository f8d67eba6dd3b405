package TelviNex;

/** Where the player is inside the current star system. */
public final class Navigation {
    /** scene node of the station the player is at (node i is location slot i - 1); 0 for none */
    public static int activeNode;

    private Navigation() {
    }
}
