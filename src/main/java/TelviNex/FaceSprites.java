/*
 * Builds random face records and draws faces, item slots and icons by cutting fixed-size cells out
 * of horizontal sprite strips. A face record is a byte array whose first entry is the face type
 * and whose remaining entries each hold a variant index below that type's template bound.
 * loadFaceImages turns those entries into one image per layer, which drawFace stacks inside a
 * framed panel. All cell and panel sizes and the templates are static and come from initStatics,
 * which the static initializer runs.
 */
package TelviNex;

import javax.microedition.lcdui.Image;

/**
 * Face records, item slots and icon strips drawn from sprite sheets. initStatics sets the sizes and
 * templates, and clearStatics wipes them.
 */
public final class FaceSprites {

    public static int cellWidth;
    private static int cellHeight;
    private static int iconWidth;
    public static int iconHeight;
    public static int panelWidth;
    public static int panelHeight;
    private static byte[][] faceTemplates;
    public static Image effectsImage;

    private FaceSprites() {
    }

    public static byte[] randomFace(boolean allowDefault, int type) {
        if (type == 3) {
            // Type 3 becomes type 0 one time in four and type 2 otherwise.
            type = Globals.random.nextInt(4) == 0 ? 0 : 2;
        }

        if (!allowDefault && type == 0) {
            type = 10;
        }

        byte[] face;
        if (type == 0) {
            // Type 0 records get no extra byte, so only the first four of its five template bounds
            // are used; every other type gets one byte per template entry plus the type byte.
            face = new byte[faceTemplates[type].length];
        } else {
            face = new byte[faceTemplates[type].length + 1];
        }

        if (type == 5) {
            // Type 5 takes its length from template 5 but is stored and filled as type 0, so it
            // yields a six-byte record that uses all five type-0 bounds, for example a last part
            // drawn below 4.
            type = 0;
        }

        face[0] = (byte) type;

        for (int part = 1; part < face.length; part++) {
            // Each part is drawn uniformly from 0 up to its template bound minus one.
            face[part] = (byte) Globals.random.nextInt(faceTemplates[type][part - 1]);
        }

        return face;
    }

    public static Image[] loadFaceImages(byte[] face) {
        if (face == null) {
            return null;
        } else {
            // A layer slot stays null when its record entry is negative, and drawFace skips null
            // slots.
            Image[] images = new Image[face.length - 1];
            byte type = face[0];

            for (int part = 1; part < face.length; part++) {
                if (face[part] >= 0) {
                    byte variant = face[part];
                    // The file name is built from the type, the zero-based part index and the
                    // variant.
                    String path = "/data/interface/faces/" + type + "_" + (part - 1) + "_" + variant + ".aei";
                    Image image = ImageUtils.loadImage(path, true);
                    images[part - 1] = image;
                }
            }

            return images;
        }
    }

    public static void drawFace(Image[] layers, int x, int y, int anchor) {
        Globals.graphics.setColor(MenuRenderer.frameColor);
        // The outline spans exactly panelWidth by panelHeight pixels, and the layers are drawn one
        // pixel inside it.
        Globals.graphics.drawRect(x, y, panelWidth - 1, panelHeight - 1);

        for (int layer = 0; layer < layers.length; layer++) {
            if (layers[layer] != null) {
                Globals.graphics.drawImage(layers[layer], x + 1, y + 1, anchor);
                // The effects overlay is drawn again after every non-null layer.
                Globals.graphics.drawImage(effectsImage, x + 1, y + 1, anchor);
            }
        }
    }

    public static void drawItemSlot(int itemId, int frame, Image iconImage, Image frameImage, int x, int y, int anchor) {
        // Both images are placed with anchor 6, which in MIDP Graphics is VCENTER combined with
        // LEFT.
        Globals.graphics.drawRegion(frameImage, frame * cellWidth, 0, cellWidth, cellHeight, 0, x, y, 6);
        // item icons are loaded on first use
        if (Globals.itemIcons[itemId] == null) {
            // Loaded icons are cached in Globals.itemIcons by item id and reused on later calls.
            Globals.itemIcons[itemId] = ImageUtils.loadImage("/data/interface/items/item_" + itemId + ".aei", true);
        }

        Globals.graphics.drawImage(Globals.itemIcons[itemId], x, y, 6);
    }

    public static void drawIcon(int index, Image image, int x, int y, int anchor) {
        Globals.graphics.drawRegion(image, index * iconWidth, 0, iconWidth, iconHeight, 0, x, y, anchor);
    }

    public static void drawFacingIcon(int index, int facing, Image iconImage, Image frameImage, int x, int y, int anchor) {
        byte frame;
        if (facing == 0) {
            frame = 0;
        } else if (facing == 2) {
            frame = 1;
        } else if (facing == 8) {
            frame = 3;
        } else {
            // Facings 0, 2 and 8 map to frame cells 0, 1 and 3; any other value uses cell 2.
            frame = 2;
        }

        Globals.graphics.drawRegion(frameImage, frame * cellWidth, 0, cellWidth, cellHeight, 0, x, y, 6);
        Globals.graphics.drawRegion(iconImage, index * iconWidth, 0, iconWidth, iconHeight, 0, x, y, 6);
    }

    /**
     * Also restores everything that clearStatics wiped.
     */
    public static void initStatics() {
        effectsImage = ImageUtils.loadImage("/data/interface/faces/faces_effects.aei", true);
        cellWidth = 28;
        cellHeight = 14;
        iconWidth = 28;
        iconHeight = 14;
        panelWidth = 42;
        panelHeight = 52;
        // There is one template row per face type 0 to 11, and each value is the number of
        // variants for one part.
        faceTemplates = new byte[][]{{11, 11, 11, 11, 4}, {6, 5, 4, 9}, {5, 5, 5, 5}, {2, 2, 2, 2}, {3, 5, 3, 4}, {0, 0, 0, 0, 0}, {2, 3, 5, 1}, {2, 2, 3, 2}, {11, 11, 9, 11}, {1, 1, 1, 1}, {4, 4, 5, 7}, {2, 1, 1, 1}};
    }

    public static void drawLargeFacingIcon(int index, int facing, Image iconImage, Image frameImage, int x, int y, int anchor) {
        byte frame;
        if (facing == 0) {
            frame = 0;
        } else if (facing == 2) {
            frame = 1;
        } else if (facing == 8) {
            frame = 3;
        } else {
            frame = 2;
        }

        // This uses the same facing-to-frame mapping as drawFacingIcon, but with fixed 31 by 15
        // cells instead of the static sizes.
        Globals.graphics.drawRegion(frameImage, frame * 31, 0, 31, 15, 0, x, y, 6);
        Globals.graphics.drawRegion(iconImage, index * 31, 0, 31, 15, 0, x, y, 6);
    }

    public static void drawMixedIcon(int index, int frame, Image iconImage, Image frameImage, int x, int y, int anchor) {
        Globals.graphics.drawRegion(frameImage, frame * 28, 0, 28, 14, 0, x, y, 6);
        // The frame comes from a 28 by 14 strip while the icon comes from a 31 by 15 strip, so the
        // two cells differ by three pixels across and one pixel down.
        Globals.graphics.drawRegion(iconImage, index * 31, 0, 31, 15, 0, x, y, 6);
    }

    /**
     * Until initStatics runs again, randomFace and the draw methods have no templates, overlay
     * image or sizes.
     */
    public static void clearStatics() {
        cellWidth = 0;
        cellHeight = 0;
        iconWidth = 0;
        iconHeight = 0;
        panelWidth = 0;
        panelHeight = 0;
        faceTemplates = null;
        effectsImage = null;
    }

    static {
        Static.regClass(46);
        initStatics();
    }
}
