/*
 * Holds localized text in static tables loaded from resources under /data/lang/ plus a language
 * folder, each file being a run of readUTF strings. setLanguage picks the folder, reads the main
 * table at once and resets the other tables. getString then picks a table by index range and loads
 * a whole file the first time a requested slot is empty. All state is static, so instances share
 * one language, and getString's scratch fields are shared by all calls.
 */
package TelviNex;

import java.io.DataInputStream;
import java.io.InputStream;

public final class TextResources {
    // Text IDs for various game objects
    public static short[] sectorIds;
    public static short[] helpTitleIds;
    public static short[] helpTextIds;
    public static short[] moonIds;
    public static short[] asteroidIds;
    public static short[] stageTextIds;
    public static short[] droneIds;
    public static short[] missileIds;
    public static short[] turretIds;

    // Number of strings in each numbered group file
    private static int[] groupSizes;

    // String storage arrays
    private static String[] strings;
    private static String[] secondaryStrings;
    private static String[] shipNames;
    private static String[] itemNames;
    private static String[] medalNames;
    private static String[][] groupedStrings;

    // Configuration
    private static int language;
    private static String langPath;

    // Scratch state used by getString
    private static int lastIndex;
    /**
     * groupIndex first holds a running total, then the number of the group found.
     */
    private static int groupIndex;
    private static int itemIndex;

    static {
        Static.regClass(37);
        initStatics();
    }

    // ==================== LANGUAGE MANAGEMENT ====================
    public final void setLanguage(int lang) {
        // Rebuilt from the prefix on each call. An unknown code leaves the bare prefix.
        langPath = "/data/lang/";
        this.language = lang;

        switch (lang) {
            case 0:
                // German
                langPath = new StringBuffer().append(langPath).append("de/").toString();
                break;

            case 1:
                // English
                langPath = new StringBuffer().append(langPath).append("en/").toString();
                break;

            case 2:
                // Spanish
                langPath = new StringBuffer().append(langPath).append("es/").toString();
                break;

            case 3:
                // French
                langPath = new StringBuffer().append(langPath).append("fr/").toString();
                break;

            case 4:
                // Italian
                langPath = new StringBuffer().append(langPath).append("it/").toString();
                break;

            case 5:
                // Czech
                langPath = new StringBuffer().append(langPath).append("cz/").toString();
                break;

            case 6:
                // Russian
                langPath = new StringBuffer().append(langPath).append("ru/").toString();
                break;

            case 7:
                // Polish
                langPath = new StringBuffer().append(langPath).append("pl/").toString();
                break;

            case 8:
                // Portuguese
                langPath = new StringBuffer().append(langPath).append("pt/").toString();
                break;

            default:
                break;
        }

        // Only codes 0 and 6 have their own main file name. Every other code reads en.lang from
        // its own folder, so code 2 reads /data/lang/es/en.lang.
        if (language == 0) {
            loadStrings(strings, "de");
        } else {
            if (language == 6) {
                loadStrings(strings, "ru");
            } else {
                loadStrings(strings, "en");
            }
        }

        // Runs after the main table loads and swaps the lazily filled tables for empty ones, so
        // they reload from the new folder.
        allocateArrays();
    }

    // ==================== STRING LOADING ====================
    private void loadStrings(String[] target, String file) {
        try {
            // Exactly target.length strings are read in order, and any data after them is ignored.
            InputStream as = this.getClass().getResourceAsStream(new StringBuffer().append(langPath).append(file)
                                                                                   .append(".lang").toString());
            DataInputStream reader = new DataInputStream(as);

            for (int i = 0; i < target.length; ++i) {
                target[i] = reader.readUTF();
            }

            reader.close();
        } catch (Exception ex) {
            for (int i = 0; i < target.length; ++i) {
                target[i] = "<ERROR|LANG>";
            }
        }
    }

    // ==================== STRING RETRIEVAL ====================
    /** Alias of getString (Globals.strings). */
    public final String get(int index) { return getString(index); }

    /** Alias of getString (Globals.texts, Globals.textTable). */
    public final String getText(int index) { return getString(index); }

    public final String getString(int index) {

        // Regular text resources
        if (index < 1461) {
            // The main table is filled only by setLanguage, never here.
            return strings[index];
        }

        // Secondary text resources
        if (index < 422) {
            return secondaryStrings[index];
        }

        // Ship names
        if (index < 444) {
            // Offset into the 22-entry table. The whole file loads the first time a requested slot
            // is still null.
            lastIndex = index - 422;
            if (shipNames[lastIndex] == null) {
                loadStrings(shipNames, "ships");
            }
            return shipNames[lastIndex];
        }

        // Item names
        if (index < 606) {
            lastIndex = index - 444;
            if (itemNames[lastIndex] == null) {
                loadStrings(itemNames, "items");
            }
            return itemNames[lastIndex];
        }

        // Medal names
        if (index < 654) {
            lastIndex = index - 606;
            if (medalNames[lastIndex] == null) {
                loadStrings(medalNames, "medals");
            }
            return medalNames[lastIndex];
        }

        // Grouped strings
        lastIndex = index - 654;

        // Find which group contains this index
        groupIndex = 0;
        // For example, with lastIndex 15 and sizes 12, 5, 1: the total 12 is not above 15 but 17
        // is, so the group is 1 and itemIndex is 15 − 12 = 3. lastIndex must stay below the sum of
        // groupSizes.
        for (int i = 0; i < groupSizes.length; ++i) {
            groupIndex += groupSizes[i];
            if (lastIndex < groupIndex) {
                itemIndex = lastIndex - (groupIndex - groupSizes[i]);
                groupIndex = i;
                break;
            }
        }

        // Load group if not yet loaded
        if (groupedStrings[groupIndex][itemIndex] == null) {
            // Group files are named by group number, so group 1 reads 1.lang.
            loadStrings(groupedStrings[groupIndex], new StringBuffer().append("").append(groupIndex).toString());
        }

        return groupedStrings[groupIndex][itemIndex];
    }

    // ==================== ARRAY ALLOCATION ====================
    public static void allocateArrays() {
        // groupedStrings and groupSizes must already exist, so initStatics runs first. The strings
        // and secondaryStrings tables keep their contents.
        for (int i = 0; i < groupedStrings.length; ++i) {
            groupedStrings[i] = new String[groupSizes[i]];
        }

        shipNames = new String[22];
        itemNames = new String[162];
        medalNames = new String[48];
    }

    // ==================== STATIC INITIALIZATION ====================
    public static void initStatics() {
        sectorIds = new short[]{157, 157, 157, 37, 36, 36, 36, 36, 36, 50, 42, 53, 54, 57, 43, 59, 52, 53, 60, 44, 58, 56, 45, 58, 53, 55, 58, 45, 46, 47, 59, 48, 49, 58, 53, 69};
        helpTitleIds = new short[]{112, 296, 275, 79, 130, 218, 72, 146, 297, 63, 298};
        helpTextIds = new short[]{306, 307, 308, 309, 312, 314, 315, 320, 321, 323, 324};
        moonIds = new short[]{8, 9, 10, 16};
        asteroidIds = new short[]{165, 166, 167, 168, 169, 169, 170, 171, 172, 173, 174, 175, 176, 177};
        stageTextIds = new short[]{389, 389, 389, 389, 389, 389, 389, 389, 389, 389, 389, 389, 389, 373, 374, 389, 375, 389, 376, 389, 377, 377, 389, 378, 379, 389, 389, 389, 380, 389, 389, 389, 381, 382, 383, 384, 385, 389, 386, 389, 387, 389, 389, 388, 389};
        droneIds = new short[]{201, 202, 203, 204, 205};
        missileIds = new short[]{195, 196, 197, 198, 199};
        turretIds = new short[]{206, 207, 208, 209, 210};
        // 47 sizes, one for each slot of groupedStrings.
        groupSizes = new int[]{12, 5, 1, 2, 8, 5, 5, 5, 5, 6, 8, 17, 19, 9, 9, 4, 9, 12, 8, 12, 14, 9, 3, 14, 19, 9, 27, 5, 4, 13, 6, 17, 2, 9, 4, 7, 2, 10, 2, 4, 8, 6, 12, 12, 7, 9, 32};
        strings = new String[1461];
        secondaryStrings = new String[422];
        shipNames = new String[22];
        itemNames = new String[162];
        medalNames = new String[48];
        groupedStrings = new String[47][];
        // Taken from Globals.language; setLanguage overwrites it.
        language = Globals.language;
    }

    // ==================== STATIC CLEANUP ====================
    public static void clearStatics() {
        // initStatics must run again before any further lookup.
        sectorIds = null;
        helpTitleIds = null;
        helpTextIds = null;
        moonIds = null;
        asteroidIds = null;
        stageTextIds = null;
        droneIds = null;
        missileIds = null;
        turretIds = null;
        groupSizes = null;
        strings = null;
        secondaryStrings = null;
        shipNames = null;
        itemNames = null;
        medalNames = null;
        groupedStrings = null;
        language = 0;
        langPath = null;
        lastIndex = 0;
        groupIndex = 0;
        itemIndex = 0;
    }
}
