/*
 * Base for drawable scene nodes. Each node keeps a render layer and a transform that holds the
 * camera's view transform multiplied by its own global one. That transform is refreshed when the
 * node is submitted, after which the node is queued on its layer in the SceneRenderer for a later
 * render call.
 */
package TelviNex;

public abstract class Renderable extends BoundedNode
{
	protected int layer;
	protected OrbitPath transform;

	public abstract void render();

	public void onEnter() {
		//nop
	}

	public void submit(Camera cam, SceneRenderer g)
	{
		if (this.enabled)
		{
			// The node is queued only when cullTest on its bounds returns non-zero; traverse skips
			// this test.
			if (cam.cullTest(this.bounds) != 0)
			{

				this.transform = cam.viewTransform.copyTo(this.transform);
				this.transform.multiply(this.globalTransform);
				g.attach(this.layer, this);
			}
		}
	}

	public void traverse(Camera cam, SceneRenderer g)
	{
		if (this.enabled)
		{
			this.transform = cam.viewTransform.copyTo(this.transform);
			this.transform.multiply(this.globalTransform);
			g.attach(this.layer, this);
		}
	}

	public abstract SceneNode copy();

	public abstract void setTexture(Resource tex);

	public abstract void release();

	public void update(long time) {
		// nop
	}

	public Renderable(Renderable source)
	{
		super(source);
		this.transform = new OrbitPath();
		this.layer = source.layer;
	}

	public Renderable() {
		this.transform = new OrbitPath();
		this.layer = 0;
	}

	public final void setLayer(int layer) {
		this.layer = layer;
	}

	public final int getLayer() {
		return this.layer;
	}

	public static Renderable create(int textureWidth, int quads, byte blendMode)
	{
		// Builds a QuadMesh with index 0 and blend mode 2 whatever textureWidth and blendMode
		// hold.
		return new QuadMesh(0, quads, (byte)2);
	}
}
