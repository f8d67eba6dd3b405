package TelviNex;

/**
 * The station of the current system, built from its record. Docking is tested against a box of
 * its radius around it.
 */
public final class Station extends PositionedEntity {
    public final Upgrade record;

    public Station(Upgrade record) {
        super(record == null ? -1 : record.getIndex(), Factory.loadModel(6806), 0, 0, 0);
        this.record = record;
        part.radius = 8000; // the flight starts 10000 out (SpaceLevel), outside the dock box
        label = record == null ? null : record.getName();
    }

    public final void update(long ms) {
        // the station turns slowly about its axis
        node.rotateY((int) ms >> 4);
    }

    public final boolean contains(int x, int y, int z) {
        return inBox(x, y, z);
    }
}
