/*
 * Finds a fewest-hops route between two arenas by breadth-first search. Each call builds a fresh
 * PathNode per arena and links it only to adjacent arenas whose id is flagged in
 * GameState.getUnlockedLocations(), so locked arenas cannot be entered, while the source is
 * included without a check. The result lists arena indices from source to destination inclusive,
 * or is null when the destination is unreachable or equals the source.
 */
package TelviNex;

import java.util.Vector;

public final class PathFinder
{
	public final int[] findPath(ArenaInfo[] arenas, int sourceIndex, int destinationIndex)
	{
		PathNode[] graph = new PathNode[arenas.length];

		for (int k = 0; k < arenas.length; k++) {
			graph[k] = new PathNode(this, k);
		}

		for (int j = 0; j < arenas.length; j++)
		{
			int[] adjacentIds = arenas[j].getAdjacentIds();

			if (adjacentIds != null) {
				for (int l = 0; l < adjacentIds.length; l++) {
					// adjacentIds hold indices into arenas, while the unlock table is indexed by
					// each arena's getId().
					if (GameState.getUnlockedLocations()
							[arenas[adjacentIds[l]].getId()]) {
						graph[j].neighbours.addElement(graph[adjacentIds[l]]);
					}
				}
			}
		}

		PathNode sourceNode = graph[sourceIndex];
		PathNode destinationNode = graph[destinationIndex];
		Vector visited = new Vector();
		Vector queue = new Vector();
		queue.addElement(sourceNode);
		sourceNode.parent = null;

		// breadth-first search over the unlocked neighbours
		Vector foundPath;
		while (true)
		{
			if (queue.isEmpty()) {
				foundPath = null;
				break;
			}

			PathNode node = (PathNode)queue.firstElement();
			queue.removeElementAt(0);

			if (node == destinationNode)
			{
				foundPath = buildPath(destinationNode);
				break;
			}

			visited.addElement(node);

			for (int i = 0; i < node.neighbours.size(); i++)
			{
				PathNode neighbour = (PathNode)node.neighbours.elementAt(i);
				if (!visited.contains(neighbour) && !queue.contains(neighbour))
				{
					// A node gets its parent only when first queued, and FIFO order makes that
					// parent one on a fewest-hops route.
					neighbour.parent = node;
					queue.addElement(neighbour);
				}
			}
		}

		int[] result = null;

		if (foundPath != null && foundPath.size() > 0)
		{
			// buildPath stops at the source, whose parent is null, so the source is put first
			// here; a path 2, 5, 7 comes back from buildPath as [5, 7].
			result = new int[foundPath.size() + 1];
			result[0] = sourceIndex;
			for (int z = 1; z < result.length; z++) {
				result[z] = ((PathNode)foundPath.elementAt(z - 1)).index;
			}
		}

		return result;
	}

	private static Vector buildPath(PathNode endNode)
	{
		Vector path = new Vector();
		PathNode node = endNode;

		while (true)
		{
			if (node.parent == null) {
				return path;
			}

			path.insertElementAt(node, 0);
			node = node.parent;
		}
	}
}
