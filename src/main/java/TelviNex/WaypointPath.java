/*
 * Holds a route of 3D points to follow: advanceIfNear marks the current point reached once a
 * position is within 2000 units on every axis, then activates the next one, wrapping to the start
 * with all points reset when looping. index is the shared cursor read by getCurrent, getIndex and
 * getSpawner, and once it passes the last point getCurrent returns null. cloneRoute copies only
 * coordinates and looping, while copyState also carries the reached flags and the cursor.
 */
package TelviNex;

public final class WaypointPath
{
	
	private Point3D[] points;
	private boolean looping;
	private int index;
	
	
	
	/**
	 * coords is a flat list of x, y, z triples, so 6 values make 2 points; each point gets a
	 * reference to this path.
	 */
	public WaypointPath(final int[] coords) {
		this.index = 0;
		this.looping = false;
		this.points = new Point3D[coords.length / 3];
		for (int i = 0; i < coords.length; i += 3) {
			this.points[i / 3] = new Point3D(coords[i], coords[i + 1], coords[i + 2], this);
		}
	}
	
	
	/**
	 * Every other method reads points, so the path cannot be used after this.
	 */
	public final void release() {
		this.points = null;
	}
	
	
	public final void setStart(final Vector3 vector3) {
		this.points[0].x = vector3.x;
		this.points[0].y = vector3.y;
		this.points[0].z = vector3.z;
	}
	
	
	public final void reset() {
		for (int i = 0; i < this.points.length; ++i) {
			this.points[i].reset();
		}
		this.index = 0;
	}
	
	
	public final void setLooping(final boolean looping) {
		this.looping = looping;
	}
	
	
	public final Point3D getPoint(final int n) {
		if (n < this.points.length) {
			return this.points[n];
		}
		return null;
	}
	
	
	public final Point3D getCurrent() {
		if (this.index < this.points.length) {
			return this.points[this.index];
		}
		return null;
	}
	
	
	public final Point3D getLast() {
		return this.points[this.points.length - 1];
	}
	
	
	public final int getIndex() {
		return this.index;
	}
	
	
	/**
	 * n is not read: unless the cursor is on or past the last point it moves to 1, and point 0 is
	 * always marked inactive and reached.
	 */
	public final void rewindTo(final int n) {
		if (this.index < this.points.length - 1) {
			this.index = 1;
		}
		this.points[0].setActive(false);
		this.points[0].reached = true;
	}
	
	
	public final int getPointCount() {
		return this.points.length;
	}
	
	
	public final void advanceIfNear(final int x, final int y, final int z) {
		// The box test is strict, so a difference of exactly 2000 on any axis is not near.
		if (this.index < this.points.length && x - this.points[this.index].x < 2000 && x - this.points[this.index].x > -2000 && y - this.points[this.index].y < 2000 && y - this.points[this.index].y > -2000 && z - this.points[this.index].z < 2000 && z - this.points[this.index].z > -2000) {
			this.points[this.index].setActive(false);
			this.points[this.index].reached = true;
			++this.index;
			// A looping path wraps and resets every point, so point 0 is activated as current
			// again below.
			if (this.looping && this.index > this.points.length - 1) {
				this.index = 0;
				for (int i = 0; i < this.points.length; ++i) {
					this.points[i].reset();
				}
			}
			if (this.index < this.points.length) {
				this.points[this.index].setActive(true);
			}
		}
	}
	
	
	public final boolean isLooping() {
		return this.looping;
	}
	
	
	public final WaypointPath copyState() {
		final WaypointPath copy = this.cloneRoute();
		for (int i = 0; i < copy.points.length; ++i) {
			// Only reached flags are carried over; active flags are not copied.
			if (this.points[i].reached) {
				copy.points[i].reached = true;
			}
		}
		copy.index = this.index;
		return copy;
	}
	
	
	public final WaypointPath cloneRoute() {
		final int[] coords = new int[this.points.length * 3];
		for (int i = 0; i < this.points.length; ++i) {
			coords[i * 3] = this.points[i].x;
			coords[i * 3 + 1] = this.points[i].y;
			coords[i * 3 + 2] = this.points[i].z;
		}
		// The clone starts at index 0 with newly built points, so no reached flags carry over.
		final WaypointPath waypointPath = new WaypointPath(coords);
		waypointPath.looping = this.looping;
		return waypointPath;
	}

	private WaveSpawner spawner;

	/** Mode 0 runs the route once, any other mode loops it. */
	public final void setMode(final int mode) {
		this.looping = mode != 0;
	}

	/** The route's goal: loaded once the last point has been reached. */
	public final WaveSpawner getSpawner() {
		if (this.spawner == null) {
			this.spawner = new WaveSpawner(0, 0, this.points.length, null);
		}
		// Recomputed on each call: true once index has passed the last point, which advanceIfNear
		// never leaves on a looping path because it wraps to 0.
		this.spawner.goalMet = this.index >= this.points.length;
		return this.spawner;
	}
}
