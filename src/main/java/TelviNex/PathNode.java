package TelviNex;

import java.util.Vector;

/**
 * One star system in PathFinder's breadth-first search.
 */
public final class PathNode {
    public final int index;
    public PathNode parent;
    public final Vector neighbours = new Vector();

    public PathNode(PathFinder owner, int index) {
        this.index = index;
    }
}
