/*
 * Base of the scene graph: each node owns a local transform that callers change, a global
 * transform that subclasses recompute in updateTransform, a bounding volume, an enabled flag, and
 * links to its group and to the next node. Every local-transform mutator follows the same steps:
 * change localTransform, set transformDirty and call markDirty, which also marks the owning group.
 * submit and traverse are left to subclasses and are where a node gets queued for a camera. The
 * one-line aliases at the end forward to these methods, so overriding a non-final target such as
 * setTranslation changes its aliases too.
 */
package TelviNex;

public abstract class SceneNode
{
	protected int capacity;
	/**
	 * Owning group, or null for a top-level node; both constructors leave it null, so a copy
	 * starts detached.
	 */
	protected Model group;
	/**
	 * Next node in a chain, read by getNext and never assigned in this class.
	 */
	protected SceneNode next;
	protected boolean enabled;
	/**
	 * Both flags start true so the first updateTransform has work to do; transformDirty records
	 * local transform edits, and dirty is raised by markDirty.
	 */
	protected boolean transformDirty;
	protected boolean dirty;
	protected OrbitPath localTransform;
	protected OrbitPath globalTransform;
	protected BoundingVolume bounds;
	/**
	 * Identifier returned by getIndex and printed by toString; the copy constructor keeps it.
	 */
	protected int index;

	public void onTick(int time) {
		//nop
	}

	abstract void submit(Camera cam, SceneRenderer g);

	abstract void traverse(Camera cam, SceneRenderer g);

	/**
	 * Builds new OrbitPath and BoundingVolume objects from the other node's and keeps enabled and
	 * index, but drops group and sets both dirty flags so the copy recomputes its state.
	 */
	SceneNode(SceneNode other)
	{
		this.capacity = 32;
		this.group = null;
		this.enabled = other.enabled;
		this.transformDirty = true;
		this.dirty = true;
		this.localTransform = new OrbitPath(other.localTransform);
		this.globalTransform = new OrbitPath(other.globalTransform);
		this.bounds = new BoundingVolume(other.bounds);
		this.index = other.index;
	}

	SceneNode()
	{
		this.capacity = 32;
		this.group = null;
		this.enabled = true;
		this.localTransform = new OrbitPath();
		this.globalTransform = new OrbitPath();
		this.bounds = new BoundingVolume();
		this.transformDirty = true;
		this.dirty = true;
		this.index = 0;
	}

	/**
	 * SceneRenderer.render calls this with false on the node and on the topmost group before
	 * submitting.
	 */
	public abstract void updateTransform(boolean force);

	/**
	 * Marks this node and then asks the group to do the same; with no group the marking stops
	 * here.
	 */
	protected final void markDirty()
	{
		this.dirty = true;
		if (this.group != null) {
			this.group.markDirty();
		}
	}

	public int getType() {
		return 0;
	}

	public String toString() {
		// Depth 0 makes this node the root of the text that indent builds.
		return this.indent(String.valueOf(this.index), 0);
	}

	protected abstract String indent(String s, int depth);

	public final int getIndex() {
		return this.index;
	}

	public final void translate(int x, int y, int z)
	{
		this.localTransform.translate(x, y, z);
		this.transformDirty = true;
		this.markDirty();
	}

	public final void translateBy(Vector3 delta) {
		this.localTransform.translate(delta);
		this.transformDirty = true;
		this.markDirty();
	}

	/**
	 * Not final, so a subclass override also changes setPosition and moveTo, which forward here.
	 */
	public void setTranslation(int x, int y, int z)
	{
		this.localTransform.setPosition(x, y, z);
		this.transformDirty = true;
		this.markDirty();
	}

	public final void setTranslationVector(Vector3 pos) {
		this.localTransform.setPosition(pos);
		this.transformDirty = true;
		this.markDirty();
	}

	public final void rotate(int angle) {
		this.localTransform.rotate(angle);
		this.transformDirty = true;
		this.markDirty();
	}

	public boolean isOpaque() {
		return false;
	}

	public final Vector3 transformLocal(Vector3 vec) {
		return this.localTransform.getPosition(vec);
	}

	public final Vector3 transformGlobal(Vector3 vec) {
		return this.globalTransform.getPosition(vec);
	}

	public final Vector3 getLocalPosition() {
		return this.localTransform.getPosition();
	}

	public final Vector3 getGlobalPosition() {
		return this.globalTransform.getPosition();
	}

	public final int getLocalPositionX() {
		return this.localTransform.getPositionX();
	}

	public final int getLocalPositionY() {
		return this.localTransform.getPositionY();
	}

	public final int getLocalPositionZ() {
		return this.localTransform.getPositionZ();
	}

	public final int getGlobalPositionX() {
		return this.globalTransform.getPositionX();
	}

	public final Vector3 offsetLocal(Vector3 vec) {
		return this.localTransform.getOffset(vec);
	}

	public final Vector3 offsetGlobal(Vector3 vec) {
		return this.globalTransform.getOffset(vec);
	}

	public final Vector3 getLocalOffset() {
		return this.localTransform.getOffset();
	}

	public final Vector3 getGlobalOffset() {
		return this.globalTransform.getOffset();
	}

	public final Vector3 scaleLocal(Vector3 vec) {
		return this.localTransform.getScale(vec);
	}

	public final Vector3 getLocalScale() {
		return this.localTransform.getScale();
	}

	public final Vector3 rotateLocal(Vector3 vec) {
		return this.localTransform.getRotation(vec);
	}

	public final Vector3 getLocalRotation() {
		return this.localTransform.getRotation();
	}

	public void onFlag(byte data) {
		//nop
	}

	public final void setFlags(short flags)
	{
		// Flags go to both transforms alike and, unlike the transform mutators, mark nothing
		// dirty.
		this.localTransform.setFlags(flags);
		this.globalTransform.setFlags(flags);
	}

	public void onChange(int id, int value) {
		//nop
	}

	public final void scale(int x, int y, int z)
	{
		this.localTransform.scale(x, y, z);
		this.transformDirty = true;
		this.markDirty();
	}

	public void onSetup() {
		//nop
	}

	public final void rotateX(int angle) {
		this.localTransform.rotateX(angle);
		this.transformDirty = true;
		this.markDirty();
	}

	public final void rotateY(int angle) {
		this.localTransform.rotateY(angle);
		this.transformDirty = true;
		this.markDirty();
	}

	public final void rotateZ(int angle) {
		this.localTransform.rotateZ(angle);
		this.transformDirty = true;
		this.markDirty();
	}

	public final void setScale(int x, int y, int z)
	{
		this.localTransform.setScale(x, y, z);
		this.transformDirty = true;
		this.markDirty();
	}

	public final int getLocalAngleX() {
		return this.localTransform.getAngleX();
	}

	public final int getLocalAngleY() {
		return this.localTransform.getAngleY();
	}

	public final int getLocalAngleZ() {
		return this.localTransform.getAngleZ();
	}

	public final void setRotation(int x, int y, int z)
	{
		this.localTransform.setRotation(x, y, z);
		this.transformDirty = true;
		this.markDirty();
	}

	public final Vector3 transformVector(Vector3 vec) {
		return this.localTransform.getVector(vec);
	}

	public final Vector3 getLocalVector() {
		return this.localTransform.getVector();
	}

	/**
	 * Returns the live object, not a copy; changing it directly does not set transformDirty or
	 * call markDirty.
	 */
	public final OrbitPath getLocalTransform() {
		return this.localTransform;
	}

	public final OrbitPath getGlobalTransform() {
		return this.globalTransform;
	}

	/**
	 * The node keeps its own OrbitPath object and loads t's state into it with set.
	 */
	public final void setLocalTransform(OrbitPath t)
	{
		this.localTransform.set(t);
		this.transformDirty = true;
		this.markDirty();
	}

	public final OrbitPath applyLocal(OrbitPath t) {
		return this.localTransform.copyTo(t);
	}

	public final void setAxes(Vector3 x, Vector3 y, Vector3 z)
	{
		this.localTransform.setAxes(x, y, z);
		this.transformDirty = true;
		this.markDirty();
	}

	public final Model getGroup() {
		return this.group;
	}

	public final SceneNode getNext() {
		return this.next;
	}

	/**
	 * Only flips the flag without dirty marking; the submit and traverse methods in Renderable and
	 * QuadMesh check it to skip disabled nodes.
	 */
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final boolean isEnabled() {
		return this.enabled;
	}

	/** alias of setTranslation */
	public final void setPosition(int x, int y, int z) { setTranslation(x, y, z); }

	/** alias of setTranslation */
	public final void moveTo(int x, int y, int z) { setTranslation(x, y, z); }

	/** alias of setTranslationVector */
	public final void setPosition(Vector3 pos) { setTranslationVector(pos); }

	/** alias of setTranslationVector */
	public final void moveTo(Vector3 pos) { setTranslationVector(pos); }

	/** alias of setTranslationVector */
	public final void setLocation(Vector3 pos) { setTranslationVector(pos); }

	/** alias of translateBy */
	public final void translate(Vector3 delta) { translateBy(delta); }

	/** alias of getLocalTransform */
	public final OrbitPath getTransform() { return getLocalTransform(); }

	/** alias of getLocalTransform */
	public final OrbitPath getOrbit() { return getLocalTransform(); }

	/** alias of getLocalTransform */
	public final OrbitPath getMatrix() { return getLocalTransform(); }

	/** alias of setLocalTransform */
	public final void setTransform(OrbitPath t) { setLocalTransform(t); }

	/** alias of setLocalTransform */
	public final void setOrbit(OrbitPath t) { setLocalTransform(t); }

	/** alias of getLocalScale */
	public final Vector3 getScale() { return getLocalScale(); }

	/** alias of transformGlobal */
	public final Vector3 getWorldPosition(Vector3 v) { return transformGlobal(v); }

	/** alias of transformGlobal */
	public final Vector3 getWorldPos(Vector3 v) { return transformGlobal(v); }

	/** alias of transformLocal */
	public final Vector3 getPosition(Vector3 v) { return transformLocal(v); }

	/** alias of transformLocal */
	public final Vector3 getLocalPos(Vector3 v) { return transformLocal(v); }

	/** alias of onFlag */
	public final void setFlag(byte data) { onFlag(data); }

	/** alias of getLocalPositionX */
	public final int getX() { return getLocalPositionX(); }

	/** alias of getLocalPositionY */
	public final int getY() { return getLocalPositionY(); }

	/** alias of getLocalPositionZ */
	public final int getZ() { return getLocalPositionZ(); }

	/** alias of getLocalPosition */
	public final Vector3 getLocation() { return getLocalPosition(); }

	/** alias of setEnabled */
	public final void setVisible(boolean visible) { setEnabled(visible); }

	/** alias of isEnabled */
	public final boolean isVisible() { return isEnabled(); }

	/** alias of setTranslationVector */
	public final void setOrigin(Vector3 pos) { setTranslationVector(pos); }

	/** alias of setScale */
	public final void setSize(int x, int y, int z) { setScale(x, y, z); }

	/** the node itself, as the part that follows it */
	public final SceneNode getNode() { return this; }
}
