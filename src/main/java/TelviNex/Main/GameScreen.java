/*
 * Runs one level scene in a mode fixed by the constructor argument. enter builds or reuses a
 * SpaceLevel, loads it, sets up the mode's camera and starts the frame clock. update then advances
 * timing, steps and renders the world, and does the mode's per-frame work. The running flag gates
 * update: only a successful enter sets it, and release clears it. prepareScene rebinds the mode's
 * camera on demand.
 */
package TelviNex.Main;

import TelviNex.Animation;
import TelviNex.Camera;
import TelviNex.Clock;
import TelviNex.GameData;
import TelviNex.GameState;
import TelviNex.Globals;
import TelviNex.IkSolver;
import TelviNex.Fighter;
import TelviNex.Model;
import TelviNex.OrbitPath;
import TelviNex.SceneNode2;
import TelviNex.Screen;
import TelviNex.SpaceLevel;
import TelviNex.Static;

public final class GameScreen extends Screen {

	/**
	 * frameTime and lastTime hold wall-clock milliseconds. frameDelta is the gap between the last
	 * two updates, and elapsed sums those gaps from enter onward, though mode 4 resets it every
	 * half second.
	 */
	private long frameTime;
	private long lastTime;
	private long frameDelta;
	private long elapsed;
	private boolean running;
	private SceneNode2 sceneNode;
	private Camera barCamera;
	private Camera hubCamera;
	private Animation animation;
	private TelviNex.SpringCamera springCamera;
	private IkSolver cameraController;
	private Clock playerUnit;
	public SpaceLevel world;
	private int mode;
	private Model cameraRig;
	/**
	 * While its key bit is held, each sway value is set to the frame delta, and once released it
	 * decays by 0.9 per frame. Their difference is added to swayOffset, the rig's yaw.
	 */
	private float swayLeft;
	private float swayRight;
	private float swayOffset;
	/**
	 * Position of the first unit as captured by enter in mode 23, the base for its upward drift.
	 */
	private int startX;
	private int startY;
	public static int activeCount;

	static {
		Static.regClass(3);
		initStatics();
	}

	public GameScreen(int mode) {
		this.mode = mode;
	}

	public final void release() {
		// The player unit is stopped before references are dropped, and the world is disposed before
		// it is released.
		if (this.playerUnit != null)
			this.playerUnit.stop();
		this.playerUnit = null;
		this.barCamera = null;
		if (this.world != null)
			this.world.dispose();
		this.world = null;
		this.cameraController = null;
		this.springCamera = null;
		this.sceneNode = null;
		this.running = false;
		System.gc();
	}

	/**
	 * In mode 4 the bar camera is built once and then reset to the same pose on every call. Mode
	 * 23 rebinds the hub camera made by enter and deactivates the first unit when its type is
	 * non-negative. Other modes use the animation's camera if one exists.
	 */
	public final void prepareScene() {
		switch (this.mode) {
		case 4:
			if (this.barCamera == null) {
				this.barCamera = Camera.create(Globals.screenWidth, Globals.screenHeight, 1024, 200, 28000);
				this.barCamera.setFlags((short) 2);
			}
			Globals.renderer.setCamera(this.barCamera);
			this.barCamera.setPosition(920, 500, -1240);
			this.barCamera.setRotation(-160, 2048, 0);
			break;
		case 23:
			Globals.renderer.setCamera(this.hubCamera);
			TelviNex.Entity[] entityList = this.world.getUnits();
			if (entityList[0].getType() >= 0) {
				((Fighter) entityList[0]).setActive(false);
				return;
			}
			break;
		default:
			if (this.animation != null)
				Globals.renderer.setCamera(this.animation.getCamera());
			break;
		}
	}

	public final void enter() {
		if (this.world == null)
			this.world = new SpaceLevel(this.mode);
		activeCount = 1;
		// If loading fails, running stays false, so update does nothing.
		if (!this.world.loadLevel())
			return;
		this.playerUnit = this.world.getWorld();
		if (this.playerUnit != null)
			this.playerUnit.setEnabled(false);
		switch (this.mode) {
		case 0:
			this.animation = new Animation(1);
			Globals.renderer.setCamera(this.animation.getCamera());
			break;
		case 2:
			this.animation = new Animation(0);
			Globals.renderer.setCamera(this.animation.getCamera());
			break;
		case 4:
			this.prepareScene();
			break;
		case 23:
			this.hubCamera = Camera.create(Globals.screenWidth, Globals.screenHeight, 900, 10, 31768);
			this.hubCamera.setPosition(0, 1700, 1500);
			this.hubCamera.setRotation(-256, 0, 0);
			Globals.renderer.setCamera(this.hubCamera);
			// The hub camera is a child of the rig, so the yaw that update writes into the rig
			// swings the camera around the rig's position.
			this.cameraRig = new Model();
			this.cameraRig.addChild(this.hubCamera);
			this.cameraRig.setPosition(0, 0, 10240);
			this.swayOffset = 1536.0f;
			this.cameraRig.setVisible(true);
			TelviNex.Entity[] entityList = this.world.getUnits();
			if (entityList[0].getType() >= 0) {
				this.startX = entityList[0].model.getX();
				this.startY = entityList[0].model.getY();
			}
			break;
		default:
			break;
		}
		System.gc();
		// Both clocks are reset after loading and collection, so the first update's delta excludes
		// the load time.
		this.elapsed = 0L;
		this.frameTime = System.currentTimeMillis();
		this.lastTime = System.currentTimeMillis();
		this.running = true;
	}

	public final boolean isRunning() {
		return this.running;
	}

	/**
	 * Returns quietly when the units array, the first unit or its model is missing.
	 */
	public final void showShip(int type, int race) {
		if (this.world.getUnits() == null)
			return;
		if (this.world.getUnits()[0] == null)
			return;
		if (this.world.getUnits()[0].model == null)
			return;
		// keep the unit's orbit across the retargeting
		OrbitPath savedOrbit = this.world.getUnits()[0].model.getOrbit();
		this.world.getUnits()[0].attachModel(GameData.modelFor(type, race), type);
		this.world.getUnits()[0].model.setOrbit(savedOrbit);
	}

	public final void update(int keyState) {
		if (!this.running)
			return;
		this.frameTime = System.currentTimeMillis();
		this.frameDelta = this.frameTime - this.lastTime;
		this.lastTime = this.frameTime;
		this.elapsed += this.frameDelta;
		// Mode 2 keeps animating for the whole run, while other modes with an animation stop it
		// once 10000 ms have elapsed.
		if (this.animation != null && (this.mode == 2 || this.elapsed < 10000L))
			this.animation.update(this.frameDelta);
		try {
			this.world.update(this.frameDelta);
			this.world.render(this.frameDelta);
			Globals.renderer3D.bindTarget(Globals.graphics);
			Globals.renderer.update(System.currentTimeMillis());
			Globals.renderer3D.releaseTarget();
			Globals.renderer3D.endFrame();
		} catch (Exception e) {
			// endFrame runs in the handler too, so a failing step still closes the frame.
			Globals.renderer3D.endFrame();
			e.printStackTrace();
		}
		if (this.mode == 23) {
			int progress = TelviNex.MathUtil.scaleTime((int) this.elapsed);
			// Scaled time divided by 128 gives the first unit's upward offset from its start
			// position.
			int scaledPosition = progress >> 7;
			TelviNex.Entity[] entities = this.world.getUnits();
			if (entities[0].getType() >= 0)
				entities[0].model.setPosition(this.startX, this.startY + scaledPosition, entities[0].model.getZ());
			boolean keyHeld = false;
			// Example: at 40 ms frames, holding bit 0x4 adds 40 per frame to swayOffset, and after
			// release the increments fall to 36, then 32.4, and so on.
			if ((keyState & 0x4) != 0) {
				this.swayLeft = this.frameDelta;
				keyHeld = true;
			} else
				this.swayLeft *= 0.9f;
			if ((keyState & 0x20) != 0) {
				this.swayRight = this.frameDelta;
				keyHeld = true;
			} else
				this.swayRight *= 0.9f;
			this.swayOffset += this.swayLeft - this.swayRight;
			// without input the camera keeps turning slowly
			if (!keyHeld)
				this.swayOffset += (int) this.frameDelta / 6;
			this.cameraRig.setRotation(0, (int) this.swayOffset, 0);
			this.cameraRig.setVisible(true);
		} else if (this.mode == 4) {
			if (this.elapsed > 500L) {
				this.elapsed = 0L;
				TelviNex.Entity[] entities = this.world.getUnits();
				// Every tick, each slot up to the hero's people count has a 10 percent chance to
				// take state 1 unless its node is locked, so the units array must be at least that
				// long.
				for (int slot = 0; slot < GameState.getHero().getPeople().length; slot++) {
					if (Globals.random.nextInt(100) < 10 && !entities[slot].node.isLocked())
						entities[slot].node.setState((byte) 1);
				}
			}
		} else
			this.world.prepareScene();
	}

	public final void handleKey(int keyState) {
	}

	public static void initStatics() {
	}

	public static void clearStatics() {
		activeCount = 0;
	}
}
