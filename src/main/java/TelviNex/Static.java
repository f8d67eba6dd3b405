package TelviNex;

/**
 * Hook that every class with static state calls first from its static initialiser, with its
 * own class number. It touches no game class, so no initialiser can start another one here.
 */
public final class Static {
    private Static() {
    }

    /**
     * Announces that class number id is being initialised. Nothing has to happen at this point.
     */
    public static void regClass(int id) {
    }
}
