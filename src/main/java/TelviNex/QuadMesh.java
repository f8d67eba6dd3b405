/*
 * Wraps an M3G Mesh of separate textured quads, four vertices and two triangles each, as a
 * Renderable scene node. The constructor sizes short position and byte texture arrays for the quad
 * count and builds the index strips once. Later, setVertexData overwrites those arrays in place
 * and recomputes the bounding radius, and setTexture supplies the texture and its width. submit
 * stores the view-space transform in the inherited transform field and queues the node on its
 * layer. render then hands that transform to Renderer3D.graphics3D through static scratch objects
 * set up by initStatics.
 */
package TelviNex;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class QuadMesh extends Renderable
{
	private static Transform scratchTransform;
	private static float[] scratchMatrix;

	private Appearance appearance;
	private int quadCount;
	private Mesh mesh;
	private VertexBuffer vertexBuffer;
	private VertexArray positionArray;
	private VertexArray texCoordArray;
	private TriangleStripArray stripArray;
	private short[] positionData;
	private byte[] texCoordData;
	private static float[] positionBias;
	private static float[] texCoordBias;
	private int textureWidth;
	private int defaultColor = 0xFFFFFFFF;

	public QuadMesh(int index, int quads, byte blendMode) {
		super();
		this.index = index;
		
		if (appearance == null)
		{
			appearance = new Appearance();

			// Mode 0 leaves the Appearance without a CompositingMode; 1 and 3 blend by alpha, 2
			// adds, and other non-zero values keep CompositingMode's default blending, in each
			// non-zero case with depth writes off and depth testing on.
			if (blendMode != 0) {
				CompositingMode bm = new CompositingMode();

				switch (blendMode) {
					case 1:
					case 3:
						bm.setBlending(CompositingMode.ALPHA);
						break;
					case 2:
						bm.setBlending(CompositingMode.ALPHA_ADD);
						break;
				}

				bm.setDepthWriteEnable(false);
				bm.setDepthTestEnable(true);
				appearance.setCompositingMode(bm);
			}

			PolygonMode polyMode = new PolygonMode();
			polyMode.setCulling(PolygonMode.CULL_NONE);
			polyMode.setShading(PolygonMode.SHADE_FLAT);
			polyMode.setPerspectiveCorrectionEnable(false);

			appearance.setPolygonMode(polyMode);
		}

		quadCount = quads;
		// Twelve shorts (x, y, z for four vertices) and eight bytes (s, t for four vertices) per
		// quad.
		positionData = new short[quads * 3 * 4];
		texCoordData = new byte[quads * 2 * 4];

		vertexBuffer = new VertexBuffer();
		// Positions take 3 components of 2 bytes and texture coordinates 2 components of 1 byte,
		// one entry per vertex.
		positionArray = new VertexArray(quads * 4, 3, 2);
		texCoordArray = new VertexArray(quads * 4, 2, 1);
		positionArray.set(0, quads * 4, positionData);
		texCoordArray.set(0, quads * 4, texCoordData);
		vertexBuffer.setPositions(positionArray, 1.0f, positionBias);
		// The 1/256 texture scale holds only until setVertexData replaces it with 1/textureWidth.
		vertexBuffer.setTexCoords(0, texCoordArray, 1.0f / 256, texCoordBias);

		// two triangles per quad, each drawn as its own 3-index strip
		int[] indices = new int[quads * 3 * 2];
		int j = 0;
		int k = 0;
		while (j < indices.length)
		{
			// Quad n uses vertices 4n to 4n+3; for n = 1 the triangles are 4, 6, 5 and 7, 6, 4.
			indices[j] = k + 0;
			indices[j + 1] = k + 2;
			indices[j + 2] = k + 1;
			indices[j + 3] = k + 3;
			indices[j + 4] = k + 2;
			indices[j + 5] = k + 0;
			j += 6;
			k += 4;
		}

		int[] strips = new int[quads * 2];
		for (int i = 0; i < strips.length; i++) {
			strips[i] = 3;
		}

		stripArray = new TriangleStripArray(indices, strips);
		mesh = new Mesh(vertexBuffer, stripArray, appearance);
	}

	/**
	 * shares mesh, appearance, buffers and data arrays with source, so setVertexData or setTexture
	 * on either changes both; index is not carried over
	 */
	private QuadMesh(QuadMesh source)
	{
		// The no-argument super constructors run, so local and global transforms and bounds are
		// new objects, not copies of source's.
		super();
		quadCount = source.quadCount;
		mesh = source.mesh;
		appearance = source.appearance;
		vertexBuffer = source.vertexBuffer;
		positionArray = source.positionArray;
		texCoordArray = source.texCoordArray;
		stripArray = source.stripArray;
		positionData = source.positionData;
		texCoordData = source.texCoordData;
		textureWidth = source.textureWidth;
		boundingRadius = source.boundingRadius;
		enabled = source.enabled;
		layer = source.layer;
	}

	public final SceneNode copy() {
		return new QuadMesh(this);
	}

	/**
	 * Drops the geometry references but keeps appearance; copies made earlier still hold the
	 * shared objects through their own fields.
	 */
	public final void release() {
		mesh = null;
		vertexBuffer = null;
		positionArray = null;
		texCoordArray = null;
		stripArray = null;
		positionData = null;
		texCoordData = null;
	}

	/**
	 * goes through the shared static scratch objects, so it only works between initStatics and
	 * clearStatics and is not reentrant
	 */
	public final void render() {
		transform.getMatrix(scratchMatrix);
		scratchTransform.set(scratchMatrix);
		Renderer3D.graphics3D.render(mesh, scratchTransform);
	}

	/**
	 * Unlike Renderable.submit, this skips the camera cull test and queues the quads whenever the
	 * node is enabled.
	 */
	public final void submit(Camera cam, SceneRenderer g)
	{
		if (this.enabled)
		{
			// The stored transform is the view transform times the global one, which render later
			// copies out.
			transform = cam.viewTransform.copyTo(transform);
			transform.multiply(this.globalTransform);

			g.attach(layer, this);
		}
	}

	/**
	 * position may hold at most 12 values and texCoord at most 8 values per quad; values are
	 * narrowed by cast, so a texture coordinate of 200 is stored as -56.
	 */
	public final void setVertexData(int[] position, int[] texCoord)
	{
		for (int i = 0; i < position.length; i++) {
			positionData[i] = (short)position[i];
		}

		positionArray.set(0, 4 * quadCount, positionData);
		mesh.getVertexBuffer().setPositions(positionArray, 1.0f, positionBias);

		for (int j = 0; j < texCoord.length; j++) {
			texCoordData[j] = (byte)texCoord[j];
		}

		texCoordArray.set(0, 4 * quadCount, texCoordData);
		// Texture coordinates are divided by the texture width, so 32 on a 64-pixel texture
		// becomes 0.5; textureWidth stays 0 until setTexture has run.
		mesh.getVertexBuffer().setTexCoords(0, texCoordArray, 1.0f / textureWidth, texCoordBias);
		mesh.getVertexBuffer().setDefaultColor(defaultColor);

		// bounding radius from the farthest vertex
		boundingRadius = 0;
		for (int n = 0; n < position.length; n += 3)
		{
			// Squared distance of each vertex from the local origin; a vertex at (3, 4, 0) gives
			// 25, and MathUtil.sqrt of the largest such value becomes the radius.
			int d = position[n] * position[n] + position[n + 1] * position[n + 1] + position[n + 2] * position[n + 2];
			if (boundingRadius < d) {
				boundingRadius = d;
			}
		}

		boundingRadius = MathUtil.sqrt(boundingRadius);
	}

	public final void setTexture(Resource tex)
	{
		// Only the first texture of the TextureSet is used, with nearest filtering and clamping on
		// both axes.
		Texture2D tex2d = new Texture2D(((TextureSet)tex).getTextures()[0].getImage());
		tex2d.setBlending(Texture2D.FUNC_MODULATE);
		tex2d.setFiltering(Texture2D.FILTER_BASE_LEVEL, Texture2D.FILTER_NEAREST);
		tex2d.setWrapping(Texture2D.WRAP_CLAMP, Texture2D.WRAP_CLAMP);
		appearance.setTexture(0, tex2d);
		// This width sets the texture coordinate scale in setVertexData.
		textureWidth = tex2d.getImage().getWidth();
	}

	/**
	 * must run before any render; clearStatics undoes it
	 */
	public static void initStatics()
	{
		scratchTransform = new Transform();
		scratchMatrix = new float[16];
		positionBias = new float[] { 0.0f, 0.0f, 0.0f };
		texCoordBias = new float[] { 0.0f, 0.0f };
	}

	public static void clearStatics()
	{
		scratchTransform = null;
		scratchMatrix = null;
		positionBias = null;
		texCoordBias = null;
	}

	static
	{
		// initStatics runs at class load, so the scratch objects exist before the first render.
		Static.regClass(9);
		initStatics();
	}
}
