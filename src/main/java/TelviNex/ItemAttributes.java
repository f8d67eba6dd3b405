package TelviNex;

/**
 * Text id of each of the 37 item attribute names.
 */
public final class ItemAttributes {
    public static int[] labelIds;

    static {
        labelIds = new int[37];
        for (int i = 0; i < labelIds.length; i++) {
            labelIds[i] = 870 + i;
        }
    }

    private ItemAttributes() {
    }
}
