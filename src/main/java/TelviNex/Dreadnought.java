package TelviNex;

/**
 * The tutorial's big ship. It holds its place; when armed it keeps its guns on the player.
 */
public final class Dreadnought extends PositionedEntity {
    private final boolean armed;

    public Dreadnought(int id, Renderable node, int x, int y, int z, boolean armed) {
        super(id, node, x, y, z);
        this.armed = armed;
        part.radius = 15000;
        part.setHealth(100000);
        part.setAlerted(armed);
    }

    public final void update(long ms) {
        if (armed && spaceLevel != null && spaceLevel.getWorld() != null && part.isActive()) {
            Vector3 p = spaceLevel.getWorld().getPosition();
            Vector3 d = new Vector3(p.x - originX, 0, p.z - originZ);
            d.normalize();
            node.getLocalTransform().setDirection(d);
        }
    }

    /** Open for the transfer: the story's target station, or the void (SpaceLevel's flag). */
    public final boolean isOpen() { return armed; }

    public final boolean contains(int x, int y, int z) {
        return inBox(x, y, z);
    }
}
