/*
 * Runs a galaxy map screen: a 3D scene of star-system nodes over a scrolled 2D background, a
 * cursor the player pans that is pulled toward nearby systems, and a planet view that builds one
 * system with its planets on seeded orbits. The constructor loads assets and system nodes once,
 * and enter resets per-visit state and picks the start mode. Each frame, pan takes a key bit mask
 * and an elapsed time, advances a state machine (0 overview, 1 and 2 camera travel, 3 planet
 * view), places the planets and draws the background, 3D scene and HUD. handleKey reacts to single
 * presses, and a chosen destination leaves through jumpRequested, SpaceLevel.sharedState or a
 * screen switch.
 */
package TelviNex.Main;

import TelviNex.LootEntry;
import TelviNex.Camera;
import TelviNex.MathUtil;
import TelviNex.FlightLauncher;
import TelviNex.Loader2;
import TelviNex.Globals;
import TelviNex.MenuRenderer;
import TelviNex.ImageUtils;
import TelviNex.OrbitPath;
import TelviNex.MessageBox;
import TelviNex.Loot;
import TelviNex.Factory;
import TelviNex.Model;
import TelviNex.PathFinder;
import TelviNex.SceneNode2;
import TelviNex.Renderable;
import TelviNex.SpaceLevel;
import TelviNex.ArenaInfo;
import TelviNex.Upgrade;
import TelviNex.GameState;
import TelviNex.TextRenderer;
import TelviNex.Vector3;
import TelviNex.SmoothValue;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GalaxyMapScreen {
	// planet scale, indexed by station type
	private final int[] sizeTable = {320, 192, 256, 256, 192, 256, 192,
			192, 320, 256, 192, 192, 320, 256, 320, 256, 256, 256, 320, 192,
			192, 192, 256, 192, 256, 192, 192, 192, 192, 192, 256, 192, 192,
			320, 256, 192, 256, 256, 320, 320, 192, 192, 320, 256, 256, 320,
			320};
	/**
	 * Screen height less 14. It is the lower edge of the map area from which mapSpan is derived.
	 */
	private int frameHeight;
	private int originX;
	private int originY;
	private int frameWidth;
	private int mapSpan;
	/**
	 * Only enter, handleKey and pan change it; renderHud and drawBackground read it to choose
	 * labels, soft keys and frame titles.
	 */
	private int state;
	/**
	 * Screen-space cursor position. clampScroll moves it only while the scroll is pinned at an end
	 * of its range.
	 */
	private float cursorX;
	private float cursorY;
	/**
	 * Pan offset in pixels, kept between -1024 + frameWidth and 0. The camera sits at scrollX * 20
	 * and the background is drawn at originX + scrollX.
	 */
	private float scrollX;
	private float scrollY;
	private int mapWidthPx;
	private int mapHeightPx;
	/**
	 * Elapsed time from the latest pan call, reused by renderHud for the blink timer and by the
	 * overview pulse clock.
	 */
	private int lastDelta;
	/**
	 * Rebuilt from the key mask each overview frame; when neither flag of an axis pair is set,
	 * that axis coasts.
	 */
	private boolean panLeft;
	private boolean panRight;
	private boolean panUp;
	private boolean panDown;
	/**
	 * One speed shared by left and right; the direction comes from swipeDirX.
	 */
	private float velocityX;
	private float velocityY;
	/**
	 * Last pushed horizontal delta; only its sign is read, to keep coasting the same way after the
	 * keys are released.
	 */
	private float swipeDirX;
	private float swipeDirY;
	private Image backgroundImage;
	private Image blueprintIcon;
	private Image missionIcon;
	private Image sideMissionIcon;
	private Image jumpgateIcon;
	private Image visitedIcon;
	private Image logoImage;
	private Sprite directionSprite;
	private Sprite locationMarker;
	private Sprite logoSprite;
	private ArenaInfo[] systems;
	private Upgrade[] planets;
	private MessageBox infoDialog;
	/**
	 * In state 0 renderHud rewrites this every frame to the hovered system or -1; in the other
	 * states it is the system being entered, shown or left.
	 */
	int systemIndex;
	/**
	 * Index into planets, and plus 2 into planetNodes.
	 */
	private int planetIndex;
	private Renderable[] systemNodes;
	private SceneNode2 sceneRoot;
	private Camera camera;
	private Camera savedCamera;
	private Vector3 tempVector;
	private Vector3 tempVector2;
	private OrbitPath matrix;
	/**
	 * Entries 0 and 1 are hidden sun models; entry i from 2 up is the planet planets[i - 2].
	 */
	private Renderable[] planetNodes;
	/**
	 * One per planet, scaled from that planet's orbit radius.
	 */
	private Renderable[] moonNodes;
	/**
	 * Per-planet y rotation taken from an orbit slot in buildSystem; entry i belongs to
	 * planetNodes[i + 2].
	 */
	private int[] orbitAngles;
	/**
	 * Strictly increasing per planet: each radius is at least 128 beyond the one before.
	 */
	private int[] orbitRadii;
	/**
	 * Chain of system indices from the current system to the mission system, found by PathFinder;
	 * null when there is no such route.
	 */
	private int[] routeIds;
	/**
	 * Non-null only between buildSystem and the zoom-out teardown in pan, so rendering, background
	 * and cursor code test it to tell the planet view from the overview.
	 */
	private Model systemGroup;
	/**
	 * Direction flag for states 1 and 2: true means travelling in toward a system, false means
	 * travelling back out to the overview.
	 */
	private boolean arrived;
	/**
	 * Blocks travel: no zoom-in on select, no planet confirm dialog and no action hints.
	 */
	private boolean viewOnly;
	private boolean dialogOpen;
	private boolean warpRequested;
	private boolean hideLinks;
	/**
	 * Created in buildSystem, so focusPlanet and the state 3 camera step need buildSystem to have
	 * run first.
	 */
	private SmoothValue smoothX;
	private SmoothValue smoothY;
	private SmoothValue smoothZ;
	/**
	 * Set by back in planet view. It makes focusPlanet aim at the sun, and once the smoothing
	 * finishes pan starts the zoom-out.
	 */
	private boolean resetting;
	private Image sunGlow;
	/**
	 * Running time in the overview that drives the pulsing scale of the system nodes.
	 */
	private int timeAccum;
	/**
	 * Counts up to 400 and then advances highlightIndex, so the lit dot moves one step each time
	 * it passes 400.
	 */
	private int blinkTimer;
	/**
	 * Which link or route dot is drawn lit.
	 */
	private int highlightIndex;
	/**
	 * -1 when no system is near the cursor, otherwise 10 minus the larger axis offset to that
	 * system.
	 */
	private float hoverRadius;
	/**
	 * True when the tutorial stage is not negative; without it, back from planet view closes the
	 * map.
	 */
	private boolean hasCurrentSystem;
	public boolean jumpRequested;
	private Renderable playerMarker;
	private Renderable routeNode;
	private Image[] iconSlots;
	/**
	 * Ten orbit slots, each marked once a planet takes it.
	 */
	private boolean[] orbitUsed;
	/**
	 * Index of the system whose spawn list holds the mission's hero id, or -1.
	 */
	private int hoveredSystem;
	private boolean showLegend;
	/**
	 * Width of the legend box: the widest of six label strings plus 32.
	 */
	private int legendWidth;
	private int focusIndex;
	/**
	 * Embedded mode ignores keys, hides the cursor and the legend, and plays a focus intro for
	 * focusIndex.
	 */
	private boolean embedded;
	/**
	 * Elapsed time of the embedded intro. The focused system grows in and its label and links stay
	 * hidden until 4000.
	 */
	private int focusTimer;
	/**
	 * Marks that the open dialog came from showMessage, so confirming it in the overview requests
	 * a jump with GameState.emptyActor.
	 */
	private boolean pendingHelp;
	public Image sunImage;

	/**
	 * Loads map images and the system list once, builds one sun node per system under sceneRoot,
	 * then calls enter with the same arguments so the new instance is ready to draw.
	 */
	public GalaxyMapScreen(boolean viewOnly, Loot mission, boolean embedded, int focusSystem) {
		this.iconSlots = new Image[5];
		this.orbitUsed = new boolean[10];
		// With a 320 px screen: frameHeight 306 and mapSpan 306 - 15 = 291.
		this.frameHeight = Globals.screenHeight - 14;
		this.state = 0;
		this.systemIndex = -1;
		this.originX = 2;
		this.originY = 15;
		this.frameWidth = Globals.screenWidth - 4;
		this.mapSpan = this.frameHeight - this.originY;
		this.backgroundImage = ImageUtils.loadImage("/data/textures/space/Galaxymap/galaxymap_bg.aei", true);
		this.jumpgateIcon = ImageUtils.loadImage("/data/interface/menu_map_jumpgate.aei", true);
		this.missionIcon = ImageUtils.loadImage("/data/interface/menu_map_mainmission.aei", true);
		this.sideMissionIcon = ImageUtils.loadImage("/data/interface/menu_map_sidemission.aei", true);
		this.blueprintIcon = ImageUtils.loadImage("/data/interface/map_blueprint.aei", true);
		this.visitedIcon = ImageUtils.loadImage("/data/interface/menu_map_visited.aei", true);
		final Image arrow = ImageUtils.loadImage("/data/interface/menu_map_direction.aei", true);
		this.directionSprite = new Sprite(arrow);
		final Image logos = ImageUtils.loadImage("/data/interface/logos_small.aei", true);
		// Frames are squares as wide as the image is tall; drawPlanetLabel picks one by faction
		// index.
		this.logoSprite = new Sprite(logos, logos.getHeight(), logos.getHeight());
		// Twice the image size; drawBackground only uses half of it, the image's own width and
		// height, as a tile offset.
		this.mapWidthPx = this.backgroundImage.getWidth() << 1;
		this.mapHeightPx = this.backgroundImage.getHeight() << 1;
		new Loader2();
		this.systems = Loader2.loadSystems();
		this.sunGlow = ImageUtils.loadImage("/data/interface/map_sun_glow.aei", true);
		this.sceneRoot = new SceneNode2();
		this.systemNodes = new Renderable[this.systems.length];
		for (int i = 0; i < this.systemNodes.length; ++i) {
			// Each system node shows its sun type as its frame.
			final int sunType = this.systems[i].getSunType();
			(this.systemNodes[i] = Factory.create(6781))
					.setFrames(sunType, sunType);
			this.systemNodes[i].setFlag((byte) 1);
			this.systemNodes[i].setLayer(2);
			this.systemNodes[i].setDepth(5000);
			this.systemNodes[i].setRotation(0, 2048, 0);
			this.systemNodes[i].setScale(1024, 1024, 1024);
			// Map coordinates 0..100 become world units, reversed. X 0 gives 2000 and X 100 gives
			// -8000; Y 50 gives -2500; Z 50 gives 3250.
			this.systemNodes[i].setPosition(-8000 + (int) ((100 - this.systems[i]
					.getX()) / 100.0f * 10000.0f), -7000 + (int) ((100 - this.systems[i]
					.getY()) / 100.0f * 9000.0f),
					2000 + (int) ((100 - this.systems[i].getZ()) / 100.0f * 2500.0f));
			this.sceneRoot.addChild(this.systemNodes[i]);
		}
		// The marker is only made here, sitting on the target system. buildSystem and pan later
		// move it between sceneRoot and the system group.
		if (GameState.getTutorialStage() >= 0 && GameState.targetLocation >= 0) {
			this.playerMarker = Factory.create(6805);
			this.playerMarker.setVisible(true);
			this.playerMarker.setOrigin(30);
			this.playerMarker.setScale(512, 512, 512);
			this.playerMarker.setFlag((byte) 2);
			this.playerMarker.moveTo(this.systemNodes[GameState.targetLocation].getLocation());
			this.sceneRoot.addChild(this.playerMarker);
		}
		this.sceneRoot.refresh(true);
		this.tempVector = new Vector3();
		this.tempVector2 = new Vector3();
		new Vector3();
		this.matrix = new OrbitPath();
		// Clock seed here and again at the end of buildSystem, so only the orbit layout runs on a
		// fixed seed.
		Globals.random.setSeed(System.currentTimeMillis());
		this.enter(viewOnly, mission, embedded, focusSystem);
	}

	/**
	 * Resets per-visit state and picks the start mode: state 0 centred on the current or focused
	 * system, or state 3 on the current system with the hero's station selected when the tutorial
	 * stage is negative. It also runs on instances that already exist.
	 */
	public final void enter(boolean viewOnly, Loot mission, boolean embedded, int focusSystem) {
		this.viewOnly = viewOnly;
		this.embedded = embedded;
		this.focusIndex = focusSystem;
		// The cursor starts at the centre of the map area, where clampScroll lets the view scroll
		// on both axes.
		this.cursorX = Globals.screenWidth >> 1;
		this.cursorY = this.originY + (this.mapSpan >> 1);
		this.scrollX = 0.0f;
		this.scrollY = 0.0f;
		// Kept so the renderer's camera can be put back when handleKey reports closing or a jump.
		this.savedCamera = Globals.renderer.getCamera();
		// Built only once per instance; releaseScene nulls it so that the next enter builds a new
		// one.
		if (this.camera == null) {
			(this.camera = Camera.create(this.frameWidth,
					this.mapSpan + 20, 1000, 10, 31768)).translate(0, 0, -2500);
			this.camera.setRotation(0, 2048, 0);
			this.camera.setPosition((int) this.scrollX * 20,
					(int) this.scrollY * 20, 0);
			this.camera.setEnabled(true);
		}
		Globals.renderer.setCamera(this.camera);
		if ((this.hasCurrentSystem = (GameState.getTutorialStage() >= 0))) {
			this.state = 0;
		} else {
			this.state = 3;
		}
		this.systemIndex = GameState.getCurrentLocation().getId();
		if (this.state == 3) {
			this.buildSystem();
			this.camera.advance(500);
			this.arrived = false;
			this.planetIndex = 0;
			// step through the planets until the current station is selected
			while (this.planets[this.planetIndex].getIndex() != GameState
					.getHero().getIndex()) {
				// Key 32 takes the state 3 next-planet branch of handleKey, which moves
				// planetIndex on with wrap-around. The loop ends only once the hero's station is
				// selected.
				this.handleKey(32);
			}
			// Aims the camera smoothing at the planet that was found.
			this.focusPlanet();
		} else {
			this.arrived = true;
			// Embedded mode centres on the system passed in as focusSystem instead of the current
			// location.
			if (this.embedded) {
				this.tempVector
						.set(this.systemNodes[this.focusIndex].getLocation());
			} else {
				this.tempVector.set(this.systemNodes[GameState.getCurrentLocation().getId()]
						.getLocation());
			}
			this.camera.setPosition(this.tempVector.x, this.tempVector.y, 0);
			// Integer division: a system at world x -3000 gives scrollX -150, which maps back to
			// camera x -3000.
			this.scrollX = this.tempVector.x / 20;
			this.scrollY = this.tempVector.y / 20;
			// A zero move still runs the end clamps, forcing the scroll into range before the
			// projection step.
			this.clampScroll(0.0f, 0.0f);
			this.camera.setEnabled(true);
			// The camera now sits on the system. The projected screen gap between the system and
			// the cursor is fed back as a second correction.
			this.camera.project(this.tempVector);
			this.clampScroll(this.tempVector.x - this.cursorX, this.tempVector.y - this.cursorY);
			this.resetting = false;
		}
		this.showLegend = false;
		this.warpRequested = false;
		this.hideLinks = false;
		this.jumpRequested = false;
		// Only unlocked systems are shown, and the hover and link code skips the others as well.
		for (int i = 0; i < this.systemNodes.length; ++i) {
			this.systemNodes[i].setVisible(GameState.getUnlockedLocations()[i]);
		}
		this.routeIds = null;
		this.hoveredSystem = -1;
		if (viewOnly) {
			// With an active mission, the route shown leads from the current system to the system
			// that spawns the mission hero.
			if (!mission.isEmpty() && mission.isActive()
					&& GameState.getCurrentLocation().getAdjacentIds() != null) {
				for (int i = 0; i < this.systems.length; ++i) {
					if (this.systems[i].getSpawnIds() != null) {
						for (int r = 0; r < this.systems[i].getSpawnIds().length; ++r) {
							if (mission.getHeroId() == this.systems[i].getSpawnIds()[r]) {
								// break leaves only the inner loop, so if several systems list the
								// id, the last one in the array is kept.
								this.hoveredSystem = i;
								break;
							}
						}
					}
				}
				if (this.hoveredSystem >= 0) {
					this.routeIds = new PathFinder().findPath(this.systems, GameState
							.getCurrentLocation().getId(), this.hoveredSystem);
				}
			}
		}
		this.legendWidth = 0;
		// The legend title and its five row labels; the widest sets the box width.
		final short[] labelIds = {223, 224, 271, 279, 278, 132};
		for (int j = 0; j < labelIds.length; ++j) {
			final int labelWidth;
			if ((labelWidth = TextRenderer
					.measureWidthIn(Globals.strings.get(labelIds[j]), 1)) > this.legendWidth) {
				this.legendWidth = labelWidth;
			}
		}
		// The extra 32 leaves room for the icon column, with icons at x 10 and text at x 25.
		this.legendWidth += 32;
		this.focusTimer = 0;
	}

	/**
	 * Drops the camera and two scene nodes. The next enter makes a new camera and the next
	 * buildSystem a new route node, but the player marker is only made in the constructor, so it
	 * stays gone for this instance.
	 */
	public final void releaseScene() {
		this.camera = null;
		this.playerMarker = null;
		this.routeNode = null;
	}

	/**
	 * Handles one key press: 256 selects, 16384 toggles the legend, 8192 goes back, and 2, 4, 32
	 * and 64 scroll a dialog or cycle planets. Returns false only when back leaves the map, after
	 * restoring the saved camera.
	 */
	public final boolean handleKey(int key) {
		if (key == 256) {
			// systemIndex here is the result of renderHud's last hover test, so select works only
			// with a system under the cursor.
			if (this.state == 0 && this.systemIndex >= 0 && !this.viewOnly
					&& !this.embedded) {
				if (this.dialogOpen) {
					this.dialogOpen = false;
					// A showMessage dialog confirmed with select hands over GameState.emptyActor
					// and requests a jump.
					if (this.pendingHelp && this.infoDialog.isConfirmed()) {
						SpaceLevel.sharedState = GameState.emptyActor;
						this.jumpRequested = true;
						Globals.renderer.setCamera(this.savedCamera);
					}
					this.pendingHelp = false;
					return true;
				}
				// A system not linked to the current location shows a one-button notice; hideLinks
				// lets any system through.
				if (!this.hideLinks
						&& !GameState.getCurrentLocation().isLinked(
								this.systems[this.systemIndex].getId())) {
					if (this.infoDialog == null) {
						this.infoDialog = new MessageBox();
					}
					this.infoDialog.show(Globals.strings.get(241),
							false);
					this.dialogOpen = true;
				} else {
					// Starts the zoom-in. arrived is true in the overview, so pan takes the inward
					// path.
					this.state = 1;
				}
			} else if (this.state == 3) {
				if (this.dialogOpen) {
					if (this.infoDialog.isConfirmed()) {
						this.dialogOpen = false;
						if (!this.viewOnly) {
							// The chosen planet is handed over through SpaceLevel.sharedState and
							// jumpRequested is set. This returns before any of the launch steps
							// below.
							if (this.warpRequested) {
								SpaceLevel.sharedState = this.planets[this.planetIndex];
								this.jumpRequested = true;
								Globals.renderer.setCamera(this.savedCamera);
								return true;
							}
							if (this.warpRequested) {
								GameState.switchHero(this.planets[this.planetIndex]);
								SpaceLevel.sharedState = null;
								SpaceLevel.clear();
								GameState.commitTravel();
							} else if (GameState.getTutorialStage() != 3) {
								// Pending travel targets are cleared before launching toward the
								// chosen planet.
								GameState.pendingSystem = -1;
								GameState.pendingStation = -1;
								GameState.pendingGate = -1;
								GameState.switchHero(GameState.getHero());
								// sharedState is set only when the chosen planet differs by name
								// from the hero's.
								if (!this.planets[this.planetIndex].sameNameAs(GameState.getHero())) {
									SpaceLevel.sharedState = this.planets[this.planetIndex];
								}
								if (this.hideLinks) {
									SpaceLevel.linksHidden = true;
								}
								FlightLauncher.launch();
							}
							// Reached on every confirmed choice that is not a warp, including
							// tutorial stage 3, where the launch is skipped.
							Globals.screenManager.setScreen(Globals.screens[2]);
						}
						return true;
					}
					// A declined dialog only closes.
					this.dialogOpen = false;
					return true;
				}
				// The confirm dialog is offered only for a planet other than the hero's station.
				if (!this.viewOnly
						&& this.planets[this.planetIndex].getIndex() != GameState
								.getHero().getIndex()) {
					if (this.infoDialog == null) {
						this.infoDialog = new MessageBox();
					}
					this
							.infoDialog.show(Globals.strings.get(295)
									+ ": " + this.planets[this.planetIndex].getName() + "\n" + Globals.strings.get(242), true);
					this.dialogOpen = true;
				}
			}
		}
		// Toggling works in any state, but renderHud draws the legend only in states 0 and 3.
		if (key == 16384 && !this.dialogOpen && !this.embedded) {
			this.showLegend = !this.showLegend;
		}
		if (key == 8192) {
			if (this.state == 0) {
				Globals.renderer.setCamera(this.savedCamera);
				return false;
			}
			if (this.state == 3) {
				// Without a current system there is no overview to return to, so back closes the
				// map.
				if (!this.hasCurrentSystem) {
					Globals.renderer.setCamera(this.savedCamera);
					return false;
				}
				// Back from planet view first aims the camera at the sun; pan then starts the
				// zoom-out once the smoothing has finished.
				this.resetting = true;
				this.planetIndex = 0;
				this.focusPlanet();
			}
		}
		// While a dialog is open, keys 4 and 32 scroll it instead of changing the planet.
		if (this.dialogOpen) {
			if (key == 4) {
				this.infoDialog.scrollUp();
			} else if (key == 32) {
				this.infoDialog.scrollDown();
			}
		} else if (this.state == 3) {
			// Both directions wrap: with 4 planets, next from index 3 gives 0 and previous from 0
			// gives 3.
			if (key == 64 || key == 32) {
				++this.planetIndex;
				if (this.planetIndex >= this.planets.length) {
					this.planetIndex = 0;
				}
				this.focusPlanet();
			} else if (key == 2 || key == 4) {
				--this.planetIndex;
				if (this.planetIndex < 0) {
					this.planetIndex = this.planets.length - 1;
				}
				this.focusPlanet();
			}
		}
		return true;
	}

	/**
	 * Retargets the three smoothers from the camera's present position to a node: the selected
	 * planet with z 4000 less, or, while resetting, sun node 0 with z 6000 less.
	 */
	private void focusPlanet() {
		final int node = this.resetting ? 0
				: (this.planetIndex + 2);
		int zOffset = this.resetting ? -6000
				: -4000;
		this.tempVector = this.planetNodes[node].getWorldPos(this.tempVector);
		this.smoothX.reset(this.camera.getX(), this.tempVector.x);
		this.smoothY.reset(this.camera.getY(), this.tempVector.y);
		this.smoothZ.reset(this.camera.getZ(), this.tempVector.z
				+ zOffset);
	}

	/**
	 * Runs one frame: key mask bits 4 left, 32 right, 2 up and 64 down move the overview cursor.
	 * It then advances the state machine, places the planets and draws background, 3D scene and
	 * HUD. delta is added to the frame timers.
	 */
	public final void pan(int keys, int delta) {
		// Embedded mode ignores all keys and only advances the intro timer.
		if (this.embedded) {
			keys = 0;
			this.focusTimer += delta;
		}
		this.lastDelta = delta;
		if (this.state == 0) {
			this.panLeft = false;
			this.panRight = false;
			this.panUp = false;
			this.panDown = false;
			float dx = 0.0f;
			float dy = 0.0f;
			if ((keys & 0x4) != 0x0) {
				dx = -this.velocityX;
				this.panLeft = true;
			}
			if ((keys & 0x20) != 0x0) {
				dx = this.velocityX;
				this.panRight = true;
			}
			if ((keys & 0x2) != 0x0) {
				dy = -this.velocityY;
				this.panUp = true;
			}
			if ((keys & 0x40) != 0x0) {
				dy = this.velocityY;
				this.panDown = true;
			}
			// A released axis decays by 0.8 per frame in its last direction, e.g. 5.5, 4.4, 3.52.
			if (!this.panLeft && !this.panRight) {
				this.velocityX *= 0.8f;
				dx = ((this.swipeDirX < 0.0f) ? (-this.velocityX) : this.velocityX);
			} else {
				// A held axis starts at no less than 0.8 and grows by 1.5 per frame up to the cap:
				// 0.8, 1.2, 1.8, 2.7, 4.05, then 5.5.
				this.swipeDirX = dx;
				if (this.velocityX < 0.8f) {
					this.velocityX = 0.8f;
				}
				this.velocityX *= 1.5f;
				if (this.velocityX > 5.5f) {
					this.velocityX = 5.5f;
				}
			}
			if (!this.panUp && !this.panDown) {
				this.velocityY *= 0.8f;
				dy = ((this.swipeDirY < 0.0f) ? (-this.velocityY)
						: this.velocityY);
			} else {
				this.swipeDirY = dy;
				if (this.velocityY < 0.8f) {
					this.velocityY = 0.8f;
				}
				this.velocityY *= 1.5f;
				if (this.velocityY > 5.5f) {
					this.velocityY = 5.5f;
				}
			}
			this.clampScroll(dx, dy);
			// Stays -1 unless an unlocked, front-facing system lies within 20 px of the cursor on
			// both axes.
			this.hoverRadius = -1.0f;
			for (int i = 0; i < this.systems.length; ++i) {
				if (!GameState.getUnlockedLocations()[i]) {
					continue;
				}
				this.camera
						.project(this.systemNodes[i].getWorldPos(this.tempVector));
				if (this.tempVector.z < 0 && this.cursorX > this.tempVector.x - 20
						&& this.cursorX < this.tempVector.x + 20
						&& this.cursorY > this.tempVector.y - 20
						&& this.cursorY < this.tempVector.y + 20) {
					// pull the cursor towards the system under it
					final float pullX = (this.tempVector.x - this.cursorX) / 4.0f;
					final float pullY = (this.tempVector.y - this.cursorY) / 4.0f;
					final float absX = ((pullX < 0.0f) ? -pullX : pullX) * 4.0f;
					final float absY = ((pullY < 0.0f) ? -pullY : pullY) * 4.0f;
					// A 6 px offset gives hoverRadius 4, drawn by renderHud as a diamond of size
					// 6; offsets over 10 px give no diamond.
					this.hoverRadius = ((absX > absY) ? absX : absY);
					this.hoverRadius = 10.0f - this.hoverRadius;
					// Both branches take the same pull, and it replaces the momentum delta for
					// this frame.
					if (this.tempVector.x < this.cursorX) {
						dx = pullX;
					} else if (this.tempVector.x > this.cursorX) {
						dx = pullX;
					}
					if (this.tempVector.y > this.cursorY) {
						dy = pullY;
					} else if (this.tempVector.y < this.cursorY) {
						dy = pullY;
					}
					if (MathUtil.abs((int) dx) > MathUtil
							.abs((int) (this.tempVector.x - this.cursorX))) {
						dx *= 0.5f;
					}
					if (MathUtil.abs((int) dy) > MathUtil.abs((int) (this.tempVector.y - this.cursorY))) {
						dy *= 0.5f;
					}
					// The pull is applied only with no direction key held. Each frame it feeds a
					// quarter of the remaining offset to clampScroll.
					if (!this.panLeft && !this.panRight && !this.panUp
							&& !this.panDown) {
						this.clampScroll(dx, dy);
					}
					// Only the first system in array order that passes the test pulls the cursor.
					break;
				}
			}
		} else if (this.state == 1) {
			// State 1 moves the camera by fixed-length steps until its z comes within 150 of the
			// system node's z, then builds or tears down and hands over to state 2.
			this.tempVector = this.camera.getPosition(this.tempVector);
			if (this.tempVector.z < this.systemNodes[this.systemIndex]
					.getZ() - 150) {
				this.tempVector.setAngle(this.systemNodes[this.systemIndex]
						.getLocation());
				this.tempVector.setLength(-1024);
				this.camera.moveBy(this.tempVector);
			} else {
				// On the way in the system is built; on the way out its nodes are released and the
				// overview camera is restored.
				if (this.arrived) {
					this.buildSystem();
					this.camera.advance(500);
				} else {
					for (int j = 0; j < this.planetNodes.length; ++j) {
						this.planetNodes[j] = null;
					}
					this.planetNodes = null;
					if (this.playerMarker != null && this.systemGroup != null) {
						this.systemGroup.removeChild(this.playerMarker);
					}
					this.systemGroup = null;
					for (int j = 0; j < this.moonNodes.length; ++j) {
						this.moonNodes[j] = null;
					}
					this.moonNodes = null;
					this.camera.advance(1000);
					this.camera.setOrientation(0, 2048, 0);
					// The camera goes back to the scroll position kept from the overview, at its
					// current z.
					this.camera.setPosition((int) this.scrollX * 20,
							(int) this.scrollY * 20, this.camera.getZ());
					// The marker returns to the overview scene at full size on its target system.
					if (this.playerMarker != null && this.sceneRoot != null) {
						this.sceneRoot.addChild(this.playerMarker);
						this.playerMarker.getTransform().reset();
						this.playerMarker.setScale(512, 512, 512);
						this.playerMarker
								.moveTo(this.systemNodes[GameState.targetLocation]
										.getLocation());
					}
				}
				this.state = 2;
			}
		} else if (this.state == 2) {
			// State 2 pushes the camera along: inward until it passes the system's z -
			// 6000, then planet mode; outward until z reaches 0, then the galaxy overview.
			this.tempVector = this.camera.getLocation(this.tempVector);
			if (this.arrived) {
				if (this.tempVector.z > this.systemNodes[this.systemIndex]
						.getZ() - 6000) {
					this.tempVector2.set(this.systemNodes[this.systemIndex]
							.getLocalPos(this.tempVector2));
					this.tempVector2.z -= 6000;
					this.tempVector.setAngle(this.tempVector2);
					this.tempVector.setLength(-1024);
					this.camera.moveBy(this.tempVector);
				} else {
					this.arrived = false;
					this.state = 3;
					this.focusPlanet();
				}
			} else if (this.tempVector.z > 0) {
				this.tempVector2.set(this.systemNodes[this.systemIndex]
						.getLocalPos(this.tempVector2));
				this.tempVector2.z = 0;
				this.tempVector.setAngle(this.tempVector2);
				this.tempVector.setLength(-1024);
				this.camera.translate(0, 0, this.tempVector.z);
			} else {
				this.arrived = true;
				this.state = 0;
			}
		} else if (this.state == 3) {
			// Doubling delta makes the smoothing run at twice the frame time.
			this.smoothX.step(delta << 1);
			this.smoothY.step(delta << 1);
			this.smoothZ.step(delta << 1);
			this.camera.setPosition(this.smoothX.getValue(),
					this.smoothY.getValue(), this.smoothZ.getValue());
			// A finished back move hands over to state 1 with arrived false, which is the zoom-out
			// path.
			if (this.resetting && this.smoothX.isMaxed(true)
					&& this.smoothY.isMaxed(true) && this.smoothZ.isMaxed(true)) {
				this.state = 1;
				this.resetting = false;
			}
		}
		// Each frame every planet is placed at its orbit radius rotated by its orbit angle, both
		// taken from buildSystem.
		if (this.systemGroup != null) {
			// move the planets onto their orbits
			for (int k = 2; k < this.planetNodes.length; ++k) {
				this.matrix.reset();
				this.matrix.rotate(0, this.orbitAngles[k - 2], 0);
				this.tempVector.setXYZ(0, 0, this.orbitRadii[k - 2]);
				this.tempVector2.setXYZ(0, 0, 0);
				this.tempVector2 = this.matrix.transform(this.tempVector, this.tempVector2);
				this.planetNodes[k].moveTo(this.tempVector2);
				this.tempVector.set(this.planetNodes[k].getLocalPos(this.tempVector2));
				this.tempVector.reset();
			}
		}
		this.drawBackground();
		// The 3D pass goes between begin and end; the catch also calls end so a failed frame still
		// closes the pass.
		try {
			Globals.renderer3D.begin(Globals.graphics);
			if (this.systemGroup != null) {
				Globals.renderer.renderGroup(this.systemGroup);
			} else {
				this.timeAccum += this.lastDelta;
				for (int i = 0; i < this.systemNodes.length; ++i) {
					int scale;
					// During the embedded intro the focused system grows from zero: focusTimer
					// 1000 gives a quarter of its pulsing scale.
					if (i == this.focusIndex && this.embedded
							&& this.focusTimer < 4000) {
						scale = (int) (this.focusTimer / 4000.0f * (1024 + (MathUtil.sin(this.timeAccum
								+ (i << 8)) >> 5)));
					} else {
						// Scale pulses around 1024 by sin >> 5, with each system's phase shifted
						// by i << 8.
						scale = 1024 + (MathUtil.sin(
								this.timeAccum + (i << 8)) >> 5);
					}
					this.systemNodes[i].setScale(scale, scale, scale);
				}
				Globals.renderer.renderScene(this.sceneRoot);
			}
			Globals.renderer.renderFrameAt(System.currentTimeMillis());
			Globals.renderer3D.flush();
			Globals.renderer3D.end();
		} catch (Exception ex) {
			Globals.renderer3D.end();
			ex.printStackTrace();
		}
		// The HUD is drawn after the 3D pass so labels and cursor sit on top.
		this.renderHud();
	}

	/**
	 * Builds the planet view of systems[systemIndex]: two hidden sun nodes, one node and one
	 * orbit-sized node per planet, the player and route markers and fresh smoothers. It must run
	 * before focusPlanet.
	 */
	private void buildSystem() {
		final int length = this.systems[this.systemIndex].getSpawnIds().length;
		this.planets = new Upgrade[length];
		new Loader2();
		this.planets = Loader2.loadPlanets(this.systems[this.systemIndex]);
		this.orbitAngles = new int[length];
		this.orbitRadii = new int[length];
		// A seed fixed per system id gives the same orbit layout each time this system is opened.
		Globals.random.setSeed(this.systems[this.systemIndex].getId() * 1000);
		this.planetNodes = new Renderable[length + 2];
		this.systemGroup = new Model();
		for (int i = 0; i < this.orbitUsed.length; ++i) {
			this.orbitUsed[i] = false;
		}
		for (int j = 0; j < this.planetNodes.length; ++j) {
			if (j > 1) {
				this.planetNodes[j] = Factory.create(6778);
			} else {
				final int sunType = this.systems[this.systemIndex].getSunType();
				(this.planetNodes[j] = Factory.create(6781))
						.setFrames(sunType, sunType);
			}
			this.planetNodes[j].setFlag((byte) 1);
			this.planetNodes[j].setDepth(5000);
			if (j > 1) {
				final OrbitPath matrix = new OrbitPath();
				int rotateY = 0;
				boolean found = false;
				// pick a free orbit slot
				while (!found) {
					final int slot = Globals.random
							.nextInt(this.orbitUsed.length);
					if (!this.orbitUsed[slot]) {
						this.orbitUsed[slot] = true;
						// Each planet gets a distinct slot: 4096 / 10 = 409, so slot 3 gives angle
						// 1227.
						rotateY = 4096 / this.orbitUsed.length * slot;
						found = true;
					}
				}
				this.orbitAngles[j - 2] = rotateY;
				matrix.rotate(0, rotateY, 0);
				// The first orbit radius is 640..1015, and each later one is the previous plus
				// 128..503, e.g. 700 then 700 + 128 + 200 = 1028.
				final int inner = (j == 2) ? 512 : this.orbitRadii[j - 3];
				this.orbitRadii[j - 2] = inner + 128 + Globals.random.nextInt(376);
				final Vector3 position = matrix.transform(new Vector3(0, 0,
						this.orbitRadii[j - 2]), new Vector3());
				this.planetNodes[j].setLocation(position);
				// The planet's slot value picks both its scale from sizeTable and its frame.
				final int planetType = this.planets[j - 2].getSlot();
				final int scale = this.sizeTable[planetType];
				this.planetNodes[j].setScale(scale, scale, scale);
				final Vector3 location = new Vector3(this.planetNodes[j]
						.getLocation());
				location.reset();
				this.planetNodes[j].setFrames(planetType, planetType);
			} else {
				this.planetNodes[j].translate(0, 0, j * 32);
				this.planetNodes[j].setRotation(0, 2048, 256);
				this.planetNodes[j].setScale(256, 256, 256);
			}
			this.planetNodes[j].setLayer(2);
			this.systemGroup.addChild(this.planetNodes[j]);
		}
		// Both sun models are hidden; drawBackground draws sunImage as a 2D image at node 0's
		// projected position.
		this.planetNodes[1].setVisible(false);
		this.planetNodes[0].setVisible(false);
		this.moonNodes = new Renderable[length];
		// Scaled to twice the matching orbit radius, e.g. radius 700 gives 1400.
		for (int k = 0; k < this.moonNodes.length; ++k) {
			(this.moonNodes[k] = Factory.create(6779))
					.setLayer(2);
			this.moonNodes[k].setRotation(-1024, 0, 0);
			this.systemGroup.addChild(this.moonNodes[k]);
			final int radius = this.orbitRadii[k];
			this.moonNodes[k].setScale(radius << 1, radius << 1, radius << 1);
		}
		// The group is anchored where the camera stood when the zoom-in built it.
		this.systemGroup.setOrigin(this.camera.getLocation(this.tempVector));
		// Tilted by (-256, 0, 256), so the orbits, laid out on the xz plane, are not seen edge-on
		// by the camera.
		this.systemGroup.setRotation(-256, 0, 256);
		// Start at zero; focusPlanet gives them real start and end values.
		this.smoothX = new SmoothValue(0, 0);
		this.smoothY = new SmoothValue(0, 0);
		this.smoothZ = new SmoothValue(0, 0);
		this.systemGroup.setVisible(true);
		// Loaded each time a system is built, using the system's sun type.
		this.sunImage = ImageUtils.loadImage("/data/textures/space/suns/sun_"
				+ this.systems[this.systemIndex].getSunType() + ".aei", true);

		// The marker moves from the overview into this group only for the target system, onto the
		// node of the target station.
		if (this.playerMarker != null) {
			if (this.systemIndex == GameState.targetLocation) {
				if (this.sceneRoot != null) {
					this.sceneRoot.removeChild(this.playerMarker);
				}
				this.playerMarker.setScale(256, 256, 256);
				this.playerMarker.moveTo(this.planetNodes[this.systems[this.systemIndex]
						.indexOf(GameState.targetStation) + 2].getLocation());
				this.systemGroup.addChild(this.playerMarker);
			}
		}
		// Made once and reused across systems until releaseScene clears it.
		if (this.routeNode == null) {
			this.routeNode = Factory.create(13999);
		}

		// In the current system, the route node takes the transform of the hero's station planet
		// node.
		if (this.systems[this.systemIndex].getId() == GameState.getCurrentLocation()
				.getId()) {
			this.routeNode
					.setTransform(this.planetNodes[this.systems[this.systemIndex]
							.indexOf(GameState.getHero().getIndex()) + 2]
							.getTransform());
			this.routeNode.setRotation(512, 0, -1024);
			this.systemGroup.addChild(this.routeNode);
		}

		// The clock seed is restored so later random use does not repeat per system.
		Globals.random.setSeed(System.currentTimeMillis());
	}

	/**
	 * Moves the map by (dx, dy) pixels and does nothing while a dialog is open. The view scrolls
	 * only while the cursor sits on the screen centre on that axis. At either end of the scroll
	 * range the cursor moves instead, kept 5 px inside the frame and never past the centre away
	 * from that end. Scroll spans -1024 + frameWidth to 0, e.g. frameWidth 236 gives -788..0. The
	 * camera sits at 20 world units per scroll pixel.
	 */
	private void clampScroll(final float dx, final float dy) {
		if (this.dialogOpen) {
			return;
		}
		// Subtracting dx lowers the scroll as the cursor pushes right, e.g. dx 2 at scrollX -100
		// gives -102 and camera x -2040.
		if ((this.cursorX >= Globals.screenWidth >> 1 && dx > 0.0f)
				|| (this.cursorX <= Globals.screenWidth >> 1 && dx < 0.0f)) {
			this.scrollX -= dx;
		}
		if ((this.cursorY >= this.originY + (this.mapSpan >> 1) && dy > 0.0f)
				|| (this.cursorY <= this.originY + (this.mapSpan >> 1) && dy < 0.0f)) {
			this.scrollY -= dy;
		}
		if (this.scrollX >= 0.0f) {
			this.scrollX = 0.0f;
			this.cursorX += dx;
			if (this.cursorX > Globals.screenWidth >> 1) {
				this.cursorX = Globals.screenWidth >> 1;
			}
			if (this.cursorX <= this.originX + 5) {
				this.cursorX = this.originX + 5;
			}
		}
		if (this.scrollY >= 0.0f) {
			this.scrollY = 0.0f;
			this.cursorY += dy;
			if (this.cursorY > this.originY + (this.mapSpan >> 1)) {
				this.cursorY = this.originY + (this.mapSpan >> 1);
			}
			if (this.cursorY <= this.originY + 5) {
				this.cursorY = this.originY + 5;
			}
		}
		if (this.scrollX <= -1024 + this.frameWidth) {
			this.scrollX = -1024 + this.frameWidth;
			this.cursorX += dx;
			if (this.cursorX < Globals.screenWidth >> 1) {
				this.cursorX = Globals.screenWidth >> 1;
			}
			if (this.cursorX >= this.originX + this.frameWidth - 5) {
				this.cursorX = this.originX + this.frameWidth - 5;
			}
		}
		if (this.scrollY <= -1024 + this.mapSpan) {
			this.scrollY = -1024 + this.mapSpan;
			this.cursorY += dy;
			if (this.cursorY < this.originY + (this.mapSpan >> 1)) {
				this.cursorY = this.originY + (this.mapSpan >> 1);
			}
			if (this.cursorY >= this.originY + this.mapSpan - 5) {
				this.cursorY = this.originY + this.mapSpan - 5;
			}
		}
		// The cast before the multiplication drops the fraction: scrollX -12.7 gives -12 and
		// camera x -240.
		this.camera
				.setPosition((int) this.scrollX * 20,
						(int) this.scrollY * 20, 0);
	}

	/**
	 * True only in state 3; the travel states 1 and 2 count as not planet mode.
	 */
	public final boolean isPlanetMode() {
		if (this.state == 3) {
			return true;
		}
		return false;
	}

	/**
	 * hideLinks also lifts the unlock check, stops the dot animation and is passed on as
	 * SpaceLevel.linksHidden at launch.
	 */
	public final void setPanFlags(final boolean warpRequested, final boolean hideLinks) {
		this.warpRequested = warpRequested;
		this.hideLinks = hideLinks;
	}

	/**
	 * Draws the 2D layer after the 3D pass. In state 0 it also re-runs the hover test that sets
	 * systemIndex for handleKey and moves the link highlight.
	 */
	private void renderHud() {
		switch (this.state) {
		case 0: {
			Globals.graphics.setColor(MenuRenderer.highlightColor);
			// The current system's screen position is kept in tempVector2 as the start of every
			// link dot row.
			this.camera.project(this.systemNodes[GameState.getCurrentLocation()
					.getId()].getWorldPos(this.tempVector2));
			// The previous frame's hover decides whether every system gets a label this frame.
			final int previousIndex = this.systemIndex;
			this.systemIndex = -1;
			final int[] routes = GameState.getCurrentLocation().getAdjacentIds();
			for (int i = 0; i < this.systems.length; ++i) {
				if (!GameState.getUnlockedLocations()[i]) {
					continue;
				}
				this.camera.project(this.systemNodes[i].getWorldPos(this.tempVector));
				// Only systems with projected z below zero get hover and link dots; the label call
				// below runs regardless.
				if (this.tempVector.z < 0) {
					if (this.cursorX > this.tempVector.x - 10
							&& this.cursorX < this.tempVector.x + 10
							&& this.cursorY > this.tempVector.y - 10
							&& this.cursorY < this.tempVector.y + 10) {
						this.systemIndex = i;
					}
					if (routes != null && !this.hideLinks) {
						boolean linked = false;
						for (int j = 0; j < routes.length; ++j) {
							if (routes[j] == i) {
								linked = true;
								break;
							}
						}
						if (linked) {
							// Dots sit at 20% to 90% of the way from the current system: with a
							// 100 px gap they are at 20, 30 … 90 px, leaving both ends clear.
							float stepX = (this.tempVector.x - this.tempVector2.x) / 10.0f;
							float stepY = (this.tempVector.y - this.tempVector2.y) / 10.0f;
							float dotX = stepX * 2.0f;
							float dotY = stepY * 2.0f;
							for (int k = 0; k < 8; ++k) {
								Globals.graphics
										.setColor((k == this.highlightIndex) ? -4138775
												: -12950906);
								Globals.graphics.fillArc((int) (this.tempVector2.x + dotX) - 2,
										(int) (this.tempVector2.y + dotY) - 2, 4, 4, 0, 360);
								dotX += stepX;
								dotY += stepY;
							}
						}
					}
				}
				// With nothing hovered last frame every unlocked system is labelled; otherwise
				// only the hovered one is, further down.
				if (previousIndex < 0) {
					this.drawPlanetLabel(i, false);
				}
			}
			// Each route segment gets eight dots numbered (l << 3) + k, so the lit dot walks the
			// route segment by segment.
			if (this.routeIds != null) {
				for (int l = 0; l < this.routeIds.length - 1; ++l) {
					this.camera.project(
							this.systemNodes[this.routeIds[l]].getWorldPos(this.tempVector2));
					this.camera.project(
							this.systemNodes[this.routeIds[l + 1]].getWorldPos(this.tempVector));
					final float stepX = (this.tempVector.x - this.tempVector2.x) / 10.0f;
					final float stepY = (this.tempVector.y - this.tempVector2.y) / 10.0f;
					float dotX = stepX * 2.0f;
					float dotY = stepY * 2.0f;
					for (int k = 0; k < 8; ++k) {
						Globals.graphics
								.setColor((l << 3) + k == this.highlightIndex ? -1
										: -4740812);
						Globals.graphics.fillArc((int) (this.tempVector2.x + dotX) - 2,
								(int) (this.tempVector2.y + dotY) - 2, 4, 4, 0, 360);
						dotX += stepX;
						dotY += stepY;
					}
				}
			}
			// The embedded intro suppresses the hovered label until focusTimer reaches 4000.
			if (this.systemIndex >= 0
					&& (!this.embedded || this.focusTimer >= 4000)) {
				this.drawPlanetLabel(this.systemIndex, false);
			}
			// hideLinks also freezes the dot animation.
			if (!this.hideLinks) {
				this.blinkTimer += this.lastDelta;
				if (this.blinkTimer > 400) {
					this.blinkTimer = 0;
					++this.highlightIndex;
					if (this.highlightIndex > ((this.routeIds == null) ? 20
							: (this.routeIds.length << 3))) {
						this.highlightIndex = 0;
					}
				}
			}
			break;
		}
		case 3: {
			// The faction logo image is loaded each frame in planet view.
			this.logoImage = ImageUtils.loadImage("/data/interface/logo_"
					+ this.systems[this.systemIndex].getFaction() + ".aei", true);
			Globals.graphics.drawImage(this.logoImage, 5, 18, 20);
			// The selected planet is labelled last so that its text lands on top of the others.
			for (int i = 0; i < this.planets.length; ++i) {
				if (i != this.planetIndex) {
					this.drawPlanetLabel(i, true);
				}
			}
			this.drawPlanetLabel(this.planetIndex, true);
			break;
		}
		default: {
			// The travel states show empty soft keys.
			MenuRenderer.drawSoftKeys("", "");
			break;
		}
		}
		// The cursor diamond and the four arrows appear only in the overview and never in embedded
		// mode.
		if (this.systemGroup == null && !this.embedded) {
			final int size;
			// size is hoverRadius * 1.5, so the diamond shows only when a system is within 10 px.
			if ((size = (int) (this.hoverRadius * 1.5f)) > 0) {
				Globals.graphics.setColor(-8086094);
				Globals.graphics.drawLine((int) this.cursorX, (int) this.cursorY
						+ size, (int) this.cursorX - size, (int) this.cursorY);
				Globals.graphics.drawLine((int) this.cursorX - size, (int) this.cursorY,
						(int) this.cursorX, (int) this.cursorY - size);
				Globals.graphics.drawLine((int) this.cursorX, (int) this.cursorY
						- size, (int) this.cursorX + size, (int) this.cursorY);
				Globals.graphics.drawLine((int) this.cursorX + size, (int) this.cursorY,
						(int) this.cursorX, (int) this.cursorY + size);
			}
			// Sprite transforms 0, 3, 5 and 6 are no rotation and 180, 90 and 270 degrees, so the
			// four arrows face four sides at offset size. With nothing hovered hoverRadius is -1,
			// so size is -1.
			this.directionSprite.setTransform(0);
			this.directionSprite.setRefPixelPosition((int) this.cursorX,
					(int) this.cursorY + size);
			this.directionSprite.paint(Globals.graphics);
			this.directionSprite.setTransform(3);
			this.directionSprite.setRefPixelPosition((int) this.cursorX,
					(int) this.cursorY - size);
			this.directionSprite.paint(Globals.graphics);
			this.directionSprite.setTransform(5);
			this.directionSprite.setRefPixelPosition((int) this.cursorX
					- size, (int) this.cursorY);
			this.directionSprite.paint(Globals.graphics);
			this.directionSprite.setTransform(6);
			this.directionSprite.setRefPixelPosition((int) this.cursorX
					+ size, (int) this.cursorY);
			this.directionSprite.paint(Globals.graphics);
		}
		// The hint only appears where select would open the travel dialog.
		if (this.state == 3) {
			MenuRenderer.drawTitledFrame(Globals.strings.get(72)
					+ ": " + this.systems[this.systemIndex].getName()
					+ " " + Globals.strings.get(41), false);
			MenuRenderer.drawSoftKeys(Globals.strings.get(223),
					Globals.strings.get(65));
			String hint = "";
			if (!this.viewOnly
					&& GameState.getCurrentLocation().isLinked(
							this.systems[this.systemIndex].getId())
					&& this.planets[this.planetIndex].getIndex() != GameState
							.getHero().getIndex()) {
				hint = Globals.strings.get(222);
			}
			TextRenderer.drawAligned(hint, Globals.screenWidth >> 1,
					Globals.screenHeight - 4, 1, 40);
		} else {
			MenuRenderer.drawTitledFrame(Globals.strings.get(72), false);
			if (this.embedded) {
				MenuRenderer.drawSoftKeys("", Globals.strings.get(65));
			} else {
				MenuRenderer.drawSoftKeys(Globals.strings.get(223),
						Globals.strings.get(65));
				TextRenderer.drawAligned(this.viewOnly ? ""
						: Globals.strings.get(221), Globals.screenWidth >> 1,
						Globals.screenHeight - 4, 1, 40);
			}
		}
		// Five rows stacked upward 15 px apart: with a 320 px screen at y 288, 273, 258, 243 and
		// 228.
		if (this.showLegend && (this.state == 0 || this.state == 3)) {
			MenuRenderer.drawButton(Globals.strings.get(223), 1,
					Globals.screenHeight - 16 - 90 - 4, this.legendWidth, 94);
			int rowY = Globals.screenHeight - 3 - 16 - 13;
			Globals.graphics.drawImage(this.blueprintIcon, 10, rowY, 20);
			TextRenderer.drawAligned(Globals.strings.get(132),
					25, rowY, 1, 17);
			Globals.graphics.drawImage(this.visitedIcon, 10,
					rowY -= 15, 20);
			TextRenderer.drawAligned(Globals.strings.get(224), 25, rowY,
					1, 17);
			Globals.graphics.drawImage(this.jumpgateIcon, 10,
					rowY -= 15, 20);
			TextRenderer.drawAligned(Globals.strings.get(271), 25, rowY,
					1, 17);
			Globals.graphics.drawImage(this.sideMissionIcon, 10,
					rowY -= 15, 20);
			TextRenderer.drawAligned(Globals.strings.get(279),
					25, rowY, 1, 17);
			Globals.graphics.drawImage(this.missionIcon, 10,
					rowY -= 15, 20);
			TextRenderer.drawAligned(Globals.strings.get(278),
					25, rowY, 1, 17);
		}
		// The dialog is drawn last so it covers the whole HUD.
		if (this.dialogOpen) {
			this.infoDialog.draw();
		}
	}

	/**
	 * In planet mode index selects a planet and planetNodes[index + 2]; otherwise it selects a
	 * system and its systemNodes entry.
	 */
	private void drawPlanetLabel(final int index, final boolean planetMode) {
		// Five fixed slots in draw order: visited, main mission, side mission, jump gate,
		// blueprint. Cleared per call because the array is shared.
		for (int i = 0; i < this.iconSlots.length; ++i) {
			this.iconSlots[i] = null;
		}
		if ((planetMode && this.planets[index].isVisited())
				|| (!planetMode && this.systems[index].isVisited())) {
			this.iconSlots[0] = this.visitedIcon;
		}
		final Loot primary = GameState.getPrimaryTask();
		final Loot secondary = GameState.getSecondaryTask();
		// The main mission icon also marks targetStation after tutorial stage 32 when the primary
		// task has hero id -1.
		if (primary != null
				&& !primary.isEmpty()
				&& ((planetMode && this.planets[index].getIndex() == primary.getHeroId())
						|| (!planetMode && this.systems[index].indexOf(primary.getHeroId()) >= 0) || (GameState
						.getTutorialStage() > 32 && ((planetMode && this.planets[index].getIndex() == GameState.targetStation && primary
						.getHeroId() == -1) || (!planetMode && this.systems[index].indexOf(GameState.targetStation) >= 0 && primary
						.getHeroId() == -1))))) {
			this.iconSlots[1] = this.missionIcon;
		}
		if (secondary != null
				&& !secondary.isEmpty()
				&& ((planetMode && this.planets[index].getIndex() == secondary.getHeroId()) || (!planetMode && this.systems[index]
						.indexOf(secondary.getHeroId()) >= 0))) {
			this.iconSlots[2] = this.sideMissionIcon;
		}
		// The jump gate icon exists only in planet mode.
		if (planetMode
				&& this.systems[this.systemIndex].getGateStation() == this.planets[index]
						.getIndex()) {
			this.iconSlots[3] = this.jumpgateIcon;
		}
		final LootEntry[] loot;
		// One loot entry aimed at the planet, or at any station of the system, is enough for the
		// blueprint icon.
		if ((loot = GameState.getLoot()) != null) {
			for (int j = 0; j < loot.length; ++j) {
				if (loot[j] != null
						&& ((planetMode && loot[j].targetId == this.planets[index].getIndex()) || (!planetMode && this.systems[index]
								.indexOf(loot[j].targetId) >= 0))) {
					this.iconSlots[4] = this.blueprintIcon;
					break;
				}
			}
		}
		if (planetMode) {
			this.camera.project(this.planetNodes[index + 2].getWorldPos(this.tempVector));
		} else {
			this.camera.project(this.systemNodes[index].getWorldPos(this.tempVector));
		}
		final int labelY;
		int iconX;
		if (planetMode) {
			labelY = this.tempVector.y - 4;
			// Icons start 7 px after the name, which begins 10 px right of the node.
			iconX = this.tempVector.x + 10
					+ TextRenderer.measureWidthIn(this.planets[index].getName(), 0) + 7;
			// Style 2 for the selected planet, 0 for visited and 1 for the rest.
			TextRenderer.drawAligned(this.planets[index].getName(), this.tempVector.x + 10,
					labelY, (this.planetIndex == index) ? 2
							: (this.planets[index].isVisited() ? 0 : 1), 17);
			if (index == this.planetIndex) {
				TextRenderer.drawLabel(Globals.strings.get(37) + ": "
						+ this.planets[index].getRank(), this.tempVector.x + 10, labelY
						+ TextRenderer.getLineHeight(), this.planets[index]
						.isVisited() ? 0 : 1);
			}
		} else {
			labelY = this.tempVector.y - TextRenderer.getLineHeight() - 4;
			int nameOffset = 10;
			// The hovered system gets its faction logo before the name, which shifts the name from
			// 10 to 27 px.
			if (this.systemIndex == index) {
				this.logoSprite.setFrame(this.systems[index].getFaction());
				this.logoSprite.setPosition(this.tempVector.x + 10, labelY - 4);
				this.logoSprite.paint(Globals.graphics);
				nameOffset = 27;
			}
			iconX = this.tempVector.x + nameOffset
					+ TextRenderer.measureWidthIn(this.systems[index].getName(), 0) + 7;
			boolean showName = true;
			// the mission target system blinks
			if (this.viewOnly && !planetMode && this.hoveredSystem == this.systems[index].getId()) {
				showName = MenuRenderer.isBlinkTick();
			}
			if (showName) {
				TextRenderer.drawAligned(this.systems[index].getName(), this.tempVector.x + nameOffset,
						labelY - 2, (this.systemIndex == index || index == GameState
								.getCurrentLocation().getId()) ? 2 : 1, 17);
			}
			if (index == this.systemIndex) {
				// Faction and threat text come from string tables at 229 + faction and 225 +
				// threat level, one line each under their headings.
				TextRenderer.drawLabel(Globals.strings.get(219) + ": ", this.tempVector.x
						+ 10, labelY + 2 * TextRenderer.getLineHeight(), 0);
				TextRenderer.drawLabel(Globals.strings.get(229 + this.systems[this.systemIndex].getFaction()),
						this.tempVector.x + 10, labelY + 3 * TextRenderer.getLineHeight(), 1);
				TextRenderer.drawLabel(Globals.strings.get(220) + ": ", this.tempVector.x
						+ 10, labelY + 4 * TextRenderer.getLineHeight(), 0);
				TextRenderer.drawLabel(Globals.strings.get(225 + this.systems[this.systemIndex].getThreatLevel()),
						this.tempVector.x + 10, labelY + 5 * TextRenderer.getLineHeight(), 1);
			}
		}
		// Set slots are drawn left to right, each advancing by its width plus 2 px; empty slots
		// take no space.
		for (int k = 0; k < this.iconSlots.length; ++k) {
			if (this.iconSlots[k] != null) {
				Globals.graphics.drawImage(this.iconSlots[k], iconX, labelY - 1, 20);
				iconX += this.iconSlots[k].getWidth() + 2;
			}
		}
	}

	/**
	 * Draws the scrolled background layer, the frame with its title and then either the overview
	 * links and sun glows or the planet view's sun image, all before the 3D pass.
	 */
	private void drawBackground() {
		// Every copy sits at a fixed offset from the scrolled origin, so the whole layer moves
		// with scrollX and scrollY; anchor 0 is the top-left corner.
		Globals.graphics.drawImage(this.backgroundImage,
				(int) (this.originX + this.scrollX) + (512 >> 1),
				(int) (this.originY + this.scrollY) + (1536 >> 1), 0);
		Globals.graphics.drawImage(this.backgroundImage, (int) (this.originX + this.scrollX),
				(int) (this.originY + this.scrollY) + (1536 >> 1), 0);
		Globals.graphics.drawImage(this.backgroundImage,
				(int) (this.originX + this.scrollX) + (512 >> 1),
				(int) (this.originY + this.scrollY) + (1024 >> 1), 0);
		Globals.graphics.drawImage(this.backgroundImage,
				(int) (this.originX + this.scrollX) + (1024 >> 1),
				(int) (this.originY + this.scrollY) + (1536 >> 1), 0);
		Globals.graphics.drawImage(this.backgroundImage,
				(int) (this.originX + this.scrollX) + (1536 >> 1),
				(int) (this.originY + this.scrollY) + (1536 >> 1), 0);
		Globals.graphics.drawImage(this.backgroundImage,
				(int) (this.originX + this.scrollX) + (1536 >> 1),
				(int) (this.originY + this.scrollY) + (512 >> 1), 0);
		Globals.graphics.drawImage(this.backgroundImage,
				(int) (this.originX + this.scrollX) + (1536 >> 1),
				(int) (this.originY + this.scrollY) + (1024 >> 1), 0);
		Globals.graphics.drawImage(this.backgroundImage,
				(int) (this.originX + this.scrollX) + (1024 >> 1),
				(int) (this.originY + this.scrollY) + (512 >> 1), 0);
		Globals.graphics.drawImage(this.backgroundImage, (int) (this.originX + this.scrollX),
				(int) (this.originY + this.scrollY), 0);
		Globals.graphics.drawImage(this.backgroundImage,
				(int) (this.originX + this.scrollX) + (this.mapWidthPx >> 1),
				(int) (this.originY + this.scrollY), 0);
		Globals.graphics.drawImage(this.backgroundImage,
				(int) (this.originX + this.scrollX) + (1024 >> 1),
				(int) (this.originY + this.scrollY), 0);
		Globals.graphics.drawImage(this.backgroundImage,
				(int) (this.originX + this.scrollX) + (1536 >> 1),
				(int) (this.originY + this.scrollY), 0);
		Globals.graphics.drawImage(this.backgroundImage, (int) (this.originX + this.scrollX),
				(int) (this.originY + this.scrollY) + (this.mapHeightPx >> 1), 0);
		Globals.graphics.drawImage(this.backgroundImage, (int) (this.originX + this.scrollX),
				(int) (this.originY + this.scrollY) + (1024 >> 1), 0);
		Globals.graphics.drawImage(this.backgroundImage,
				(int) (this.originX + this.scrollX) + (this.mapWidthPx >> 1),
				(int) (this.originY + this.scrollY) + (this.mapHeightPx >> 1),
				0);
		Globals.graphics.drawImage(this.backgroundImage,
				(int) (this.originX + this.scrollX) + (1024 >> 1),
				(int) (this.originY + this.scrollY) + (1024 >> 1), 0);
		Globals.graphics.drawImage(this.backgroundImage,
				(int) (this.originX + this.scrollX) + (1024 >> 1),
				(int) (this.originY + this.scrollY) + (1024 >> 1), 0);
		if (this.state == 3) {
			MenuRenderer.drawFrame(Globals.strings.get(72)
					+ ": " + this.systems[this.systemIndex].getName() + " "
					+ Globals.strings.get(41));
		} else {
			MenuRenderer.drawFrame(Globals.strings.get(72));
		}
		// Overview: a line to each visible neighbour and a glow centred on each visible system,
		// with the embedded focus system left out during its intro.
		if (this.systemGroup == null) {
			for (int i = 0; i < this.systemNodes.length; ++i) {
				if (!this.systemNodes[i].isVisible()
						|| (this.embedded && this.focusIndex == i && this.focusTimer >= 0 && this.focusTimer < 4000)) {
					continue;
				}
				int[] adjacent;
				if ((adjacent = this.systems[i].getAdjacentIds()) != null) {
					this.camera.project(this.systemNodes[i].getWorldPos(this.tempVector));
					Globals.graphics.setColor(MenuRenderer.highlightColor);
					for (int j = 0; j < adjacent.length; ++j) {
						if (!this.systemNodes[adjacent[j]].isVisible()) {
							continue;
						}
						if (this.embedded && this.focusIndex == adjacent[j]
								&& this.focusTimer < 4000) {
							continue;
						}
						this.camera.project(this.systemNodes[adjacent[j]]
								.getWorldPos(this.tempVector2));
						Globals.graphics.drawLine(this.tempVector.x, this.tempVector.y,
								this.tempVector2.x, this.tempVector2.y);
					}
				}
				// Anchor 3 centres the glow on the projected point, which is drawn only when z is
				// below zero.
				Globals.renderer.getCamera().project(
						this.systemNodes[i].getWorldPos(this.tempVector));
				if (this.tempVector.z < 0) {
					Globals.graphics.drawImage(this.sunGlow, this.tempVector.x, this.tempVector.y, 3);
				}
			}
			return;
		}
		// Planet view: the 2D sun is drawn centred on the hidden sun node, under the 3D planets.
		this.tempVector = this.planetNodes[0].getWorldPos(this.tempVector);
		this.camera.project(this.tempVector);
		Globals.graphics.drawImage(this.sunImage, this.tempVector.x, this.tempVector.y, 3);
	}

	/**
	 * Opens a confirm dialog and marks it with pendingHelp. Its answer is read only by select in
	 * the overview with a system hovered, where confirming requests a jump with
	 * GameState.emptyActor.
	 */
	public final void showMessage() {
		this.pendingHelp = true;
		if (this.infoDialog == null) {
			this.infoDialog = new MessageBox();
		}
		this.infoDialog.show(Globals.strings
				.get(243), true);
		this.dialogOpen = true;
	}

}
