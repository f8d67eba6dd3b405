package TelviNex;

/**
 * Departure bookkeeping of a flight started outside the hub's own launch (the galaxy map's trip),
 * done as the hub does it: the flight reads hull and energy afresh and the medals' per-flight
 * count starts again. The caller has already switched to the departure station.
 */
public final class FlightLauncher {
    private FlightLauncher() {
    }

    public static void launch() {
        GameState.currentHp = -1;
        GameState.maxHp = -1;
        GameState.currentMp = -1;
        MedalRegistry.onLaunch();
    }
}
