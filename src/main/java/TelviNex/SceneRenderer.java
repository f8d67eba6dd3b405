package TelviNex;

/**
 * collects renderables into one queue per layer and plays the queues in index order
 */
public final class SceneRenderer
{
	private Camera camera;
	private SceneNode topNode;
	private RenderQueue[] passes;
	private boolean[] passEnabled;
	private Renderable2 renderer;

	public SceneRenderer(Renderable2 renderer)
	{
		this.camera = null;
		this.passes = new RenderQueue[1];
		this.passes[0] = new RenderQueue();
		this.passEnabled = new boolean[1];
		this.passEnabled[0] = true;
		this.renderer = renderer;
	}

	public final void setCamera(Camera cam)
	{
		this.camera = cam;
		// topNode ends at the topmost group above the camera
		this.camera.prepare();
		this.topNode = this.camera;

		while (this.topNode.getGroup() != null) {
			this.topNode = this.topNode.getGroup();
		}
	}

	public final Camera getCamera() {
		return this.camera;
	}

	public final void render(SceneNode node)
	{
		try
		{
			if (node != null && this.passes != null && this.camera != null)
			{
				// brings the node and the topmost group up to date before submitting; any exception
				// is printed and swallowed, so this never throws
				node.updateTransform(false);

				if (this.topNode != null) {
					this.topNode.updateTransform(false);
				} else {
					this.camera.updateTransform(false);
				}

				node.submit(this.camera, this);
			}

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/** draws the queued frame with the frame time left as it was */
	public final void renderFrame()
	{
		for (int i = 0; i < this.passes.length; i++)
		{
			// every queue is bracketed by begin and end even when its pass is disabled
			this.passes[i].begin();

			if (this.passEnabled[i]) {
				this.renderer.clearDepth();
			}

			this.passes[i].end();
		}
	}

	public final void renderFrameAt(long time) {
		for (int i = 0; i < this.passes.length; i++)
		{
			this.passes[i].setTime(time);
			this.passes[i].begin();

			if (this.passEnabled[i]) {
				this.renderer.clearDepth();
			}

			this.passes[i].end();
		}
	}

	/**
	 * grows both arrays by one; the new pass starts enabled and takes the next layer index
	 */
	public final void addPass() {
		RenderQueue[] newPasses = new RenderQueue[this.passes.length + 1];
		System.arraycopy(this.passes, 0, newPasses, 0, this.passes.length);
		newPasses[this.passes.length] = new RenderQueue();
		this.passes = newPasses;
		boolean[] newEnabled = new boolean[this.passEnabled.length + 1];
		System.arraycopy(this.passEnabled, 0, newEnabled, 0, this.passEnabled.length);
		newEnabled[this.passEnabled.length] = true;
		this.passEnabled = newEnabled;
	}

	/**
	 * layer must be below the pass count, else ArrayIndexOutOfBoundsException
	 */
	public final void attach(int layer, Renderable node) {
		this.passes[layer].add(node);
	}

	/** alias of render */
	public final void enqueue(SceneNode node) { render(node); }

	/** alias of render */
	public final void add(SceneNode node) { render(node); }

	/** alias of render */
	public final void renderGroup(SceneNode node) { render(node); }

	/** alias of render */
	public final void renderScene(SceneNode node) { render(node); }

	/** alias of render */
	public final void drawBackground(SceneNode node) { render(node); }

	/** alias of renderFrameAt */
	public final void update(long time) { renderFrameAt(time); }
}
