package TelviNex;

/**
 * Per ship type: how far the info camera stands back and how far the model is shifted so the
 * ship sits centred.
 */
public final class ShipOffsets {
    public static int[] cameraDistance = {
        1400, 1500, 1900, 2300, 1500, 1700, 1800, 1600, 2600, 1500, 1500,
        1600, 2100, 2000, 1700, 1900, 2000, 2200, 1800, 2400, 2300, 2800
    };
    public static int[] modelOffset = {
        0, -40, -120, -200, -30, -60, -80, -50, -260, -20, 0,
        -50, -150, -140, -70, -110, -130, -180, -90, -220, -200, -300
    };

    private ShipOffsets() {
    }
}
