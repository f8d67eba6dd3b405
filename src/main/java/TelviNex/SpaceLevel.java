/*
 * Builds one space scene and then drives it frame by frame. loadLevel runs in two calls counted by
 * phase. The first places stations, loads styles and backdrop and, in mode 3, builds the player's
 * Clock with its equipped weapons. The second spawns the asteroid field, the units for the current
 * task or tutorial stage, wingmen, HUD icons and the target lists. After that, update, render or
 * renderPlain and prepareScene run per frame, while callbacks such as recordResult,
 * onUnitDestroyed and the wave checks adjust counters and spawners; Globals.random is seeded from
 * a hero index wherever a layout must repeat and put back on the clock right after.
 */
package TelviNex;

import TelviNex.Main.GameScreen;

public final class SpaceLevel 
{	
	/**
	 * Selects the build path: 3 is combat around the player's ship, while 4 and 23 skip stations
	 * and get scenery from buildLevelUnits, after which the second load phase sets it to 3.
	 */
	private int mode;				
					
	private Boundary boundary;
	/**
	 * Flat list of (x, y, z) spawn points; slot s reads indices 3s, 3s+1 and 3s+2.
	 */
	private final int[] spawnPoints =
	{
		630, 0, 175, 1570, 0, 340, 1024, 0, 600,
		1260, 0, 650, 880, 0, 950	
	};
	/**
	 * Centre of the far asteroid cluster; every asteroid is given it as target, and objective kind
	 * 4 may patrol it.
	 */
	private Vector3 origin;
	/**
	 * Same coordinates as origin, handed out by getAnchor.
	 */
	private Point3D anchor;
	/**
	 * Loaded only while null, so later loads reuse the same backdrop.
	 */
	private Renderable backdrop;		
	/**
	 * Built on each first-phase load; createSprite and buildHudIcons give it to most materials,
	 * and dispose unloads it.
	 */
	private TextStyle overlayStyle;	
	/**
	 * Built with the same arguments as overlayStyle; createSprite gives it to homing types 4 to 7.
	 */
	private TextStyle highlightStyle;
	/**
	 * Scene nodes of the player's equipped items, grown by one entry per createSprite call; update
	 * casts each entry to Sprite.
	 */
	private Renderable[] sprites;
	/**
	 * One icon node per unit that shows an icon, plus one more for each such unit that has spawns;
	 * rebuilt by buildHudIcons.
	 */
	private Renderable[] hudIcons;	
	private SceneGraph scene;		
	/**
	 * The player's ship and its gear; only built in mode 3, while defenders, wingmen, several
	 * tutorial stages and fadeTint mode 3 dereference it.
	 */
	private Clock world;
	/**
	 * Ships and scenery of the current load; its index layout is fixed by whichever builder filled
	 * it, and the spawners, update and linkTargets rely on that layout.
	 */
	private Entity[] units;
	/**
	 * Asteroids from spawnDrones; objective kind 2 and tutorial stage 0 position units beside them
	 * by index.
	 */
	private Entity[] drones;		
	/**
	 * Four fixed slots: 0 the hero's station, 1 a gate beacon, 2 a second beacon, 3 a dreadnought;
	 * slots 0, 1 and 3 may be null, and the array itself stays null in modes 4 and 23.
	 */
	private Entity[] stations;	
	/**
	 * Route handed to world.setPath in the second phase; may stay null.
	 */
	private WaypointPath formation;	
	private WaypointPath escortPath;	
	private WaypointPath patrolPath;	
	private DialogueLine[] dialogue;
	/**
	 * Set to units.length at load and counted down by recordResult and onUnitDestroyed.
	 */
	private int unitsLeft;
	/**
	 * Counted down by onSpawnRemoved and read through getSpawnsLeft.
	 */
	private int spawnsLeft;
	/**
	 * Starts at the asteroid count and is counted down by onDroneRemoved.
	 */
	private int hazardsLeft;
	/**
	 * Reset on each load and raised by recordResult.
	 */
	private int kills;			
	public int score;
	public int successes;
	public int failures;	
	public WaveSpawner primarySpawner;
	public WaveSpawner secondarySpawner;
	/**
	 * Set to 121000 only for objective kind 7 and read through getTimer; other loads leave the
	 * last value.
	 */
	private int timer;	
	/**
	 * Counts loadLevel calls: 0 runs the first phase, 1 the second; dispose sets it back to 0.
	 */
	private int phase;
	/**
	 * Once true, every loadLevel call runs both phases in one go.
	 */
	private boolean loaded;	
	/**
	 * Orbit angle for the beacons and the player's starting yaw in mode 3; only cinematic mode
	 * keeps it past the first phase, otherwise it is reset to 0.
	 */
	private int spawnOffset;		
	/**
	 * Set by markComplete and cleared on each load.
	 */
	private boolean complete;		
		
	/**
	 * Arena size from the current location, or 10 x 136 x 10 without one.
	 */
	public static float arenaWidth;
	public static float arenaHeight;	
	public static float arenaDepth;
	/**
	 * Arena size divided by 3 and truncated.
	 */
	public static int gridWidth;
	public static int gridHeight;
	public static int gridDepth;
	/**
	 * Base tint that fades decay toward; fadeTint scales it for the start colour.
	 */
	public static int tintRed;
	public static int tintGreen;
	public static int tintBlue;

	/**
	 * Current fade colour, one float per channel.
	 */
	private float currentRed;
	private float currentGreen;
	private float currentBlue;
	/**
	 * Time left in the running fade, counted down by update from fadeDuration.
	 */
	private int fadeRemaining;
	private int fadeDuration;
	private boolean fading = false;
	/**
	 * Last mode passed to fadeTint; modes 3 and up block new fades during their first half.
	 */
	private int fadeMode;
	

	/**
	 * Sizes of the first four groups of the finished-objective layout, which update uses to find
	 * each group's index range.
	 */
	private int frontCount;
	private int rearCount;
	private int flankCount;
	private int reserveCount;
	/**
	 * Accumulates elapsed time for the kind-9 repositioning; it fires and restarts above 40000.
	 */
	private int repositionTimer;
	/**
	 * Accumulates elapsed time for the front, rear and reserve regrouping; it fires and restarts
	 * above 40000.
	 */
	private int retargetTimer;
	/**
	 * Accumulates elapsed time for the idle-unit check; it fires and restarts above 20000.
	 */
	private int checkTimer;
	/**
	 * Single random point where the reserves of the finished-objective layout appear.
	 */
	private WaypointPath entryPath;	
	/**
	 * Number of reserve rallies this load; update stops after two.
	 */
	private int rallyCount;
	/**
	 * One-shot guards so each load shows at most one loss line and one win line.
	 */
	private boolean lossTriggered;
	private boolean winTriggered;
	/**
	 * Changes the start: the player is placed at a party member's light or at station 2, wingmen
	 * head for station 2, and spawnOffset keeps its value.
	 */
	public static boolean cinematicMode;
	/**
	 * Forces the dreadnought to be built armed.
	 */
	public static boolean hardMode;
	/**
	 * Health given to the escort in tutorial stage 41.
	 */
	public static int escortHealth;
	public static Upgrade sharedState;
	public static boolean resetFlag;
	
	/**
	 * Temporary vector reused for positions by several methods.
	 */
	private Vector3 scratchPos = new Vector3();
	
	public boolean dirty;
	/**
	 * When set, spawnEncounter builds nothing.
	 */
	public static boolean suppressSpawns;

	/**
	 * Runs once on class load: calls Static.regClass and resets the three flags through
	 * initStatics.
	 */
	static
	{
		Static.regClass(44);	
		initStatics();
	}

	/**
	 * Defaults to mode 3, the combat path.
	 */
	public SpaceLevel()
	{
		this(3);
	}

	/**
	 * Only stores the mode; nothing is built until loadLevel.
	 */
	public SpaceLevel(int mode)
	{
		this.mode = mode;
		phase = 0;
		loaded = false;		
	}							

	/**
	 * Takes effect at the next loadLevel, which reads the flag while placing the player and
	 * wingmen.
	 */
	public static void enableCinematic()
	{
		cinematicMode = true;
	}

	/**
	 * Runs one build phase per call and returns true once the scene is complete, so callers repeat
	 * it until it returns true before using update or render. The first call (phase 0) returns
	 * false and the second (phase 1) returns true. Once loaded is set, each further call runs both
	 * phases, rebuilding everything and resetting counters and one-shot flags.
	 */
	public final boolean loadLevel()
	{
		// Paths and spawners from an earlier load are dropped so the new build starts without
		// stale routes.
		if (phase == 0 || loaded)
		{
			formation = null;
			patrolPath = null;			
			escortPath = null;			
			secondarySpawner = null;
			primarySpawner = null;
			overlayStyle = new TextStyle(Factory.loadFont(1),
				0x21, 0xe1, 0x3f, 0xff, 10, 700, 100, 500);
			highlightStyle = new TextStyle(Factory.loadFont(1),
				0x21, 0xe1, 0x3f, 0xff, 10, 700, 100, 500);			
			if (backdrop == null)
			{
				backdrop = Factory.loadModel(9991);
			}
			// Modes 23 and 4 are scenery views with no stations, beacons or dreadnought.
			if (mode != 23 &&
				mode != 4)
			{
				// armed is handed to the dreadnought; past tutorial stage 42 it is false whatever
				// the other checks say.
				boolean armed = hardMode ||
					GameState.getHero().isSelected() ||
					GameState.isHeroReady();					
				if (GameState.getTutorialStage() > 42)
				{
					armed = false;
				}
				stations = new Entity[4];
				// Station 0 exists only for one active screen, or for two while the hero is not
				// idle; any other count leaves it null.
				if (GameScreen.activeCount == 1)
				{
					stations[0] = new Station(GameState.getHero());
				}
				if (GameScreen.activeCount == 2)
				{
					if (GameState.isHeroIdle())
					{
						stations[0] = null;
					}
					else
					{
						stations[0] = new Station(GameState.getHero());
					}
				}
				// vec starts from scratchPos and is replaced only when a hero exists, so without a
				// hero both beacons share that position.
				Vector3 vec = new Vector3(scratchPos);
				spawnOffset = 0;
				// Seeding with twice the hero index makes beacon placement repeat for the same
				// hero; without a hero the seed is -1.
				Globals.random.setSeed
				((GameState.getHero() != null) ? GameState.getHero().getIndex() << 1 : -1L);				
				for (int i = 1; i < 3; i++)
				{
					// Slot 1 is the gate beacon and stays null where the location has no gate.
					if (i == 1 &&
						(GameState.getCurrentLocation() == null ||
						!GameState.getCurrentLocation().hasGate()))
					{
						stations[i] = null;
					}
					else
					{
						if (GameState.getHero() != null)
						{
							if (i == 1)
							{
								// Example: name length 6 and rank 2 give 6 + 6 = 12; 12 % 16 = 12,
								// and shifting left by 8 gives 3072. For a non-negative rank the
								// result is a multiple of 256 from 0 to 3840.
								spawnOffset = GameState.getHero().getName().length() +
									(GameState.getHero().getRank() * 3);							
								spawnOffset = (spawnOffset % 16) << 8;								
							}
							else
							{
								// The second beacon's angle moves 250 to 749 units either way from
								// the first.
								spawnOffset +=
									(Globals.random.nextInt(2) == 0) ?
									-250 - Globals.random.nextInt(500) :
									250 + Globals.random.nextInt(500);								
							}
							// Example: slot 1 with spawnOffset 3072 sits at z = 90000 + 9216 =
							// 99216 before the orbit rotation; y is then flattened to 0 so both
							// beacons lie in one plane.
							scratchPos.z = (i == 1) ? 90000 : 120000;
							scratchPos.z += spawnOffset * 3;
							OrbitPath orb = new OrbitPath();
							orb.setAngle(spawnOffset);
							vec = orb.transform(scratchPos, vec);
							vec.y = 0;
						}
						// The last argument is true only for the gate beacon in slot 1.
						stations[i] = new Beacon(15, Factory.loadModel(15),
							vec.x, vec.y, vec.z, i != 2);
					}					
				}
				// Back to a clock seed so later rolls differ between loads.
				Globals.random.setSeed(System.currentTimeMillis());							
				// The loop always builds stations[2], so it can be moved here: each axis lands at
				// ±50000 to ±99999 and each rotation angle in -4096 to 4095.
				if (GameState.isHeroReady())
				{
					int x = (((Globals.random.nextInt(2) == 0) ? 1 : -1) *
						(50000 + Globals.random.nextInt(50000)));
					int y = (((Globals.random.nextInt(2) == 0) ? 1 : -1) *
						(50000 + Globals.random.nextInt(50000)));
					int z = (((Globals.random.nextInt(2) == 0) ? 1 : -1) *
						(50000 + Globals.random.nextInt(50000)));
					stations[2].setPosition(x, y, z);
					stations[2].node.setRotation
					(-4096 + Globals.random.nextInt(8192),
					-4096 + Globals.random.nextInt(8192),
					-4096 + Globals.random.nextInt(8192));			
				}
				// The dreadnought exists only before the tutorial is done; spawnScripted and
				// update read stations[3].
				if (!GameState.isTutorialDone())
				{
					stations[3] = new Dreadnought(6805,
					Factory.loadModel(6805),
					-40000 + Globals.random.nextInt(80000),
					-20000 + Globals.random.nextInt(40000),
					40000 + Globals.random.nextInt(40000),
					armed);
					stations[3].setSpaceLevel(this);
				}

				// Cinematic mode adds 2048 to the last beacon angle as the player's yaw; otherwise
				// the player starts at yaw 0.
				spawnOffset += 2048;
				if (!cinematicMode)
				{
					spawnOffset = 0;
				}
			}
			// A fresh scene graph per load; render, renderPlain and prepareScene use it.
			scene = new SceneGraph();
			ArenaInfo location = GameState.getCurrentLocation();

			// Without a location the arena is 10 x 136 x 10, which gives a 3 x 45 x 3 grid after
			// the truncating division below.
			if (location == null)
			{
				arenaWidth = 10.0f;
				arenaHeight = 136.0f;
				arenaDepth = 10.0f;
			}
			else
			{
				arenaWidth = location.width;
				arenaHeight = location.height;
				arenaDepth = location.depth;
			}
			gridWidth = (int)(arenaWidth / 3.0f);
			gridHeight = (int)(arenaHeight / 3.0f);
			gridDepth = (int)(arenaDepth / 3.0f);
			
			// Only mode 3 builds the player's ship, so world stays null in other modes.
			if (mode == 3)
			{
				Creature player = GameState.getPlayer();
				Item[] items = GameState.getPlayer().getInstalledItems();
				// counts starts at each slot type's capacity and is counted down as items are
				// placed, so slots fill from the last index backwards. Equipped items of a type
				// must not outnumber its slots. A zero-capacity type leaves slotItems[p] null, and
				// one item too many would index -1.
				int[] counts = new int[3];
				counts[0] = player.getSlotCount(0);
				counts[1] = player.getSlotCount(1);
				counts[2] = player.getSlotCount(2);
				// The player part takes max health and the three slot capacities.
				Part unit = new Part(1200.0f, GameState.getPlayer().getMaxHealth(),
					counts[0], counts[1], counts[2]);

				unit.setArmor(GameState.getPlayer().getArmor());
				unit.setShield(GameState.getPlayer().getShield());
				world = new Clock(unit);
				world.setShip(GameState.getPlayer().getShipIndex(), GameState.getPlayer().getRace());				
				world.setLevel(this);
				// Player yaw from spawnOffset, which is 0 unless in cinematic mode.
				world.playerPart.setRotation(0, spawnOffset, 0);				
				int[] levels = { 0, 0, 0 };
				// levels has three entries, so the engine effect gets a size of 1.
				Effect enginePool = new Effect(levels.length / 3);
				world.setEffect(enginePool);
				// One array per slot type, sized to its capacity; types with no capacity stay null
				// and are skipped when handed to world.
				Material[][] slotItems = new Material[3][];
				for (int p = 0; p < 3; p++)
				{
					if (counts[p] > 0)
					{
						slotItems[p] = new Material[counts[p]];
					}
				}

				if (items != null)
				{
					for (int o = 0; o < items.length; o++)
					{
						if (items[o] != null)
						{
							if (items[o].isEquipped())
							{
								// Only type 1 items carry a linked id
								int linkedId = (items[o].getType() == 1) ?
									items[o].getLinkedId() : -1;

								Material sprite =
									createSprite(items[o].getId(), o, items[o].getKind(), linkedId,
									items[o].getAttribute(9),
									items[o].getAttribute(11),
									items[o].getAttribute(12),
									items[o].getAttribute(13));
								sprite.itemId = items[o].getId();
								sprite.itemType = items[o].getKind();
								sprite.setRank(items[o].getAttribute(14));
								
								switch (items[o].getType())
								{
									case 0:
										// The index passed is the slot being filled: with capacity
										// 3 the first type-0 item gets index 2 of 3, the next
										// index 1.
										sprite.setSlot(counts[0] - 1, player.getSlotCount(0));
										slotItems[0][counts[0]-- - 1] = sprite;
										break;
									case 1:
										slotItems[1][counts[1]-- - 1] = sprite;
										break;
									case 2:
										slotItems[2][counts[2]-- - 1] = sprite;
										// Items of any other type still get a node in sprites but
										// no slot.
										break;
									default:
										break;
								}
							}
						}
					}
				}
				for (int o = 0; o < slotItems.length; o++)
				{
					if (slotItems[o] != null)
					{
						world.setSlotItems(slotItems[o], o);
					}
				}
				// With a second party member and a gateless location, the player starts 16384
				// units along the light of that member's slot, facing back along the reversed
				// direction; otherwise the player starts at station 2.
				if (cinematicMode &&
					world.playerPart != null)
				{
					Upgrade[] party;
					if (((party = GameState.getParty()) != null) &&
						(party[1] != null) &&
						(GameState.getCurrentLocation() != null) &&
						!GameState.getCurrentLocation().hasGate())
					{
						int[] ids = GameState.getCurrentLocation().getSlotIds();
						// pos stays 0 when no slot id matches, which selects light 1; lights are
						// read at pos + 1, so light 0 is never used here.
						int pos = 0;	
						for (int q = 0; q < ids.length; q++)
						{
							if (ids[q] == party[1].getId())
							{
								pos = q;
								break;
							}
						}
						Vector3 vec = new Vector3(
							scene.getLights()[pos+1].getDirection());
						vec.scale(16384);
						world.moveTo(vec);
						vec.x = -vec.x;
						vec.y = -vec.y;
						vec.z = -vec.z;
						vec.normalize();
						world.playerPart.getMatrix().setDirection(vec);												
					}
					else
					{
						world.setPosition(stations[2].node.getX(),
							stations[2].node.getY(),
							stations[2].node.getZ());
					}
				}
				else
				{
					// Default start for loads that are not cinematic.
					world.setPosition(10, 10, 10000);
				}
				// Tutorial stage 1 overrides whichever start was chosen above.
				if (GameState.getTutorialStage() == 1)
				{
					world.setPosition(0, 0, -110000);
				}
			}				
		}								
		// Second phase. spawnDrones runs first because objective kinds 2 and 4 and tutorial stage
		// 0 read drones or origin.
		if (phase == 1 || loaded)
		{
			if (mode != 4)
			{
				spawnDrones();				
			}		
			// Later steps call methods on the current task, so Loot.EMPTY is set when there is
			// none.
			if (GameState.getCurrentTask() == null)
			{
				GameState.setCurrentTask(Loot.EMPTY);				
			}									
 			// && binds tighter than ||, so this reads (mode 3 and not a story mission) or (mode 3
 			// with the tutorial done). Other modes build scenery and switch to mode 3 so a reload
 			// builds combat; an unfinished story mission in mode 3 gets its tutorial stage script.
 			if (mode == 3 &&
 				!GameState.getCurrentTask().isStoryMission() ||
				(mode == 3 &&
				GameState.isTutorialDone()))
			{
				spawnEncounter();				
			}
			else if (mode != 3)
			{
				buildLevelUnits();
				mode = 3;				
			}	
			else if (!GameState.getCurrentTask().isDone() &&
				GameState.getCurrentTask().isStoryMission()) 
			{
				spawnScripted();
			}
			// Wingmen are appended after the other units so the index layout set up by the
			// builders is kept.
			spawnNamedUnits();					
			// Icons and target lists are sized from units, so they must follow every step that
			// adds units.
			buildHudIcons();			
			linkTargets();								
			if (world != null)
			{
				world.setPath(formation);
			}												 
			// Per-load counters and one-shot flags start over here.
			unitsLeft = (units != null) ? units.length : 0;
			hazardsLeft = 0;						
			hazardsLeft = (drones != null) ? drones.length : 0;
			rallyCount = 0;
			lossTriggered = false;
			winTriggered = false;
			score = 0;
			kills = 0;			
			complete = false;
			loaded = true;			
		}	
		// phase only decides which block runs while loaded is still false.
		phase++;	
		if (loaded)
		{
			return true;
		}	
		return false;
	}				
	
	/**
	 * Builds Globals.maxDrones asteroids. Seeding with the hero index makes origin, anchor and
	 * boundary the same each time for that hero. The first half spawn within ±30000 of (0, 0,
	 * 20000), the second half around origin. boundary is what hitsBoundary tests, so that
	 * method needs this to have run, which never happens in mode 4.
	 */
	private void spawnDrones()
	{
		int level = 154;				
		int pairIndex = 0;	
		drones = new Entity[Globals.maxDrones];
		// rankList holds (level, chance) pairs, and each chance is compared with a roll of 0 to
		// 100.
		int[] rankList = SpatialUtil.rankTargets(GameState.getHero());
		Globals.random.setSeed(GameState.getHero().getIndex());
		int x = -50000 + Globals.random.nextInt(100000);
		int y = -50000 + Globals.random.nextInt(100000);
		int z = 10000 + Globals.random.nextInt(100000);
		Globals.random.setSeed(System.currentTimeMillis());		
		origin = new Vector3(x, y, z);
		anchor =  new Point3D(x, y, z, null);
		boundary = new ToleranceBounds(x, y, z, 0, 0, 0, 50000);									
		for (int i = 0; i < drones.length; i++)
		{
			// Ready heroes get level 164 asteroids and idle heroes 154; any other hero rolls a
			// level per asteroid.
			if (GameState.isHeroReady())
			{
				level = 164;				
			}
			else if (GameState.isHeroIdle())
			{
				level = 154;
			}
			else
			{
				// Walks the (level, chance) pairs until a level below 164 is rolled
				boolean flag = false;
				// Example with pairs {170, 50, 150, 80}: a roll of 30 (below 50) takes 170, which
				// is not below 164, so the walk moves to pair 2; a roll of 60 (below 80) takes 150
				// and stops. A failed roll restarts at pair 0, pairIndex carries over between
				// asteroids, and the loop ends only once a pair with a level under 164 passes its
				// roll.
				while (!flag)
				{
					if (Globals.random.nextInt(101) < rankList[pairIndex + 1])
					{
						level = rankList[pairIndex];
						if (level < 164)
						{
							flag = true;
						}
						pairIndex += 2;
						if (pairIndex >= rankList.length)
						{
							pairIndex = 0;
						}
					}
					else
					{
						flag = false;
						pairIndex = 0;	
					}
				}
			}
			boolean near = i < drones.length / 2;
			Point3D spawn =
				(near ? new Point3D(0, 0, 20000, null) :
				new Point3D(x, y, z, null));
			int modelId = GameState.isHeroReady() ? 6804 : 6769;
			// Each axis is spread from -30000 up to 29999 around the chosen centre.
			int spawnX = spawn.x - 30000 + Globals.random.nextInt(60000);
			int spawnY = spawn.y - 30000 + Globals.random.nextInt(60000);
			int spawnZ = spawn.z - 30000 + Globals.random.nextInt(60000);
			Asteroid asteroid =
				new Asteroid(modelId, Factory.loadModel(modelId), level,
				near, spawnX, spawnY, spawnZ);	
			asteroid.setSpaceLevel(this);
			asteroid.setTarget(origin);
			// Mode 23 draws asteroids in render mode 1, all other modes in 2.
			if (mode == 23)
			{
				asteroid.node.setRenderMode(1);							
			}
			else
			{				
				asteroid.node.setRenderMode(2);
			}				
			asteroid.setEffect(new Effect(1));
			drones[i] = asteroid;
		}	
	}			
	
	/**
	 * Builds the Material for one equipped item, wraps it in a scene node chosen by type and
	 * appends that node to sprites; the caller then sets itemId, itemType and rank. type must be 0
	 * to 8, because any other value leaves sprite null before the attach below.
	 */
	private Material createSprite(int id, int slot, int type,
		int linkedId, int damage, int reload,
		int lifetime, int speed)
	{
		Material sprite = null;
		Renderable data = null;	
		
		TextStyle style = overlayStyle;
		switch (type)
		{		
			case 0:		
			case 1:		
			case 3:
				// A non-negative sprite id selects a model; a negative one makes a TrailEffect
				// instead.
				if (GameData.spriteIds[id] >= 0)
				{
					// Type 0 sits 800 units ahead, types 1 and 3 at 400.
					int scale = (type == 0) ? 800 : 400;
					sprite = new Material(slot, damage, 15, linkedId,
					lifetime, reload, speed, new Vector3(0, 0, scale),
					new Vector3());	
					Renderable shape = Factory.loadModel(GameData.spriteIds[id]);
					if (type == 3)
					{
						// Example: id 30 gives scale 300 + 140 = 440 and tile size 12 x 12; the
						// Material built above is replaced by one 200 units ahead with scale 20.
						int shapeScale = 300 + (70 * (id - 28));
						shape.setScale(shapeScale, shapeScale, shapeScale);
						shape.setTileSize(id - 28 + 10, id - 28 + 10);
						shape.setTileType((byte)1);						
						sprite = new Material(slot, damage, 15, linkedId,
						lifetime, reload, speed, new Vector3(0, 0, 200),
						new Vector3());
						sprite.setScale(20);
					}
					data = new GroupNode(sprite, shape);
				}
				else
				{
					sprite = new Material(slot, damage, 1,
					linkedId, lifetime, reload, speed, new Vector3(0, 0, 400),
					new Vector3());
					data = new TrailEffect(sprite, id, this);
				}
				break;
				
			case 2:
				sprite = new Material(slot, damage, 15, linkedId,
				lifetime, reload, speed, new Vector3(0, 0, 200), new Vector3());
				data = new GroupNode(sprite, Factory.loadModel(GameData.spriteIds[id]));
				break;
			// Homing types: type 5 passes true to HomingNode, and both use highlightStyle.
			case 4:
			case 5:
				sprite = new Material(slot, damage, 1, linkedId,
					lifetime, reload, speed, new Vector3(), new Vector3());
				Renderable sticker = Factory.loadModel(GameData.spriteIds[id]);
				sticker.setBlendMode(2);
				data = new HomingNode(sprite, sticker, type == 5);
				style = highlightStyle;
				break;

			// Example: type 7 with id 45 scales by (45 - 44 + 1) << 9 = 1024; type 6 with id 42 by
			// (42 - 41 + 1) << 9 = 1024.
			case 6:
			case 7:
				sprite = new Material(slot, damage, 1, linkedId,
					lifetime, reload, speed, new Vector3(0, -200, 400), new Vector3());
				Renderable body = null;
				if (type == 7)
				{
					body = Factory.loadModel(18);				
					int bodyScale = (id - 44 + 1) << 9;
					body.setScale(bodyScale, bodyScale, bodyScale);
				}
				else
				{
					body = Factory.loadModel(16);
					int bodyScale = (id - 41 + 1) << 9;
					body.setScale(bodyScale, bodyScale, bodyScale);
				}
				body.setBlendMode(2);				
				data = new HomingNode(sprite, body, false);
				style = highlightStyle;
				break;

			case 8:
				sprite = new Material(slot, damage, 15,
					linkedId, lifetime, reload, speed, new Vector3(0, 0, 0), new Vector3());
				data = new GroupNode(sprite, Factory.loadModel(GameData.spriteIds[id]));
				break;
			default:
				break;
		}

		sprite.attach(this);
		sprite.setStyle(style);
		// The array is copied into one a single entry larger for each added node.
		if (sprites == null)
		{
			sprites = new Renderable[] { data };
		}
		else
		{
			Renderable[] temp = new Renderable[sprites.length + 1];
			System.arraycopy(sprites, 0, temp, 0, sprites.length);
			temp[temp.length - 1] = data;
			sprites = temp;
		}
		return sprite;				
	}
	
	/**
	 * Turns each hired wingman into a friendly fighter labelled with that name and appends the
	 * fighters after any existing units. If wingmen exist but their time is up, it clears
	 * wingmen, wingmenTimeLeft and wingmenFace and spawns nothing.
	 */
	private void spawnNamedUnits()
	{	
		int level = 0;
		int i = 0;	
		
		if (GameState.getWingmen() != null &&
			GameState.wingmenTimeLeft <= 0)
		{
			GameState.setWingmen(null);
			GameState.wingmenTimeLeft = 0;
			GameState.wingmenFace = null;	
			return;
		}
		
		// Without world no wingmen are spawned, since their start targets depend on the player's
		// ship.
		if ((GameState.getWingmen() != null) &&
			(world != null))
		{
			Entity[] combinedUnits =
				new Entity[GameState.getWingmen().length];

			for (i = 0; i < combinedUnits.length; i++)
			{
				// Seeded by the name length so the same name picks the same variant
				Globals.random.setSeed
					(GameState.getWingmen()[i].length() * 5);
				// Example: a five-letter name seeds 25, so pickVariant draws the same variant for
				// that name each time.
				level = GameData.pickVariant(GameState.wingmenRace);
				Globals.random.setSeed(System.currentTimeMillis());
				
				combinedUnits[i] = spawnShip(5, 0, level, null);
				// In cinematic mode wingmen head for a point beside station 2; otherwise for a
				// point within ±700 of the player on x and y and 2000 ahead on z.
				if (cinematicMode &&
					(world.playerPart != null))
				{
					((Fighter)combinedUnits[i]).setTarget(
						stations[2].node.getX() - 3000,
						stations[2].node.getY() + 1000,
						stations[2].node.getZ() + 5000);
				}
				else
				{
					((Fighter)combinedUnits[i]).setTarget(world.
						playerPart.getX() + (-700 + Globals.random.nextInt(1400)),
						world.playerPart.getY() + (-700 + Globals.random.nextInt(1400)),
						world.playerPart.getZ() + 2000);
				}
				// The squad slot follows the wingman's index.
				combinedUnits[i].setSquad(true, i);
				combinedUnits[i].part.setFriendly(true);
				combinedUnits[i].part.setHealth(600);
				combinedUnits[i].label = GameState.getWingmen()[i];
				combinedUnits[i].kind = GameState.wingmenRace;
				// Objective kind 12 hides wingman icons, so buildHudIcons skips them.
				if (GameState.getCurrentTask().getKind() == 12)
				{
					combinedUnits[i].showIcon = false;
				}					
			}	
			if (units != null)
			{
				Entity[] temp = new Entity[units.length + combinedUnits.length];
				System.arraycopy(units, 0, temp, 0, units.length);
				System.arraycopy(combinedUnits, 0, temp, units.length, combinedUnits.length);
				units = temp;				
			}
			else
			{
				units = combinedUnits;
			}											
		}		
	}
	
	/**
	 * Fills units for mode 3 from the current task: a random hostile group for a ready hero, the
	 * finished-objective layout when the task is done, and otherwise a layout chosen by objective
	 * kind. Most branches also create primarySpawner and secondarySpawner over index ranges of
	 * units.
	 */
	private void spawnEncounter()
	{
		int j = 0;
		int i = 0;
		int diff = 0;			
		int level = 0;

		if (suppressSpawns)
		{
			return;
		}
		
		if (GameState.getHero().getIndex() == 101 ||
			GameState.getHero().getIndex() == 104 ||
			GameState.getHero().getIndex() == 103 ||
			GameState.getHero().getIndex() == 10)
		{
			return;
		}
		
		Loot objective = GameState.getCurrentTask();
		if (objective == null)
		{
			return;
		}				

		// Ready hero: 1 to 5 alerted race-9 ships anywhere within ±40000, and nothing else.
		if (GameState.isHeroReady())
		{
			int count = 1 + Globals.random.nextInt(5);
			units = new Entity[count];
			for (i = 0; i < count; i++)
			{
				units[i] = spawnShip(9, 0, GameData.pickVariant(9), null);
				units[i].setPosition(-40000 +
					Globals.random.nextInt(80000),
					-40000 + Globals.random.nextInt(80000),
					-40000 + Globals.random.nextInt(80000));
				units[i].part.setAlerted(true);
			}
			return;
		}

		// Finished-objective layout in units is [front | rear | flank | reserve | defenders].
		// update() finds these groups through frontCount, rearCount, flankCount and reserveCount,
		// so keep this order.
		if (objective.isDone())
		{
			// With mode 0, buildLevelUnits takes its default branch; mode is set back to 3 right
			// after.
			mode = 0;
			buildLevelUnits();
			mode = 3;
			// A faction-15 location with a negative tutorial stage gets no reserves, no flank and
			// no threat-based front ships.
			boolean caught = false;
			if ((GameState.getCurrentLocation().getFaction() == 15) &&
				(GameState.getTutorialStage() < 0))
			{
				caught = true;
			}
			// Hero 78 gets no rear or flank groups and no random front ship.
			boolean overrideEnemyType = (GameState.getHero().getIndex() == 78);
			
			int reserveRoll = Globals.random.nextInt(101);
			int defendersCount = 0;							
			Loot side;
			if (((side = GameState.getSecondaryTask()) != null) && 
				((side.getKind() == 0) ||
				(side.getKind() == 11)))
			{
				// Example: grade 7 gives 0.7 * 5 = 3.5, truncated to 3 defenders.
				defendersCount =
					(int)((side.getGrade() / 10.0f) * 5.0f);
			}						
			int curThreatLevel = GameState.getCurrentLocation().getDifficulty();
			if (caught == false)
			{
				int spawnPercent = 0;	
				// Reserves appear when a roll of 0 to 100 falls below this percent: at difficulty
				// 1 a roll of 42 is under 60 and enables them.
				switch (curThreatLevel)
				{
					case 0:
						spawnPercent = 80;
						break;
					case 1:
						spawnPercent = 60;
						break;
					case 2:
						spawnPercent = 35;
						break;
					default:
						spawnPercent = 10;
						break;
				}
				if (reserveRoll < spawnPercent)
				{
					diff = 1;		
				}
			}
			entryPath = new WaypointPath
			(new int[] { -50000 + Globals.random.nextInt(100000),
						0, 50000 + Globals.random.nextInt(50000) });
						
			int type = GameState.getCurrentLocation().getType();
			// 75 of the 101 possible rolls choose race 8; the rest take the opposite of the
			// location type.
			int secondaryType = (Globals.random.
				nextInt(101) < 75) ? 8 :			
				Joystick.oppositeDirection(type);
			reserveCount = (diff != 0) ? Globals.random.nextInt(4) : 0;
			rearCount = (overrideEnemyType) ? 0 : Globals.random.nextInt(2);
			flankCount = (!overrideEnemyType && (caught == false)) ?
				Globals.random.nextInt(5) : 0;
			// Example: a front roll of 1, threat level 2 and 4 flank ships give 1 + 2 + 4 / 4 = 4
			// front ships.
			frontCount = ((overrideEnemyType) ? 0 : Globals.random.nextInt(2)) +
				((caught) ? 0 : curThreatLevel) + flankCount / 4;
			// An empty total falls back to four front ships.
			if (GameState.getHero().getIndex() == 10 ||
				(frontCount + rearCount + flankCount +
				reserveCount + defendersCount) == 0)
			{
				frontCount = 4;	
			}				
			
			units = new Entity[frontCount +
				rearCount + flankCount + reserveCount +
				defendersCount];			
				
			WaypointPath frontAttackPath = new WaypointPath
			(new int[] { 0, 0, 10000 });
			for (i = 0; i < frontCount; i++)	
			{
				units[i] = spawnShip(type, 0,
					GameData.pickVariant(type), frontAttackPath.getPoint(0));				
			}						
			// All rear ships share one chassis node, and each wanders its own random route
			// independently.
			Renderable chassis = null;			
			if (rearCount > 0)
			{
				chassis =
					Factory.loadModel(6783);
				chassis.setBlendMode(2);
			}						
			for (i = frontCount; i < frontCount + rearCount; i++)
			{
				units[i] = spawnShip(type, 0,
					GameData.pickVariant(secondaryType), null);
				units[i].setWanderer();
				WaypointPath extraPath = new WaypointPath
				(new int[] { -200000 +
					Globals.random.nextInt(400000),
					-100000 + Globals.random.nextInt(200000),
					50000 + Globals.random.nextInt(100000) });
				units[i].setController(extraPath);
				units[i].setIndependent(true);
				units[i].setAltNode(chassis);
			}	
			boolean moreLoot = false;
			// In type-0 locations, 30 of 101 rolls make the first flank ship an active miner of
			// variant 14, which spawnShip gives five times the miner life.
			if ((type == 0) &&
				(Globals.random.nextInt(101) < 30))
			{
				moreLoot = true;
			}
			for (i = frontCount + rearCount; i < frontCount +
				rearCount + flankCount; i++)
			{
				if (moreLoot &&
					(i == frontCount + rearCount))
				{
					units[i] = spawnShip
					(type, 1, 14, null);
					((MiningUnit)units[i]).setPassive(false);
					units[i].setPosition(-40000 + Globals.random.nextInt(80000),
						-5000 + Globals.random.nextInt(10000),
						40000 + Globals.random.nextInt(80000));
				}
				else
				{
					units[i] = spawnShip(type, 1,
						(type == 1) ? 13 : 15, null);
					((MiningUnit)units[i]).setPassive(true);
					// Passive miners sit 20001 to 80000 from the centre on x on either side, with
					// y within ±20000 and z within ±80000.
					units[i].setPosition
						((((-80000 +
						Globals.random.nextInt(60000)) *
						((Globals.random.nextInt(2) == 0) ?
						1 : -1))),
						(-20000 + Globals.random.nextInt(40000)),
						-80000 + Globals.random.nextInt(160000));											
				}				
			}	
			// All reserves share one variant and appear around the single entry point.
			if (diff != 0)
			{
				level = GameData.pickVariant(secondaryType);
				for (i = (frontCount + rearCount + flankCount);
					i < (units.length - defendersCount); i++)
				{
					units[i] = spawnShip(secondaryType, 0,
						level, entryPath.getPoint(0));				
				}
			}
			// Defenders spread ±30000 around the player, so this needs world.
			for (i = (frontCount + rearCount + flankCount + reserveCount);
				i < units.length; i++)
			{
				units[i] = spawnShip(8, 0,
					GameData.pickVariant(8), null);
				scratchPos = world.getPosition();
				units[i].setPosition(-30000 + scratchPos.x +
					Globals.random.nextInt(60000),
					-30000 + scratchPos.y +
					Globals.random.nextInt(60000),
					-30000 + scratchPos.z +
					Globals.random.nextInt(60000));					
			}					
			return;	
		}
		else
		{
			// Unfinished objective: the layout depends on the kind, and each case sets units and
			// its spawners before returning.
			int type = GameState.getCurrentLocation().getType();
			int secondaryType = (Globals.random.
				nextInt(101) < 75) ? 8 :			
				Joystick.oppositeDirection(type);
			boolean flag = (Globals.random.nextInt(2) == 0);
			switch (objective.getKind())
			{							
				case 1:
					
					// Three patrol points with z at 50000, 75000 and 100000, all negative when
					// flag is set.
					patrolPath = new WaypointPath(new int[]
					{
						-50000 + Globals.random.nextInt(100000),
						0, (flag) ? -50000 : 50000,
						-50000 + Globals.random.nextInt(100000),
						0, (flag) ? -75000 : 75000,
						-50000 + Globals.random.nextInt(100000),
						0, (flag) ? -100000 : 100000
					});
					
					// Example: grade 10 gives 3 + 5 = 8 alerted hostiles; 2 to 7 friendly ships
					// follow at random patrol points.
					int secondaryHazards = 3 + (int)
						(5.0f * (GameState.getCurrentTask().getGrade() / 10.0f));
					
					units =
						new Entity[secondaryHazards +
						(2 + Globals.random.nextInt(6))];
						
					for (i = 0; i < secondaryHazards; i++)
					{
						units[i] = spawnShip(secondaryType,
							0,
							GameData.pickVariant(secondaryType), null);
						units[i].part.setAlerted(true);
					}                                            
				    for (i = secondaryHazards; i < units.length; i++)
					{
						units[i] = spawnShip(type,
							0,
							GameData.pickVariant(type),
							patrolPath.getPoint
							(Globals.random.nextInt(patrolPath.getPointCount())));
						units[i].part.setFriendly(true);
					}
					primarySpawner = new WaveSpawner(7, secondaryHazards, this);
					return;
				
				case 2:
					
					// stationPos starts at zero, so the first patrol point lies 20000 to 39999
					// from the centre on x and z with the same sign, and the second is the centre
					// itself.
					Vector3 stationPos = new Vector3();
					patrolPath = new WaypointPath(new int[]
					{ stationPos.x + (((flag) ? 1 : -1) *
						(20000 + Globals.random.nextInt(20000))),
						stationPos.y, stationPos.z + (((flag) ? 1 : -1) *
						(20000 + Globals.random.nextInt(20000))),
						stationPos.x, stationPos.y, stationPos.z });
					int escortCount = objective.getCount();											
					int guardCount = 2 + (int)(4.0f *
						(objective.getGrade() / 10.0f));
					units = new Entity[guardCount + escortCount];
					for (i = 0; i < guardCount; i++)
					{
						// Each guard aims at the first patrol point shifted 2000 * i on every
						// axis, then follows its own copy of the patrol route.
						units[i] = spawnShip(secondaryType,
							0,
							GameData.pickVariant(secondaryType), null);
						((Fighter)units[i]).setTarget
							(patrolPath.getPoint(0).x + (i * 2000),
							patrolPath.getPoint(0).y + (i * 2000),
							patrolPath.getPoint(0).z + (i * 2000));
						units[i].part.setAlerted(true);
						units[i].setController(patrolPath.cloneRoute());
						units[i].getController().setMode(0);
					}
					j = 0;                                       
					for (i = guardCount; i < units.length; i++)
					{
						units[i] = spawnShip(type, 0,
							GameData.pickVariant(type), null);
						units[i].part.setFriendly(true);
						// Escorted ships start beside the second half of the drones
						int droneIndex = drones.length / 2 + j++;
						// Each escort needs its own drone in the second half, so escortCount may
						// not exceed drones.length - drones.length / 2.
						stationPos.set(drones[droneIndex].transformPosition(stationPos));
						units[i].setPosition(stationPos.x,
							stationPos.y + 2000, stationPos.z);
						units[i].autoTarget = false;
						units[i].formation = null;
						units[i].setState(0);
						// Escorts keep their position instead of auto-targeting and get triple
						// health.
						units[i].part.setHealth
						(units[i].part.getHealth() * 3);
					}
					// The primary spawner covers guard indices 0 to guardCount - 1, the secondary
					// the escorts from guardCount to guardCount + escortCount - 1.
					primarySpawner = new WaveSpawner(18,
						0, guardCount, this);
						
					secondarySpawner = new WaveSpawner
					(18, guardCount, guardCount + escortCount, this);
					return;
					
				case 3:
				case 5:

					// One point whose x and z each lie 40000 to 119999 from the centre, on either
					// side.
					formation = new WaypointPath
					(new int[] { ((40000 +
						Globals.random.nextInt(80000)) *
						((Globals.random.nextInt(2) == 0) ? 1 : -1)), 0,
						((40000 + Globals.random.nextInt(80000)) *
						((Globals.random.nextInt(2) == 0) ?
						1 : -1)) });
					// getCount must be at least 1, because the last unit is made leader.
					units = new Entity[objective.getCount()];
					for (i = 0; i < units.length; i++)
					{
						units[i] =
							spawnShip(8, 0,
							GameData.pickVariant(8), formation.getPoint(0));
						units[i].startPatrol();
					}
					((Fighter)units[units.length - 1]).setLeader(true);
					((Fighter)units[units.length - 1]).label =
						Globals.texts.getString(833);						
					// Both spawners get the leader's index.
					primarySpawner = new WaveSpawner(11,
						units.length - 1, this);
					secondarySpawner = new WaveSpawner(12,
						units.length - 1, this);
					return;

				case 4:
					
					// Half the time the pack patrols origin, otherwise a random path of 2 or 3
					// points.
					if (Globals.random.nextInt(2) == 0)
					{
						formation = new WaypointPath(new int[]
						{ origin.x, origin.y,
						origin.z });
					}
					else
					{
						formation = randomPath(2 + Globals.random.nextInt(2));
					}
					// Example: grade 6 gives 2 + 3 = 5 ships.
					int packSize = 2 + (int)(5.0f * (GameState.
						getCurrentTask().getGrade() / 10.0f));
					units = new Entity[packSize];
					for (i = 0; i < units.length; i++)
					{
						units[i] = spawnShip(8, 0,
						GameData.pickVariant(8),
							formation.getPoint(Globals.random.nextInt(formation.getPointCount())));
						units[i].startPatrol();
					}
					primarySpawner = new WaveSpawner(18,
						0, packSize, this);
					return;
					
				case 6:
						
					formation = new WaypointPath(new int[]
					{ (60000 + Globals.random.nextInt(80000)) *
						((Globals.random.nextInt(2) == 0) ? 1 : -1), 0,
						((60000 + Globals.random.nextInt(80000)) *
						((Globals.random.nextInt(2) == 0) ? 1 : -1)) });
					units = new Entity[1];
					units[0] =
						spawnShip(8, 0,
						GameData.pickVariant(8), formation.getPoint(0));
					units[0].startPatrol();
					// Example: grade 5 at level 30, capped to 20, gives 100, so the reward is 400.
					diff =
						GameState.getCurrentTask().getGrade() *
						MathUtil.min(GameState.getLevelValue(), 20);
					units[0].part.setReward(diff + 300);
					primarySpawner = new
						WaveSpawner(1, 0, this);	
					return;
					
				case 7:						
						
					WaypointPath path =
					new WaypointPath(new int[] { -20000 +
					Globals.random.nextInt(40000),
					0, 20000 + Globals.random.nextInt(40000) });
					// Example: grade 10 gives 2 hunters and 15 + 35 = 50 debris, 52 units; debris
					// fill the front of units and hunters the tail.
					int hunterCount = (int)(2.0f *
						(GameState.getCurrentTask().getGrade() / 10.0f));
					units = new Entity[15 +
						(int)(35.0f * (GameState.getCurrentTask().getGrade() / 10.0f)) + hunterCount];					
					for (i = 0; i < units.length - hunterCount; i++)
					{	
						units[i] = spawnDebris(path.getPoint(0),
							9996);
						units[i].part.setAlerted(true);
					}						
					for (i = units.length - hunterCount; i < units.length; i++)
					{
						units[i] = spawnShip(8, 0,
							GameData.pickVariant(8), null);
					}
					primarySpawner = new WaveSpawner(7, units.length - hunterCount, this);
					// This is the countdown getTimer reports for this kind.
					timer = 121000;
					return;
				
				case 9:

					patrolPath = new WaypointPath(new int[]
					{ 10000, 0, 100000, 10000, 0, 150000, 10000, 0, 200000 });
															
					// Guards fill indices 0 to guardTotal - 1 and five friendly passive miners the
					// rest; the five fixed destinations below assume exactly five miners.
					int guardTotal = 2 + (int)(6.0f * (GameState.getCurrentTask().getGrade() / 10.0f));
					units = new Entity[guardTotal + 5];
					int hunterType = Joystick.oppositeDirection(objective.getRace());
					int minerType = objective.getRace();
					for (i = 0; i < units.length; i++)
					{
						if (i < guardTotal)
						{							
							units[i] = spawnShip(hunterType, 0,
							GameData.pickVariant(hunterType), patrolPath.getPoint(Globals.random.nextInt(patrolPath.getPointCount())));							
							units[i].startPatrol();
							units[i].part.setAlerted(true);
						}
						else
						{
							units[i] = spawnShip(minerType, 1,							
							((minerType == 1) ? 13 : 15), null);
							// Example: level 20 at stage 0 gives a miner reward of 101 + 40 = 141.
							units[i].part.setReward(101 + 
								(MathUtil.min(GameState.getLevelValue(), 20) << 1) +
								(GameState.getTutorialStage() << 1));
							((MiningUnit)units[i]).setPassive(true);
							units[i].part.setFriendly(true);
							units[i].autoTarget = false;
							units[i].formation = null;
						}						
					}					
					((MiningUnit)units[guardTotal]).setDestination(-2500, -300, 27000);
					((MiningUnit)units[guardTotal + 1]).setDestination(6500, 3000, 24000);
					((MiningUnit)units[guardTotal + 2]).setDestination(-4000, -2000, 19000);
					((MiningUnit)units[guardTotal + 3]).setDestination(9000, -6000, 17000);
					((MiningUnit)units[guardTotal + 4]).setDestination(3000, 7000, 15000);
					primarySpawner = new WaveSpawner(18, 0, guardTotal, this);
					secondarySpawner = new WaveSpawner(18, guardTotal, guardTotal + 5, this);					
					return;
				
				case 10:
				
					// Two points near the z axis, the second farther out; miners spread ±10000
					// around the second.
					formation = new WaypointPath
					(new int[] { -2500 + Globals.random.nextInt(5000),
						-2500 + Globals.random.nextInt(5000), 80000 + Globals.random.nextInt(30000),
						-2500 + Globals.random.nextInt(5000), -2500 + Globals.random.nextInt(5000),
						120000 + Globals.random.nextInt(30000) });					
				
					int minerCount = 2 + Globals.random.nextInt(2);
					int fighterCount = 2 +  (int)(2.0f * (GameState.getCurrentTask().getGrade() / 10.0f));
					int ambushType = Joystick.oppositeDirection(objective.getRace());
					units = new Entity[minerCount + fighterCount];
					for (i = 0; i < minerCount; i++)
					{
						units[i] = spawnShip(ambushType, 1,
							(ambushType == 1) ? 13 : 15,
							formation.getPoint(1));
						units[i].startPatrol();
						units[i].part.setAlerted(true);	
						((MiningUnit)units[i]).setPassive(false);
						((MiningUnit)units[i]).setDestination(formation.getPoint(1).x - 10000 +
							Globals.random.nextInt(20000),
							formation.getPoint(1).y - 10000 + Globals.random.nextInt(20000),
							formation.getPoint(1).z - 10000 + Globals.random.nextInt(20000));
					}					
					for (i = minerCount; i < units.length; i++)
					{
						units[i] = spawnShip(ambushType, 0,
							GameData.pickVariant(ambushType),
							formation.getPoint(Globals.random.nextInt(formation.getPointCount())));
						units[i].startPatrol();	
						units[i].part.setAlerted(true);				
					}
					primarySpawner = new WaveSpawner(7, minerCount, this);	
					// break acts like return here, as nothing follows the switch.
					break;					
				
				case 11:
				
					return;
				
				case 12:
				
					formation = randomPath(3 + Globals.random.nextInt(2));
					// wingCount is forced odd: grade 3 gives 3 + 1 = 4, raised to 5, while grade 5
					// gives 5 and stays. Story missions use 7 and a fixed four-point route.
					int wingCount = 3 + (int)(4.0f * (objective.getGrade() / 10.0f));
					if (((wingCount % 2) == 0))
					{
						wingCount++;
					}
					if (objective.isStoryMission())
					{
						wingCount = 7;
						formation = new WaypointPath(new int[]
						{ 80000, -20000, 80000, 70000, 0, -80000, -100000, 10000, -80000,
						-80000, 20000, 90000 });
					}
					// units[0] is the friendly agent with very high health flying the route; the
					// hostiles are indices 1 to wingCount, the range both spawners get.
					units = new Entity[wingCount + 1];
					units[0] = spawnShip(objective.getAgent().getRace(),
						0, GameData.pickVariant(objective.getAgent().getRace()), null);
					((Fighter)units[0]).setTarget
					(world.playerPart.getX() + (-700 + Globals.random.nextInt(1400)),
					world.playerPart.getY() + (-700 + Globals.random.nextInt(1400)),
					world.playerPart.getZ() + 1000);
					((Fighter)units[0]).setAggression(3);
					((Fighter)units[0]).setFireMode(3);
					units[0].part.setHealth(9999999);
					units[0].setController(formation.cloneRoute());
					units[0].part.setFriendly(true);
					units[0].label = objective.getAgent().getName();
					units[0].formation = null;
					for (i = 1; i < units.length; i++)
					{
						units[i] = spawnShip(8,
							0, GameData.pickVariant(8),
							formation.getPoint(Globals.random.nextInt(formation.getPointCount())));
						units[i].startPatrol();
					}					
					primarySpawner = new WaveSpawner(
						20,
							1, wingCount + 1, this);
					secondarySpawner = new WaveSpawner(21,
						1, wingCount + 1, this);
					return;

				default:

					break;					
			}
		}	
	}
	
	/**
	 * Builds units for the current tutorial stage of a story mission, then sets dialogue for that
	 * stage. It is only reached in mode 3 before the tutorial is done, which is when loadLevel
	 * builds stations[3] for stages 24, 28 and 40. A stage with no case leaves units as they were.
	 */
	private void spawnScripted()
	{
		int i = 0;
		Vector3 dronePos = new Vector3();
		switch (GameState.getTutorialStage())
		{			
			case 0:				
				
				// Stage 0 switches the hero to cell 78 before spawning.
				GameState.setHero(SpatialUtil.getCell(78));
				units = new Entity[3];
				for (i = 0; i < units.length; i++)
				{
					units[i] = spawnShip(8,
						0, GameData.pickVariant(2),
						null);
					units[i].startPatrol();
					units[i].part.setAlerted(true);
					// Ship i starts 2000 beyond drone drones.length - 1 - i, so at least three
					// drones are needed.
					dronePos = drones[drones.length - 1 - i].transformPosition(dronePos);
					units[i].setPosition(dronePos.x, dronePos.y, dronePos.z + 2000);
					units[i].autoTarget = false;	
					units[i].formation = null;
					units[i].part.setHealth(150);	
					if (i < 2)
					{
						((Fighter)units[i]).setCanFire(false);
					}						
				}
				// The third ship is moved far behind and flies the route to the centre.
				units[2].setPosition(0, 0, -40000);
				patrolPath = new WaypointPath(
					new int[] { 0, 0, -30000, 0, 0, 0 });
				units[2].setController(patrolPath);				
				// The player's own part gets very high health for this stage.
				world.ownPart.setHealth(9999999);						
				break;
			// Stage 1: one ship 8000 behind, flying to the centre.
			case 1:
				units = new Entity[1];
				units[0] = spawnShip(3,
					0, 1, null);
				units[0].setPosition(300, 50, -8000);
				patrolPath = new WaypointPath(
					new int[] { 0, 0, -5000, 0, 0, 0 });
				units[0].setController(patrolPath);
				units[0].setState(0);
				break;
			// Stage 4: one untargetable alerted ship far behind.
			case 4:	
								
				units = new Entity[1];
				units[0] = spawnShip(8,
					0, 1, null);
				units[0].setTargetable(false);
				units[0].part.setAlerted(true);
				units[0].setPosition(0, 0, -200000);
				units[0].startPatrol();								
				break;						
			// Stage 7: three hostiles around one point and a friendly wingman with very high
			// health beside the player on a copy of the same route; the spawner watches the three
			// hostiles.
			case 7:
				
				formation = new WaypointPath
				(new int[] { 20000, 7000, 120000 });
				units = new Entity[4];

				for (i = 0; i < 3; i++)
				{
					units[i] = spawnShip(8, 0,
						2, formation.getPoint(0));					
						units[i].startPatrol();
				}
				units[3] = spawnShip(3,
						0,
						1, null);
				units[3].part.setFriendly(true);	
				units[3].setPosition
					(world.playerPart.getX() + 700,
					world.playerPart.getY() + 50,
					world.playerPart.getZ() + 1000);
				units[3].setController(formation.cloneRoute());
				units[3].part.setHealth(9999999);
				units[3].label = Globals.texts.
				getString(821);
				((Fighter)units[3]).setFormationSlot(0);									

				primarySpawner = new WaveSpawner
				(18,
					0, 3, this);
				break;				
			// Stage 14: three race-8 fighters, two race-0 fighters and two race-0 variant-14
			// miners, all around one point.
			case 14:
			
				patrolPath = new WaypointPath
				(new int[] { 0, 0, 50000 });									
				units = new Entity[7];							
				for (i = 0; i < 3; i++)
				{
					units[i] = spawnShip(8,
						0, 0, patrolPath.getPoint(0));
				}
				for (i = 3; i < 5; i++)
				{
					units[i] = spawnShip(0, 0,
					1,  patrolPath.getPoint(0));					
				}
				for (i = 5; i < 7; i++)
				{
					units[i] = spawnShip(0, 1,
					14, patrolPath.getPoint(0));					
				}
				primarySpawner = new WaveSpawner(22, 0, this);
				break;
		// Stage 16: four race-9 ships ahead and three friendly ships with 600 health near the
		// player; the spawner watches the first four.
		case 16:
			
				patrolPath = new WaypointPath
				(new int[] { 0, 0, 130000 });									
				units = new Entity[7];	
							
				for (i = 0; i < 4; i++)
				{
					units[i] = spawnShip(9,
						0, 8, patrolPath.getPoint(0));
				}
				for (i = 4; i < 7; i++)
				{
					units[i] = spawnShip(0, 0,
					1,  null);
					units[i].part.setFriendly(true);
					units[i].part.setHealth(600);
					((Fighter)units[i]).setTarget
					(world.playerPart.getX() + (-2000 + Globals.random.nextInt(4000)),
					world.playerPart.getY() + (-1700 + Globals.random.nextInt(3400)),
					world.playerPart.getZ() + 2000 + (-2000 + Globals.random.nextInt(4000)));
				}
				primarySpawner = new WaveSpawner(18, 0, 4, this);
				break;
		// Stage 21: three race-0 ships, each on its own copy of a looping one-point route and
		// turned by 2048.
		case 21:
			
				patrolPath = new WaypointPath
				(new int[] { 40000, -40000, 120000 });
				formation = patrolPath.cloneRoute();
				patrolPath.setLooping(true);
				units = new Entity[3];				
				units[1] = spawnShip(0, 0,
					0,  patrolPath.getPoint(0));					
				units[2] = spawnShip(0, 0,
					0,  patrolPath.getPoint(0));	
				units[0] = spawnShip(0,
					0, 1, patrolPath.getPoint(0));
				units[0].label =
					Globals.texts.getString(833);
				for (i = 0; i < units.length; i++)
				{						
					units[i].startPatrol();
					units[i].setController(patrolPath.cloneRoute());
					units[i].orientation.setRotation(0, 2048, 0);
				}
				// Grell's two guards fight; Grell, who must live, stays out of it and retreats
				// once they are down (radio line 2).
				units[1].part.setAlerted(true);
				units[2].part.setAlerted(true);
				units[0].setIndependent(true);
				primarySpawner = new WaveSpawner(22, 0, this);
				secondarySpawner = new WaveSpawner(7, 1, this);
				break;
		// Stage 24: three race-9 ships on a two-point route, with the dreadnought deactivated.
		case 24:
			
				patrolPath = new WaypointPath
				(new int[] { 100000, 0, 0, 100000, 0, -30000 });
				units = new Entity[3];				
				for (i = 0; i < 3; i++)
				{						
					units[i] = spawnShip(9,
						0,
						8, patrolPath.getPoint(0));
					units[i].setController(patrolPath.cloneRoute());
				}
				stations[3].setActive(false);
				primarySpawner = new WaveSpawner(22, 0, this);			
				break;				
		// Stages 25 and 29: three race-9 ships at ±20000 to ±99999 on each axis.
		case 25:
		case 29:
			
				units = new Entity[3];				
				for (i = 0; i < 3; i++)
				{						
					units[i] = spawnShip(9,
						0, 8, null);
					int x = (((Globals.random.nextInt(2) == 0) ? 1 : -1) *
						(20000 + Globals.random.nextInt(80000)));
					int y = (((Globals.random.nextInt(2) == 0) ? 1 : -1) *
						(20000 + Globals.random.nextInt(80000)));
					int z = (((Globals.random.nextInt(2) == 0) ? 1 : -1) *
						(20000 + Globals.random.nextInt(80000)));
					units[i].setPosition(x, y, z);									
				}
				// Stage 29 is won by holding out until the call at 120 s (its radio line 3).
				if (GameState.getTutorialStage() == 29)
				{
					primarySpawner = new WaveSpawner(3, 120000, this);
				}
				break;
		// Stage 26: two race-9 ships taking the player's orientation and heading just ahead of the
		// player.
		case 26:
			
				units = new Entity[2];										
				for (i = 0; i < 2; i++)
				{
					units[i] = spawnShip(9,
						0, 8, null);
					((Fighter)units[i]).orientation.set(world.playerPart.getLocalTransform());
					((Fighter)units[i]).setTarget
						(world.playerPart.getX() + (-700 + Globals.random.nextInt(1400)),
						world.playerPart.getY() + (-700 + Globals.random.nextInt(1400)),
						world.playerPart.getZ() + 2000);
				}				
				primarySpawner = new WaveSpawner(7, 2, this);
				break;
		// Stage 28: five race-9 ships gathered at the dreadnought's position.
		case 28:
			
				scratchPos = stations[3].transformPosition(scratchPos);
				patrolPath = new WaypointPath(new int[]
					{ scratchPos.x, scratchPos.y, scratchPos.z });
				units = new Entity[5];										
				for (i = 0; i < 5; i++)
				{
					units[i] = spawnShip(9,
					0, 8, patrolPath.getPoint(0));
				}
				break;
		// Stage 36 sets an agent on the task and then builds through spawnEncounter.
		case 36:													
				
				GameState.getCurrentTask().
					setAgent(
					new ItemData(-1,
					Globals.texts.
					getString(826), 29,
					5, 1,
					true, -1, -1, -1));
				spawnEncounter();					
				break;
		// Stage 38: two friendly active miners and five alerted fighters; the primary spawner
		// covers indices 2 to 6.
		case 38:
		
				patrolPath = new WaypointPath
				(new int[] { 0, 10000, 50000 });	
				units = new Entity[7];			
				for (i = 0; i < 2; i++)
				{
					units[i] = spawnShip(2,
						1, 15, patrolPath.getPoint(0));
					units[i].part.setFriendly(true);
					((MiningUnit)units[i]).setPassive(false);
					((MiningUnit)units[i]).setDestination(patrolPath.getPoint(0).x - 10000 +
						Globals.random.nextInt(20000),
						patrolPath.getPoint(0).y - 10000 + Globals.random.nextInt(20000),
						patrolPath.getPoint(0).z - 10000 + Globals.random.nextInt(20000));
				}						
				for (i = 2; i < units.length; i++)
				{
					units[i] = spawnShip(3,
						0, GameData.pickVariant(3), patrolPath.getPoint(0));
					units[i].startPatrol();
					units[i].part.setAlerted(true);		
				}
				primarySpawner = new WaveSpawner(18, 2, 7, this);
				secondarySpawner = new WaveSpawner(7, 2, this);
				break;
		// Stage 40: a friendly passive miner to escort, four friendly ships on the escort route
		// and four hostiles at the far point, where the dreadnought is moved.
		case 40:
				patrolPath = new WaypointPath
					(new int[] { -20000, -3000, 200000 });
				escortPath = new WaypointPath
					(new int[] { -20000, -3000, 65000, -20000, -3000, 200000 });					
				units = new Entity[9];
				units[0] = spawnShip(0, 1,
					13, null);
				units[0].part.setFriendly(true);
				units[0].label =
					Globals.texts.getString(826);
				// Example: level 10 gives 1200 + 50 = 1250.
				units[0].part.setReward(1200 + (5 * (GameState.getLevelValue())));
				((MiningUnit)units[0]).setPassive(true);
				((MiningUnit)units[0]).setDestination(escortPath.getPoint(0).x, escortPath.getPoint(0).y, escortPath.getPoint(0).z);											
				for (i = 1; i < 5; i++)
				{														
					units[i] = spawnShip(0, 0,
						GameData.pickVariant(0), null);
					units[i].setController(escortPath.cloneRoute());
					units[i].part.setFriendly(true);
					if (i == 2)
					{
						units[2].label =
							Globals.texts.getString(827);
					}	
				}
				for (i = 5; i < 9; i++)
				{
					units[i] = spawnShip(9, 0,
						8, patrolPath.getPoint(0));
					units[i].part.setAlerted(true);
				}
				stations[3].setPosition(-20000, -3000, 200000);									
				if (cinematicMode)
				{
					world.setPosition(-65000, 0, 80000);
					world.playerPart.setRotation(0, 1024, 0);
				}
				secondarySpawner = new WaveSpawner(7, 1, this);		
				break;			
		// Stage 41: the escort miner again, now heading for z -200000, and four alerted hostiles
		// around it; the player starts far behind.
		case 41:
				units = new Entity[5];
				units[0] = spawnShip(1, 1,
					13, null);
				units[0].part.setFriendly(true);
				units[0].label =
					Globals.texts.getString(826);
				// Health comes from the static escortHealth, kept from stage 40.
				units[0].part.setHealth(escortHealth);
				((MiningUnit)units[0]).setPassive(true);
				((MiningUnit)units[0]).setDestination(0, 0, -200000);
					
				for (i = 1; i < 5; i++)
				{
					units[i] = spawnShip(9, 0,
						8, null);
					units[i].part.setAlerted(true);
					int x = (((Globals.random.nextInt(2) == 0) ? 1 : -1) *
						(20000 + Globals.random.nextInt(80000)));
					int y = (((Globals.random.nextInt(2) == 0) ? 1 : -1) *
						(20000 + Globals.random.nextInt(80000)));
					int z = (((Globals.random.nextInt(2) == 0) ? 1 : -1) *
						(20000 + Globals.random.nextInt(80000)));
					units[i].setPosition(x, y, z);
				}					
				world.setPosition(3000, 2000, -220000);
				world.playerPart.setRotation(0, 0, 0);				
				primarySpawner = new WaveSpawner(25,
					0, this);
				secondarySpawner = new WaveSpawner(7,
					1, this);	
				break;		
		default:
				break;
		}		
		// Dialogue follows the stage that was built.
		dialogue = buildDialogue(GameState.getTutorialStage());		
	}
	
	/**
	 * Builds scenery units for modes 4 and 23; any other mode returns without change.
	 */
	private void buildLevelUnits()
	{
		switch (mode)
		{
			case 4:
			{
				// Location type 1 maps to 2, type 0 to 0 and anything else to 1; type 0 adds 47
				// extras, the others 6.
				int alloc = (GameState.getCurrentLocation().getType() == 1) ? 2 :
					(GameState.getCurrentLocation().getType() == 0) ? 0 : 1;
				int extra = (alloc == 0) ? 47 : 6;
				ItemData[] data = GameState.getHero().getPeople();						
				int length = data.length;
				units = new Entity[length + extra];
				// spawnPoints holds 5 (x, y, z) triples. The hero may have at most 5 people,
				// because once every slot is taken the do-while cannot find a free one.
				boolean[] slots = new boolean[spawnPoints.length / 3];
				for (int i = 0; i < slots.length; i++)
				{
					slots[i] = false;	
				}
				for (int i = 0; i < length; i++)
				{
					// Race-0 people who are not special use one fixed sprite instead of the race
					// table.
					short sprite = GameData.hullSprites[data[i].getRace()];
					if ((data[i].getRace() == 0) && !data[i].isSpecial())
					{
						sprite = 14224;
					}
					int slot;
					do
					{
						slot = Globals.random.nextInt(slots.length);
					}
					while (slots[slot]);
					slots[slot] = true;
					units[i] = new PositionedEntity(-1, Factory.loadModel(sprite), spawnPoints[slot * 3],
						spawnPoints[(slot * 3) + 1], spawnPoints[(slot * 3) + 2]);
					units[i].node.setRenderMode(2);
					units[i].node.freeze();
				}	
				if (extra > 0)
				{
					// Seeded with the hero index plus 1000 so the extras repeat per hero.
					Globals.random.setSeed
					(GameState.getHero().getIndex() + 1000);
					// Extras are spread evenly by yaw: 47 extras step 87 units each, 6 extras 682.
					int dist = 4096 / extra;

					for (int i = length; i < units.length; i++)
					{
						short sprite =
							GameData.typeSprites[alloc][Globals.random.nextInt(GameData.typeSprites[alloc].length)];
						units[i] = new PositionedEntity(-1, Factory.loadModel(sprite), 0, 0, 0);
						units[i].node.setRenderMode(2);
						units[i].node.setRotation(0, i * dist, 0);
					}
					break;
				}
				return;
			}
			case 23:								
			{
				// Same location-type mapping as mode 4.
				int type = (GameState.getCurrentLocation().getType() == 1) ? 2 :
					(GameState.getCurrentLocation().getType() == 0) ? 0 : 1;	
				units = new Entity[7];
				units[0] = spawnShip
					(GameState.getPlayer().getRace(), 0,
					GameState.getPlayer().getShipIndex(), null);						
				
				// z is 10341 minus the ship's length, so a ship of length 341 starts at 10000 and
				// longer ships start further back.
				units[0].setPosition(0, 1200,
					10240 -
					Creature.shipLengths[GameState.getPlayer().getShipIndex()] + 101);													
				units[0].orientation.setRotation(0, 2048, 0);
				// The ship holds position, cannot fire and is friendly, with a route toward z
				// -100000.
				units[0].setController
					(new WaypointPath
					(new int[] { 0, 500, -100000 }));					
				((Fighter)units[0]).holdPosition();
				((Fighter)units[0]).setCanFire(false);					
				units[0].startPatrol();	
				units[0].part.setFriendly(true);					
				// The hero-index seed keeps the scenery pieces the same per hero.
				Globals.random.setSeed(GameState.getHero().getIndex());
				int j = 0;	
				for (int i = 1; i < 6; i++)
				{
					// Pieces 2 to 4 pick among all but the last three sprites, so the table needs
					// more than three; piece 1 takes the last and piece 5 the second-to-last. They
					// sit at z = 0, 4096, 8192, 12288 and 16384.
					short sprite = GameData.escortSprites[type][Globals.random.nextInt
						(GameData.escortSprites[type].length - 3)];
					if (i == 5)
					{
						sprite = GameData.escortSprites[type][GameData.escortSprites[type].length - 2];
					}
					else if (i == 1)
					{
						sprite = GameData.escortSprites[type][GameData.escortSprites[type].length - 1];
					}	
					units[i] =
						new PositionedEntity(-1,
						Factory.loadModel(sprite), 0, 0,															
						j << 12);	
					units[i].node.setRenderMode(1);
					units[i].node.setRotation(0, 2048, 0);
					j++;
				}
				// The final unit uses the third-to-last sprite at z 8192.
				short sprite = GameData.escortSprites[type][GameData.escortSprites[type].length - 3];	
				units[units.length - 1] =
					new PositionedEntity(-1,
						Factory.loadModel(sprite), 0, 0, 8192);	
				units[units.length - 1].node.setRenderMode(2);
				units[units.length - 1].node.setRotation(0, 2048, 0);				
				break;
			}
			default:
				return;
		}
		// Back to a clock seed; mode 4 reaches this through its break.
		Globals.random.setSeed(System.currentTimeMillis());	
	}

	/**
	 * Gives each unit with showIcon an icon Material and node, plus a second for units with
	 * spawns, attached as materials 0 and 1. The first pass counts the icons and the second fills
	 * them.
	 */
	private void buildHudIcons()
	{
		hudIcons = null;
		// Example: level 20 and stage 10 give (int)(20 / 1.8) = 11 plus 2, so typeBonus is 13 and
		// max 15.
		int typeBonus = (int)
			(MathUtil.min(GameState.getLevelValue(), 20) / 1.8f) +
			(int)(GameState.getTutorialStage() / 5.0f);		
		int base = 0;
		if (units != null)
		{
			for (int q = 0; q < units.length; q++)
			{
				if ((units[q] != null) &&
					units[q].showIcon)
				{
					base++;
					if (units[q].hasSpawns())
					{
						base++;	
					}
				}
			}
			hudIcons = new Renderable[base];
			base = 0;
			for (int q = 0; q < units.length; q++)
			{
				if ((units[q] != null) &&
					units[q].showIcon)
				{
					int max = typeBonus + 2;									
					// Friendly units in kind 12 use the player's rank level + 2 instead, and stage
					// 4 uses 1.
					if ((GameState.getCurrentTask().getKind() == 12) &&
						units[q].part.isFriendly())
					{
						max =
							GameState.getPlayer().getRankLevel() + 2;
					}
					else if (GameState.getTutorialStage() == 4)
					{
						max = 1;
					}
					// Example: stage 10 gives 600 - 20 = 580 in the reload position of the
					// Material arguments.
					Material sprite = new Material
					(0, max, 4, -1,
						3000, 600 -
						(GameState.getTutorialStage() << 1), 16.0f, null, null);
					sprite.setNpcWeapon(true);
					sprite.attach(this);
					sprite.setStyle(overlayStyle);
	
					// Unit kind picks the icon model: 9 gives 7, 2 gives 6, 3 gives 0, 0 gives 5,
					// 1 gives 3 and any other 4.
					int spriteType = (units[q].kind == 9) ? 7 :
						(units[q].kind == 2) ? 6 :
						(units[q].kind == 3) ? 0 :
						(units[q].kind == 0) ? 5 :
						(units[q].kind == 1) ? 3 :
						4;
	
					hudIcons[base] = new GroupNode(
						sprite, Factory.loadModel(GameData.spriteIds[spriteType]));
					hudIcons[base++].setBlendMode(2);	
					units[q].setMaterial(sprite, 0);	
				}

				if (units[q].hasSpawns() &&
					units[q].showIcon)
				{
					Material sprite = new Material
					(18, 0, 4, -1,
						3000, 400, 16.0f, null, null);
					sprite.setNpcWeapon(true);
					sprite.attach(this);
					sprite.setStyle(overlayStyle);
					sprite.itemId = 18;
					sprite.itemType = 1;												
					hudIcons[base] = new GroupNode(
						sprite, Factory.loadModel
						(GameData.spriteIds[18]));					
					hudIcons[base++].setBlendMode(2);
					units[q].setMaterial(sprite, 1);	
				}							
			}
		}
	}
	
    // Hands every unit the list of parts it may target
    private void linkTargets()
    { 
		// Nothing is linked while the display shows screens[1].
		if (Globals.screenManager.getCurrentScreen() == Globals.screens[1])
		{
			return;
		}

		if ((units != null) &&
			(world != null))
		{
			// The player's enemy list includes every unit, friendly ones too.
			Part[] parts = new Part[units.length]; 		
			for (int i = 0; i < parts.length; i++)
			{			
				parts[i] = units[i].part;
			}
			world.ownPart.setEnemies(parts);		
		}			
		if ((drones != null) &&
			(world != null))
		{
			Part[] parts = new Part[drones.length]; 			
			for (int i = 0; i < parts.length; i++)
			{			
				parts[i] = drones[i].part;
			}
			world.ownPart.setTargets(parts);		
		}
		if (units != null)
		{
			for (int i = 0; i < units.length; i++)
			{
				// A unit skips others of its own kind unless it has spawns, in which case it lists
				// every other unit.
				int type = units[i].kind;
				boolean flag = units[i].hasSpawns();
				int m = 0;
				for (int j = 0; j < units.length; j++)
				{					
					if ((units[j] == units[i]) ||
						((units[j].kind == type) && !flag))
					{
						continue;
					}				
					m++;
				}
				// One extra slot holds the player part when world exists.
				Part[] parts = new Part[(world == null ? 0 : 1) + m];
				Loot objective = GameState.getCurrentTask();
				// For kinds 2 and 9, odd indices in kind 12 and story stages 40 and 41, friendly
				// units get only the player; the others list the other units first and the player
				// last.
				if (
					((objective.
					getKind() == 12) &&
					((i % 2) == 1)) ||
					(objective.getKind() == 2) ||
					(objective.getKind() == 9) ||
					(objective.isStoryMission() &&
					(GameState.getTutorialStage() == 40)) ||
					(objective.isStoryMission() &&
					(GameState.getTutorialStage() == 41)))
				{
					if (units[i].part.isFriendly())
					{
						parts = new Part[1];
					}
					else
					{
						int cursor = 0;
						for (int j = 0; j < units.length; j++)
						{					
							if ((units[j] == units[i]) ||
								((units[j].kind == type) && !flag))
							{
								continue;
							}
							parts[cursor++] = units[j].part;	
						}
					}
					parts[parts.length - 1] = world.ownPart;	
				}
				else
				{
					// Otherwise the player comes first, followed by the other units.
					int k = 0;
					if (world != null)
					{
						parts[0] = world.ownPart;
						k = 1;	
					}
					for (int j = 0; j < units.length; j++)
					{			
						if ((units[j] == units[i]) ||
							((units[j].kind == type) && !flag))
						{
							continue;
						}
						parts[k++] = units[j].part;	
					}
				}
				units[i].part.setTargets(parts);	
			}				
		}				
    }
	
	/**
	 * Places one debris drone within ±10000 of anchor, or of zero without one; its part has 1
	 * health.
	 */
	private Entity spawnDebris(Point3D anchor, int modelId) 
	{			
		final int anchorX = anchor != null ? anchor.x : 0;
		final int anchorY = anchor != null ? anchor.y : 0;
		final int anchorZ = anchor != null ? anchor.z : 0;			
		final int x = anchorX + Globals.random.nextInt(20000) - 10000;
		final int y = anchorY + Globals.random.nextInt(20000) - 10000;
		final int z = anchorZ + Globals.random.nextInt(20000) - 10000;		
		final Renderable graphic =
			Factory.loadModel(9996);
		graphic.setBlendMode(2);		
		Part unit = new Part(1000.0f, 1, 0, 0, 0);				
		Entity debris =					
			new Drone(9996, unit, graphic, x, y, z);		
		debris.setEffect(new Effect(1));					
		debris.node.setPosition(x, y, z);
		debris.setSpaceLevel(this);				
		return debris;
    }	  
	
	/**
	 * Builds a fighter (groupType 0) or a miner (groupType 1) within ±20000 of anchor, or of zero
	 * when anchor is null. Any other groupType leaves ship null. At level 20 and stage 0, life is
	 * 320 and speed 140. Miners get 4x life, 3x speed and 45000 reach, and variant 14 a further 5x
	 * life.
	 */
	private Entity spawnShip(int race, int groupType, int variant,
		Point3D anchor) 
	{			 
		final int anchorX = anchor != null ? anchor.x : 0;
		final int anchorY = anchor != null ? anchor.y : 0;
		final int anchorZ = anchor != null ? anchor.z : 0;			
		final int x = anchorX + Globals.random.nextInt(40000) - 20000;
		final int y = anchorY + Globals.random.nextInt(40000) - 20000;
		final int z = anchorZ + Globals.random.nextInt(40000) - 20000;		
		Entity ship = null;
		Effect engine = null;

		// Example: level 10 at stage 3 gives life 20 + 150 + 12 = 182 and speed 90; a miner gets
		// 728 and 270.
		int life = 20 + MathUtil.min(GameState.getLevelValue(), 20) * 15 +
			(GameState.getTutorialStage() << 2);
		int speed = 40 + MathUtil.min(GameState.getLevelValue(), 20) * 5; 
		int reach = 15000;
		if (groupType == 1)
		{
			life <<= 2;	
			speed *= 3;
			reach = 15000 * 3;
			if (variant == 14)
			{
				life *= 5;
			}
		}
		Part unit = new Part(2000.0f, life, 1, 1, 0);
		unit.setSpeed(speed, reach);		
		switch (groupType)
		{
			case 0:
				
				ship = new Fighter(variant, race, unit, null, x, y, z);
				engine = new Effect(1);
				ship.attachModel(GameData.modelFor(variant, race), variant);
				break;
				
			case 1:
			
				ship = new MiningUnit
					(variant, race, unit, null, x, y, z);					
				// Miners get one box-shaped hit region at the spawn point.
				Boundary[] chambers = new Boundary[1];
				chambers[0] = new HitBox(x, y, z, 0, 300, 0, 4000, 4000, 15000);					
				((MiningUnit)ship).setBoundaries(chambers);
				engine = new Effect(1);	
				// Only the miner's engine effect is activated at spawn.
				engine.activate();	
				ship.attachModel(GameData.modelFor(variant, race), variant);				
				break;		
			default:
				break;	
		}
		ship.setSpaceLevel(this);
		ship.setEffect(engine);				
		return ship;
    }
	
	/**
	 * Each checkpoint gets x at ±50000 to ±79999, y from -10000 to 9999 and a z that grows by
	 * 50000 to 79999 per step, so the route heads away along z. Example z values for three
	 * checkpoints: 60000, 125000, 185000.
	 */
	private static WaypointPath randomPath(int checkpoints) 
	{	
		int multiplier = 1;
		int[] points = new int[checkpoints * 3];
		for (int i = 0; i < points.length;
			i += 3, multiplier = 1)
		{
			multiplier = (Globals.random.
				nextInt(2) == 0) ? 1 : -1;				
			points[i] = 50000 + Globals.random.nextInt(30000);
			points[i] *= multiplier;
			points[i + 1] = -10000 + Globals.random.nextInt(20000);	
			if (i != 0)
			{
				points[i + 2] =
					points[(i - 3) + 2] +
					50000 + Globals.random.nextInt(30000);
			}
			else
			{
				points[i + 2] = 50000 + Globals.random.nextInt(30000);	
			}
		}	
		return new WaypointPath(points);
    }

    /**
     * Assigns the stage's lines to the dialogue field and returns them; a stage with no case
     * returns whatever dialogue already held.
     */
    private DialogueLine[] buildDialogue(int stage)
	{									
		switch (stage)
		{		
			case 0:								
													
			dialogue = new DialogueLine[22];		
			dialogue[0] = new DialogueLine
				(Globals.texts.getString(844), 17, 5, 1000);
			dialogue[1] = new DialogueLine
			(Globals.texts.getString(845),
				0, 6, 0);
				dialogue[2] = new DialogueLine
				(Globals.texts.getString(846),
				0, 6, 1);
				dialogue[3] = new DialogueLine
				(Globals.texts.getString(847),
				10, 6, 2);
				dialogue[4] = new DialogueLine
				(Globals.texts.getString(848),
				9, 6, 3);
				dialogue[5] = new DialogueLine
				(Globals.texts.getString(849),
				9, 6, 4);
				dialogue[6] = new DialogueLine
				(Globals.texts.getString(850),
				11, 6, 5);
				dialogue[7] = new DialogueLine
				(Globals.texts.getString(851),
				9, 6, 6);
				dialogue[8] = new DialogueLine
				(Globals.texts.getString(852),
				0, 6, 7);	
				dialogue[9] = new DialogueLine
				(Globals.texts.getString(854),
				0, 9, new int[] 	{ 0, 1, 2 });	
				dialogue[10] = new DialogueLine
				(Globals.texts.getString(855),
				0, 6, 9);	
				dialogue[11] = new DialogueLine
				(Globals.texts.getString(856),
				0, 6, 10);	
				dialogue[12] = new DialogueLine
				(Globals.texts.getString(857),
				15, 6, 11);	
				dialogue[13] = new DialogueLine
				(Globals.texts.getString(858),
				0, 6, 12);	
				dialogue[14] = new DialogueLine
				(Globals.texts.getString(859),
				0, 6, 13);	
				dialogue[15] = new DialogueLine
				(Globals.texts.getString(860),
				15, 6, 14);
				dialogue[16] = new DialogueLine
				(Globals.texts.getString(861),
				0, 6, 15);	
				dialogue[17] = new DialogueLine
				(Globals.texts.getString(862),
				15, 6, 16);	
				dialogue[18] = new DialogueLine
				(Globals.texts.getString(863),
				0, 6, 17);	
				dialogue[19] = new DialogueLine
				(Globals.texts.getString(864),
				0, 6, 18);	
				dialogue[20] = new DialogueLine
				(Globals.texts.getString(865),
				15, 6, 19);	
				dialogue[21] = new DialogueLine
				(Globals.texts.getString(866),
				0, 6, 20);	
				break;
				
			case 1:
				
				dialogue = new DialogueLine[3];
				dialogue[0] = new DialogueLine
				(Globals.texts.getString(867), 2, 5, 10000);
				dialogue[1] = new DialogueLine
				(Globals.texts.getString(868),
				2, 6, 0);
				dialogue[2] = new DialogueLine
				(Globals.texts.getString(869),
				2, 6, 1);
				break;
				
			case 7:
			
				dialogue = new DialogueLine[2];
				dialogue[0] = new DialogueLine
				(Globals.texts.getString(909), 2, 16, 0);
				dialogue[1] = new DialogueLine
				(Globals.texts.getString(910),
				0, 6, 0);
				break;
				
			case 14:
			
				dialogue = new DialogueLine[4];
				dialogue[0] = new DialogueLine
				(Globals.texts.getString(968), 18, 5, 6000);
				dialogue[1] = new DialogueLine
				(Globals.texts.getString(969), 0, 20, 2);
				dialogue[2] = new DialogueLine
				(Globals.texts.getString(970),
				0, 6, 1);
				dialogue[3] = new DialogueLine
				(Globals.texts.getString(971),
				18, 6, 2);
				break;	
				
			case 16:
				
				dialogue = new DialogueLine[2];
				dialogue[0] = new DialogueLine
				(Globals.texts.getString(983), 19, 5, 6000);
				dialogue[1] = new DialogueLine
				(Globals.texts.getString(984),
				0, 6, 0);
				break;	

			case 21:
				
				dialogue = new DialogueLine[3];
				dialogue[0] = new DialogueLine
				(Globals.texts.getString(1018), 14, 8, 0);
				dialogue[1] = new DialogueLine
				(Globals.texts.getString(1019), 0, 6, 0);
				dialogue[2] = new DialogueLine
				(Globals.texts.getString(1020), 14, 21, 0);
				break;

			case 24:
			
				dialogue = new DialogueLine[2];
				dialogue[0] = new DialogueLine
				(Globals.texts.getString(1047), 6, 22, 3);
				dialogue[1] = new DialogueLine
				(Globals.texts.getString(1048), 6, 6, 0);
				break;

			case 29:
			
				dialogue = new DialogueLine[5];
				dialogue[0] = new DialogueLine
				(Globals.texts.getString(1048), 0, 23, 0);
				dialogue[1] = new DialogueLine
				(Globals.texts.getString(1074), 0, 6, 0);
				dialogue[2] = new DialogueLine
				(Globals.texts.getString(1075), 0, 6, 1);
				dialogue[3] = new DialogueLine
				(Globals.texts.getString(1076), 19, 5, 120000);
				dialogue[4] = new DialogueLine
				(Globals.texts.getString(1077), 0, 6, 3);
				break;	
				
			case 38:
			
				dialogue = new DialogueLine[1];
				dialogue[0] = new DialogueLine
				(Globals.texts.getString(1146), 21, 5, 5000);
				break;
				
			case 40:
			
				dialogue = new DialogueLine[2];
				dialogue[0] = new DialogueLine
				(Globals.texts.getString(1163), 7, 12, 0);
				dialogue[1] = new DialogueLine
				(Globals.texts.getString(1164), 0, 24, 0);
				break;
				
			case 41:
			
				dialogue = new DialogueLine[1];
				dialogue[0] = new DialogueLine
				(Globals.texts.getString(1163), 7, 12, 0);
				break;
				
			default:
				break;
		}		
		return dialogue;
    }        
	
	public final Clock getWorld()
	{
		return world;
	}
	
	public final Entity[] getUnits()
	{
		return units;
	}

	public final Entity[] getStations()
	{
		return stations;
	}

	public final Entity[] getDrones()
	{
		return drones;
	}
	
	public final Point3D getAnchor()
	{
		return anchor;
	}
	
	public final WaypointPath getFormation()
	{
		return formation;
	}

	public final void clearFormation(WaypointPath waypointPath)
	{
		formation = null;
	}
	
	/**
	 * Starts a screen tint fade; update then scales the colour down toward the base tint.
	 */
	public final void fadeTint(int mode)
	{	
	    // A fade of mode 3 or higher cannot be replaced in its first half: with 10000 total and
	    // 6000 left, 6000 > 5000 and the call is ignored.
	    if ((fadeMode >= 3) && (fadeRemaining > (fadeDuration >> 1)))
		{
		    return;	
		}
		fading = true;
		fadeMode = mode;

		// Modes 3 and up last 10000, mode 1 lasts 7000 and all others 2000.
		fadeDuration =
			(mode >= 3) ? 10000 : (mode == 1) ? 7000 : 2000;
		fadeRemaining = fadeDuration;
		if (mode == 3)
		{
			// Mode 3 starts from white and needs world for the flash.
			currentRed = 255.0f;
			currentGreen = 255.0f;
			currentBlue = 255.0f;
			world.flash();
			return;
		}
		if (mode == 2)
		{
			// Mode 2 starts at 1.5 times the base tint, with no clamping.
			currentRed = tintRed * 1.5f;
			currentGreen = tintGreen * 1.5f;
			currentBlue = tintBlue * 1.5f;
			return;
		}
		if (mode == 4)
		{
			currentRed = 0.0f;
			currentGreen = 0.0f;
			currentBlue = 255.0f;	
			return;	
		}
		// Remaining modes scale the base tint by 8 (mode 1) or 5 and clamp to 10..255: base red 20
		// gives 160 in mode 1, 40 gives 255, and 0 gives 10.
		float amount = (mode == 1) ? 8.0f : 5.0f;
		currentRed =  MathUtil.max(10,   
			MathUtil.min(255, (int)(tintRed * amount)));
		currentGreen =  MathUtil.max(10,   
			MathUtil.min(255, (int)(tintGreen * amount)));
		currentBlue =  MathUtil.max(10,   
			MathUtil.min(255, (int)(tintBlue * amount)));			
	}

	/**
	 * Counts one resolved unit and starts a mode-1 tint; success goes to successes, any other
	 * result to failures.
	 */
	public final void recordResult(boolean success)
	{										
		unitsLeft--;
		kills++;
		if (!success)
		{
			GameState.incrementBattlesWon();				
			failures++;
		}
		else
		{
			successes++;
		}	
		fadeTint(1);
	}

	/**
	 * Also raises the global kill count in GameState.
	 */
	public final void onUnitDestroyed()
	{
		GameState.kills++;
		unitsLeft--;
	}

	public final void onSpawnRemoved()
	{
		spawnsLeft--;
	}

	/**
	 * index must be in range. With one entry left, the wingmen and wingmenFace are cleared whatever
	 * the index.
	 */
	public static void removeLevelEntry(int index)
	{
		// Nulls the entry, then copies the non-null names into an array one shorter, keeping their
		// order.
		if (GameState.wingmen.length > 1)
		{
			GameState.wingmen[index] = null;
			String[] temp =
				new String[GameState.wingmen.length - 1];
			int tracker = 0;
			for (int i = 0; i < GameState.wingmen.length; i++)	
			{
				if (GameState.wingmen[i] != null)
				{
					temp[tracker++] = GameState.wingmen[i];
				}
			}
			GameState.wingmen = temp;
		}
		else
		{		
			GameState.wingmen = null;
			GameState.wingmenFace = null;
		}
	}

	public final void onDroneRemoved()
	{
		hazardsLeft--;				
	}
										
	public final int getLevelIndex()
	{		
		return 0;
	}
	
	public final int getUnitsLeft()
	{
		return unitsLeft;
	}

	public final int getSpawnsLeft()
	{
		return spawnsLeft;	
	}
	
	public final DialogueLine[] getDialogue()
	{
	   	return dialogue;	
	}
	
	public final int getTimer()
	{
	   	return timer;	
	}
	
	public final SceneGraph getScene()
	{
	   	return scene;	
	}	

	/**
	 * Needs spawnDrones to have run, since that is where boundary is set.
	 */
	public final boolean hitsBoundary
		(Vector3 point)
	{
	   	return boundary.contains
			(point.x, point.y, point.z);
	}
	
	/**
	 * stations must exist, as in mode 3; a missing gate beacon gives false.
	 */
	public final boolean hitsSecondaryStation
		(Vector3 point)
	{
		if (stations[1] != null)
		{
		   	return stations[1].contains
				(point.x, point.y, point.z);
		}
		return false;
	}
	
	/**
	 * Station 0 counts only while the hero is not idle.
	 */
	public final boolean hitsMainStation
		(Vector3 point)
	{
		if (stations != null)
		{
			if ((stations[0] != null) &&
				(!GameState.isHeroIdle()))
			{
				return stations[0].contains
					(point.x, point.y, point.z);
			}
		}
		return false;
	}	
	
	/**
	 * Drawing order is backdrop, item sprites, HUD icons, units, asteroids and stations, between
	 * scene.begin and scene.end. Each entry of units and drones must be non-null, while stations
	 * may hold nulls.
	 */
	public final void render(long elapsed)
	{		
		// Clears the screen, then updates and draws the level's entities
	    if (fading)
	    {
			Globals.graphics.setColor(0);
	    }
	    else
	    {		    	
		     Globals.graphics.setColor(0);	
	    }
	    Globals.graphics.fillRect
		(0, 0, Globals.screenWidth,
		Globals.screenHeight);
		this.scene.begin();
		Globals.renderer.drawBackground(backdrop);
		if (sprites != null)
		{	
			for (int i = 0; i <
				sprites.length; i++)
			{
				sprites[i].render();
			}
		}
		if (hudIcons != null)
		{
			for (int i = 0; i <
				hudIcons.length; i++)
			{
				hudIcons[i].render();
			}
		}
		if (units != null)
		{			
			for (int i = 0; i <
				units.length; i++)
			{	
				units[i].update(elapsed);
				units[i].render();
			}					
		}
		if (drones != null)
		{			
			for (int i = 0; i <
				drones.length; i++)
			{
				drones[i].update(elapsed);
				drones[i].render();
			}					
		}
		if (stations != null)
		{
			for (int i = 0; i <
				stations.length; i++)
			{
				if (stations[i] != null)
				{
					stations[i].update(elapsed);
					stations[i].render();
				}
			}
		}			
		scene.end();			
	}

	/**
	 * After preparing the scene, calls syncPosition on every HomingNode among the item sprites.
	 */
	public final void prepareScene()
	{
		scene.prepare();
		if (sprites != null)
		{	
			for (int i = 0; i < sprites.length; i++)
			{
				if (sprites[i] instanceof HomingNode)
				{
					((HomingNode)sprites[i]).syncPosition();
				}
			}
		}			
	}
	
	public final void renderPlain(long elapsed)
	{		
		// Clears the screen and draws the level's entities without updating them
	    Globals.graphics.setColor(0);	
	    Globals.graphics.fillRect
		(0, 0, Globals.screenWidth,
		Globals.screenHeight);
		this.scene.begin();
		Globals.renderer.drawBackground(backdrop);
		if (sprites != null)
		{	
			for (int i = 0; i <
				sprites.length; i++)
			{
				sprites[i].render();
			}
		}
		if (hudIcons != null)
		{
			for (int i = 0; i <
				hudIcons.length; i++)
			{
				hudIcons[i].render();
			}
		}
		if (units != null)
		{			
			for (int i = 0; i <
				units.length; i++)
			{
				units[i].render();
			}					
		}
		if (drones != null)
		{			
			for (int i = 0; i <
				drones.length; i++)
			{
				drones[i].render();
			}					
		}
		if (stations != null)
		{
			for (int i = 0; i <
				stations.length; i++)
			{
				if (stations[i] != null)
				{
					stations[i].render();
				}
			}
		}			
		scene.end();			
	}		
	
	/**
	 * Each call advances the tint fade, runs the timed AI nudges once the task is done or absent,
	 * re-aims race-9 ships for selected or ready heroes, and ticks item sprites and HUD icons.
	 */
	public final void update(long elapsed) 
	{		
	    // A ready hero gets a mode-2 flicker on about one call in 25.
	    if (GameState.isHeroReady() &&
			Globals.random.nextInt(25) == 0)
		{
			fadeTint(2);			
		}
	    if (fading)
	    {
			fadeRemaining -= elapsed;
			if (fadeRemaining < 0)
			{
				fading = false;		    	
			}
			// Example: duration 2000 with 1000 left gives 0.5, so red 150 drops to 75 unless the
			// base tint is higher. The factor applies to the current value on each call, so the
			// colour falls faster than linearly, and once time runs out the base tint is kept.
			float amount = (float)fadeRemaining / fadeDuration; 	
			currentRed =  MathUtil.maxf(
				tintRed, currentRed * amount);
			currentGreen =  MathUtil.maxf(
				tintGreen, currentGreen * amount);
			currentBlue =  MathUtil.maxf(
				tintBlue, currentBlue * amount);
	    }
		if ((GameState.getCurrentTask() == null) ||
			(GameState.getCurrentTask().isDone()))
		{
			// elapsed is added as an int to both timers.
			int interval = (int)elapsed;
			retargetTimer += interval;									
			checkTimer += interval;										
			// Each check resets at most one idle unit: a fighter (front, rear, reserve or
			// defender) flies to the centre, a miner back to its field.
			if (checkTimer > 20000)
			{
				checkTimer = 0;
				Entity ship;
				if (units != null)
				{
					// Idle units that are not fighters are cast to MiningUnit, so units here must
					// be one or the other.
					for (int i = 0; i < units.length; i++)
					{						
						if ((ship = units[i]).isIdle() &&
							ship.isAlive() &&
							!ship.part.isInCombat())
						{
							ship.resetAI();
							if (ship instanceof Fighter)
							{
								((Fighter)ship).setTarget(0, 0, 0);
								break;
							}
							((MiningUnit)ship).setDestination(10000, 0, -70000);
							break;
						}
					}																		
				}
			}
			if (retargetTimer > 40000)
			{
				retargetTimer = 0;
				int freeReserves = 0;
				// the reserve group's first index, after front, rear and flank
				int reserveStart = frontCount + rearCount + flankCount;
				// Counts reserves that are alive, out of combat and without spawns.
				if ((reserveCount > 0) &&
					(units != null))
				{
					for (int i = 0; i < units.length; i++)
					{						
						if ((i >= reserveStart) &&
							(i < (reserveStart + reserveCount)) &&
							!units[i].hasSpawns() && 
							units[i].isAlive() &&
							!units[i].part.isInCombat())
						{
							freeReserves++;	
						}
					}
				}				
				if (units != null)
				{														
					int rallied = 0;
					for (int i = 0; i < units.length; i++)
					{
						Entity ship = units[i];
						// Front and rear ships out of combat are sent back to the centre at each
						// 40000 tick.
						if ((((frontCount > 0) &&
							(i < frontCount)) ||
							((rearCount > 0) &&
							(i < (frontCount + rearCount)) && 
							(i >= frontCount))) && 
							ship.isAlive() &&
							!ship.part.isInCombat())
						{
								ship.resetAI();
								((Fighter)ship).setTarget(0, 0, 0);
						}
						// With at least two free reserves, reserves rally to their home x and y,
						// 40000 beyond the player's z; rallyCount allows two such rallies per
						// load.
						if ((freeReserves >= 2) &&
							(rallyCount < 2) &&
							(reserveCount > 0) &&
							(i >= reserveStart) &&
							(i < (reserveStart + reserveCount)) &&
							ship.isAlive() &&
							!ship.part.isInCombat())
						{	
							rallied = 1; 
							ship.resetAI();
							((Fighter)ship).setTarget
								(ship.homeX, ship.homeY, world.getPosition().z + 40000);
						}
					}
					if (rallied != 0)
					{
						rallyCount++;
					}												
				}								
			}		
		}
		// Race-9 ships are re-aimed at each 40000 tick: near the dreadnought (±10000) when the
		// hero is selected but not ready, otherwise around the player (±30000 on x and y, 30000
		// either way on z).
		if (GameState.getHero().isSelected() ||
			GameState.isHeroReady())
		{
			int interval = (int)elapsed;
			repositionTimer += interval;											
			if (repositionTimer > 40000)
			{
				repositionTimer = 0;			
				if (units != null)
				{														
					for (int i = 0; i < units.length; i++)
					{
						Entity ship = units[i];
						if ((ship.kind == 9) &&
							ship.isAlive() &&
							!ship.part.isInCombat())
						{
							ship.resetAI();
							Fighter fighter;
							int x;
							int y;
							int z;
							if (!GameState.isHeroReady() &&
								GameState.getHero().isSelected())
							{
								fighter = (Fighter)ship;
								x = stations[3].transformPosition(scratchPos).x -
									10000 + Globals.random.nextInt(20000);
								y = stations[3].transformPosition(scratchPos).y -
									10000 + Globals.random.nextInt(20000);
								z = stations[3].transformPosition(scratchPos).z -
									10000 + Globals.random.nextInt(20000);
							}
							else
							{
								fighter = (Fighter)ship;
								x = world.getPosition().x - 30000 +
									Globals.random.nextInt(60000);
								y = world.getPosition().y - 30000 +
									Globals.random.nextInt(60000);
								z = world.getPosition().z +
									(Globals.random.nextInt(2) == 0 ?
									30000 : -30000);
							}
							fighter.setTarget(x, y, z);
						}
					}								
				}	
			}	
		}
		// Each sprite and HUD icon entry must be a Sprite for these casts.
		if (sprites != null)
		{	
			for (int i = 0; i < sprites.length; i++)
			{
				((Sprite)sprites[i]).update(elapsed);
			}
		}
		if (hudIcons != null)
		{
			for (int i = 0; i <
				hudIcons.length; i++)
			{
				((Sprite)hudIcons[i]).update(elapsed);
			}
		}
	}

	/**
	 * Delegates to primarySpawner; without a spawner the answer is false.
	 */
	public final boolean checkPrimaryWave
		(int kills)
	{		
		if (primarySpawner != null)
		{
			return (primarySpawner.check
				(kills));
		}
		return false;
	}

	public final void markComplete()
	{
		complete = true;
	}
	
	public final boolean isComplete()
	{
		return complete;	
	}
	
	public final void clearSpawners()
	{
		primarySpawner = null;
		secondarySpawner = null;
	}

	public final Renderable[] getSprites()
	{
		return sprites;	
	}

	/**
	 * Same as checkPrimaryWave, for secondarySpawner.
	 */
	public final boolean checkSecondaryWave
		(int kills)
	{				
		if (secondarySpawner != null)
		{
			return (secondarySpawner.check
				(kills));
		}
		return false;
	}

	/**
	 * Replaces dialogue with one line and restarts the dialog box, only while the task is done.
	 * Type 2, 0 and 3 map to 24, 23 and 21, any other to 22, and the text is one of three
	 * consecutive ids, from a higher block on success.
	 */
	private void showDialogue
		(boolean success, int emotion)
	{
		if ((world != null) &&
			(world.dialogBox != null))
		{
			if (!(GameState.getCurrentTask().
				isDone()))
			{
				return;
			}				
			dialogue = new DialogueLine[1];
			int baseEmotion = (emotion == 2) ?
				24 : (emotion == 0) ? 23 : (emotion == 3) ? 21 : 22;
			int start = success ? 250 : 247;
			short text =
				(short)(start + Globals.random.nextInt(3));
			dialogue[0] = new DialogueLine
				(Globals.texts.getString(text),
				baseEmotion, 5, 0);
			world.dialogBox.setItems(dialogue);
			world.dialogBox.resetTimer();
		}
	}

	/**
	 * Alerts every unit of the given kind; the first victory per load also shows a success line.
	 */
	public final void onUnitsAlerted
		(int type, boolean victory)
	{
		if (units != null)
		{
			for (int i = 0; i < units.length; i++)
			{
				if (units[i].kind == type)
				{
					units[i].part.setAlerted(true);
				}
			}
		}
		if (!winTriggered && victory)
		{
			winTriggered = true;
			showDialogue(true, type);	
		}
	}

	/**
	 * Shows a failure line once per load.
	 */
	public final void onFailureTriggered(int type)
	{
		if (!lossTriggered)
		{
			lossTriggered = true;
			showDialogue(false, type);	
		}
	}

	/**
	 * Factory.releaseAll runs first, then stations, styles, sprites, icons, world, units and paths
	 * are released and nulled. phase goes back to 0 but loaded stays true, so the next loadLevel
	 * runs both phases in one call; backdrop, drones and scene are not cleared here.
	 */
	public final void dispose()
	{
		Factory.releaseAll();
		if (stations != null)
		{
			for (int i = 0; i < stations.length; i++)
			{
				if (stations[i] != null)
				{
					stations[i].release();
					stations[i] = null;
				}
			}
		}
		stations = null;
		if (overlayStyle != null)
		{		
			overlayStyle.unload();
		}
		overlayStyle = null;
		if (highlightStyle != null)
		{
			highlightStyle.unload();
		}
		highlightStyle = null;
		if (sprites != null)
		{
			for (int i = 0; i < sprites.length; i++)
			{
				sprites[i].release();
			}	
		}
		sprites = null;
		if (hudIcons != null)
		{
			for (int i = 0; i < hudIcons.length; i++)
			{
				hudIcons[i].release();
			}	
		}
		hudIcons = null;
		if (world != null)
		{
			world.shutdown();
		}
		world = null;
		if (units != null)
		{
			for (int i = 0; i < units.length; i++)
			{
				units[i].release();
			}	
		}
		
		units = null;
		if (formation != null)
		{
			formation.release();
		}
		formation = null;
		if (escortPath != null)
		{
			escortPath.release();
		}
		escortPath = null;
		if (patrolPath != null)
		{
			patrolPath.release();
		}
		patrolPath = null;
		dialogue = null;
		primarySpawner = null;
		secondarySpawner = null;
		phase = 0;
		System.gc();								
	}	
	
	/**
	 * Resets the three mode flags; arena size, tint, escortHealth and sharedState keep their
	 * values.
	 */
	public static void initStatics()
	{
		cinematicMode = false;
		hardMode = false;
		resetFlag = false;	
	}
	
	/**
	 * Resets every static to its default, including the flags that initStatics resets.
	 */
	public static void clearStatics()				
	{	
		arenaWidth = 0.0f;	
		arenaHeight = 0.0f;	
		arenaDepth = 0.0f;	
		gridWidth = 0;	
		gridHeight = 0;	
		gridDepth = 0;	
		tintRed = 0;
		tintGreen = 0;
		tintBlue = 0;	
		cinematicMode = false;	
		hardMode = false;
		escortHealth = 0;
		sharedState = null;
		resetFlag = false;	
		suppressSpawns = false;
	}	

	/** Hides the galaxy map's route links at the next launch (GalaxyMapScreen). */
	public static boolean linksHidden;

	/** Alias of initStatics (GameScreen3); sharedState is kept. */
	public static void reset()
	{
		initStatics();
	}

	/** Alias of initStatics (GalaxyMapScreen); also shows the route links again. */
	public static void clear()
	{
		initStatics();
		linksHidden = false;
	}

}
