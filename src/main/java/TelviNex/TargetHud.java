/*
 * Draws the in-flight targeting overlay and runs the hover-to-scan selection for stations, jump
 * nodes, units and asteroid drones. draw() refreshes the entity arrays from the SpaceLevel each
 * call, then for each group calls locate(), which leaves a marker position in screenX, screenY and
 * onScreen for the drawing and pointer hit tests that follow. Holding the Pointer over a marker
 * adds the frame delta to a per-group timer. Once the timer passes scanTime, tractorTime or a
 * threshold derived from them, the hovered object becomes selectedStation, selectedNode,
 * lockedUnit, lootTarget or scannedDrone. Later groups read these to stay out of the way, and
 * drawTargetInfo() reads them to print the bottom-right readout. The end of draw() picks a music
 * track from the hostile count and location kind, and release() drops the level references, so
 * draw() must not run after it.
 */
package TelviNex;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The item-derived flags and times are set only in the constructor, so equipment changes reach the
 * HUD only through a new instance.
 */
public final class TargetHud {
    /**
     * Indices into drones of up to four asteroids under the pointer in this draw call. Unused
     * slots hold -1, and the fifth slot stays -1 because filling stops at a count of 4.
     */
    private int[] candidates;
    private Image lockonEnemy;
    private Image radarEnemy;
    private Image lockonFriend;
    private Image radarFriend;
    private Image lockonWaypoint;
    private Image lockonNeutral;
    private Image radarNeutral;
    private Image bracketEnemyFar;
    private Image bracketFriendFar;
    private Image lockonStation;
    private Image radarLoot;
    private Image radarEnemyLock;
    private Image radarFriendLock;
    private Image radarNeutralLock;
    private Image bracketBox;
    private Image crateIcon;
    private Image asteroidIcon;
    private Image junkIcon;
    private Image voidCrateIcon;
    private Image vortexIcon;
    private Image waypointIcon;
    private Image jumpgateIcon;
    private Image sideMissionIcon;
    private Image mainMissionIcon;
    private Sprite logoSprite;
    private Sprite scanSprite;
    private Sprite meteorClassSprite;
    private Sprite barSprite;
    /**
     * Result of locate(): the marker position of the last located point, moved onto the edge
     * ellipse when it was behind the camera or off screen.
     */
    private int screenX;
    private int screenY;
    private int centerX;
    private int centerY;
    /**
     * Squared half-axes of the edge ellipse, kept squared so locate() can divide dx² and dy² by
     * them directly.
     */
    private int radiusXSquared;
    private int radiusYSquared;
    /**
     * True when the raw screen position lies inside the screen rectangle, edges included; set
     * before any ellipse pull.
     */
    private boolean onScreen;
    private Entity[] units;
    private Entity[] stations;
    private Entity[] drones;
    private Renderable[] nodes;
    private WaypointPath waypointPath;
    private SpaceLevel level;
    private OrbitPath orbitPath;
    /**
     * Scratch vectors shared by locate(), formatDistance(), the range lines and the candidate
     * search; each holds valid data only until the next call that writes it.
     */
    private Vector3 projected;
    private Vector3 screenPoint;
    private Vector3 cameraPos;
    private Vector3 targetPos;
    private Bounds halfPos;
    private int barHeight;
    /**
     * Indexed like stations; entry 2 is empty because draw() skips station 2, and entry 1 also
     * serves as the fallback label in drawTargetInfo().
     */
    private String[] stationLabels;
    private String distanceText;
    /**
     * Hover timers, one per group, summed from delta and reset to 0 when the hovered object
     * changes or hovering ends.
     */
    private int unitScanTime;
    private int droneScanTime;
    private int nodeScanTime;
    private int stationScanTime;
    /**
     * Unit or drone under scan or tractor; when hovering ends it is cleared only if its scan left
     * no lock or loot target.
     */
    public Entity scanCandidate;
    /**
     * Unit locked by a completed scan; draw() drops it as soon as the unit is waiting or stopped.
     */
    private Entity lockedUnit;
    private Entity hoveredDrone;
    private Entity scannedDrone;
    private Renderable hoveredNode;
    /**
     * Node picked by a completed node scan. It is reset at the start of each unpaused node update
     * with no station hovered, so it stays set only while the hover timer exceeds scanTime.
     */
    public Renderable selectedNode;
    /**
     * Entity chosen for the tractor; while set it blocks auto-tractor reassignment, and in this
     * class it is set to null only when no tractor is fitted.
     */
    public Entity lootTarget;
    public Entity hoveredStation;
    /**
     * Reset on each unpaused station update and set again only while the station hover timer
     * exceeds scanTime.
     */
    public Entity selectedStation;
    /**
     * When false, draw() only re-enables every unit and drawTargetInfo() draws nothing.
     */
    public boolean visible;
    /**
     * Recomputed at the start of each visible draw(); while true, unit scanning by scanUnlocked
     * and all drone hovering are blocked.
     */
    private boolean canJump;
    /**
     * Index into the current location's slots of the last hovered node, that is node index minus
     * one.
     */
    private int selectedSlot;
    private boolean autoIdentify;
    private boolean showMeteorClass;
    private boolean hasScanner;
    private boolean hasMiningScanner;
    private boolean hasTractor;
    private boolean autoTractor;
    private boolean scanUnlocked;
    private int tractorTime;
    /**
     * Hover time needed for a scan, in the same units as draw()'s delta; 8000 without a scanner
     * item.
     */
    private int scanTime;
    /**
     * Counts hostile units seen in the current draw() and is reset before draw() returns by any
     * path past the unit loop.
     */
    private int hostileCount;
    /**
     * Static, so every new HUD rerolls it (0 to 2) for all instances; it selects the hostile
     * track.
     */
    public static int variant;

    static {
        // Registers the class under id 27 once at class load, then runs the empty initStatics().
        Static.regClass(27);
        initStatics();
    }

    public TargetHud(SpaceLevel level) {
        variant = Globals.random.nextInt(3);
        this.orbitPath = new OrbitPath();
        this.projected = new Vector3();
        this.screenPoint = new Vector3();
        this.cameraPos = new Vector3();
        this.targetPos = new Vector3();
        this.halfPos = new Bounds();
        this.stationLabels = new String[4];
        this.level = level;
        this.centerX = Globals.screenWidth / 2;
        this.centerY = Globals.screenHeight / 2;
        // For a 240 by 320 screen, centre is (120,160), radiusXSquared is 115² = 13225 and
        // radiusYSquared is 140² = 19600, keeping pulled markers 5 pixels from the sides and 20
        // from the top and bottom.
        this.radiusXSquared = (this.centerX - 5) * (this.centerX - 5);
        this.radiusYSquared = (this.centerY - 20) * (this.centerY - 20);
        // Station 0's label joins a name and resource string 40 with a space; the name is resource
        // 238 when the hero is ready, otherwise the hero's own name.
        this.stationLabels[0] = (GameState.isHeroReady() ? Globals.resources.getString(238) : GameState.getHero().getName()) + " " +
                Globals.resources.getString(40);
        this.stationLabels[1] = Globals.resources.getString(271);
        this.stationLabels[2] = "";
        this.stationLabels[3] = Globals.resources.getString(269);
        // Every HomingNode among the level sprites gets this HUD as its aim source; a null sprite
        // array is skipped.
        Renderable[] sprites = level.getSprites();
        if (sprites != null) {
            for (int i = 0; i < sprites.length; ++i) {
                if (sprites[i] instanceof HomingNode) {
                    ((HomingNode) sprites[i]).setAimSource(this);
                }
            }
        }
        this.lockonNeutral = ImageUtils.loadImage("/data/interface/hud_lockon_neutral.aei", true);
        this.radarNeutral = ImageUtils.loadImage("/data/interface/hud_radaricon_neutral.aei", true);
        this.radarNeutralLock = ImageUtils.loadImage("/data/interface/hud_radaricon_neutral_lock.aei", true);
        this.lockonEnemy = ImageUtils.loadImage("/data/interface/hud_lockon_enemy.aei", true);
        this.radarEnemy = ImageUtils.loadImage("/data/interface/hud_radaricon_enemy.aei", true);
        this.radarEnemyLock = ImageUtils.loadImage("/data/interface/hud_radaricon_enemy_lock.aei", true);
        this.lockonFriend = ImageUtils.loadImage("/data/interface/hud_lockon_friend.aei", true);
        this.radarFriend = ImageUtils.loadImage("/data/interface/hud_radaricon_friend.aei", true);
        this.radarFriendLock = ImageUtils.loadImage("/data/interface/hud_radaricon_friend_lock.aei", true);
        this.lockonWaypoint = ImageUtils.loadImage("/data/interface/hud_lockon_waypoint.aei", true);
        // The station lock-on and the loot radar icon reuse the waypoint and neutral image files
        // as separate Image objects.
        this.lockonStation = ImageUtils.loadImage("/data/interface/hud_lockon_waypoint.aei", true);
        this.radarLoot = ImageUtils.loadImage("/data/interface/hud_radaricon_neutral.aei", true);
        Image image = ImageUtils.loadImage("/data/interface/hud_bars.aei", true);
        // Cut into 2-pixel-wide full-height frames; draw() uses pairs 0/1, 4/5 and 6/7 for shield
        // by stance and 2/3 for hull.
        this.barSprite = new Sprite(image, 2, image.getHeight());
        Image image2 = ImageUtils.loadImage("/data/interface/logos_small.aei", true);
        // Square frames as wide as the image is high; the reference pixel at the bottom-right
        // corner lets drawTargetInfo() anchor the logo to a screen corner.
        this.logoSprite = new Sprite(image2, image2.getHeight(), image2.getHeight());
        this.logoSprite.defineReferencePixel(image2.getHeight(), image2.getHeight());
        this.bracketEnemyFar = ImageUtils.loadImage("/data/interface/bracket_enemy_far.aei", true);
        this.bracketFriendFar = ImageUtils.loadImage("/data/interface/bracket_friend_far.aei", true);
        this.bracketBox = ImageUtils.loadImage("/data/interface/bracket_box.aei", true);
        this.crateIcon = ImageUtils.loadImage("/data/interface/hud_crate.aei", true);
        this.junkIcon = ImageUtils.loadImage("/data/interface/hud_spacejunk.aei", true);
        this.asteroidIcon = ImageUtils.loadImage("/data/interface/hud_asteroid.aei", true);
        this.voidCrateIcon = ImageUtils.loadImage("/data/interface/hud_crate_void.aei", true);
        this.vortexIcon = ImageUtils.loadImage("/data/interface/hud_vortex.aei", true);
        this.waypointIcon = ImageUtils.loadImage("/data/interface/hud_waypoint.aei", true);
        this.jumpgateIcon = ImageUtils.loadImage("/data/interface/menu_map_jumpgate.aei", true);
        Image image3 = ImageUtils.loadImage("/data/interface/hud_scanprocess_anim_png24.aei", true);
        // Frames are 40 by 44, and the reference pixel is set so that setRefPixelPosition() on the
        // pointer places the animation around it.
        this.scanSprite = new Sprite(image3, 40, 44);
        this.scanSprite.defineReferencePixel(image3.getHeight() / 2 + ((int) -6.8f >> 1), image3.getHeight() / 2);
        Image image4 = ImageUtils.loadImage("/data/interface/hud_meteor_class.aei", true);
        this.meteorClassSprite = new Sprite(image4, 19, 19);
        // Reference pixel at the bottom-right corner, matching how drawTargetInfo() anchors it at
        // the screen corner.
        this.meteorClassSprite.defineReferencePixel(19, 19);
        // Items 19, 17 and 13 set the mining scanner, scanner and tractor flags; a null item means
        // the part is not fitted.
        Item item = GameState.getPlayer().getItem(19);
        Item item2 = GameState.getPlayer().getItem(17);
        Item item3 = GameState.getPlayer().getItem(13);
        this.hasMiningScanner = item != null;
        if (item2 != null) {
            this.hasScanner = true;
            // Attributes 29, 28 and 27 of the scanner item give auto-identify, meteor class
            // display and scan time; a value of exactly 1 enables each flag.
            this.autoIdentify = item2.getAttribute(29) == 1;
            this.showMeteorClass = item2.getAttribute(28) == 1;
            this.scanTime = item2.getAttribute(27);
        } else {
            this.hasScanner = false;
            this.autoIdentify = false;
            this.showMeteorClass = false;
            // Without a scanner the default time still drives station, node and drone scans, while
            // unit scanning is skipped because the unit loop needs hasScanner.
            this.scanTime = 8000;
        }
        if (item3 != null) {
            this.hasTractor = true;
            // Attribute 21 enables auto-tractor and attribute 22 gives the tractor hover time;
            // with no tractor the time is 0.
            this.autoTractor = item3.getAttribute(21) == 1;
            this.tractorTime = item3.getAttribute(22);
        } else {
            this.hasTractor = false;
            this.tractorTime = 0;
            this.autoTractor = false;
        }
        // Unit and drone scanning by hover stays off until the tutorial stage is above 0.
        this.scanUnlocked = GameState.getTutorialStage() > 0;
        this.hostileCount = 0;
        this.visible = true;
        // Five slots cleared to -1, the "no candidate" marker the nearest-drone search skips.
        this.candidates = new int[5];
        for (int i = 0; i < this.candidates.length; ++i) {
            this.candidates[i] = -1;
        }
    }

    public final void release() {
        // Drops the level and entity references; draw() reads level on its first steps, so it must
        // not be called after this.
        this.units = null;
        this.stations = null;
        this.waypointPath = null;
        this.level = null;
        this.cameraPos = null;
        this.targetPos = null;
        this.projected = null;
    }

    /**
     * Projects a world point and writes screenX, screenY and onScreen, the shared output that
     * every draw step reads right after calling this.
     */
    private void locate(Camera camera, Vector3 point) {
        this.screenPoint.set(point);
        this.projected = camera.getView(this.orbitPath).project(this.screenPoint, this.projected);
        // After this flip a negative z is handled like an off-screen point and pulled onto the
        // edge ellipse.
        this.projected.y = -this.projected.y;
        this.projected.z = -this.projected.z;
        // toScreen() converts screenPoint in place, while projected keeps the depth used for the
        // behind-camera test.
        camera.toScreen(this.screenPoint);
        this.screenX = this.screenPoint.x;
        this.screenY = this.screenPoint.y;
        // Bounds are inclusive, so a point at exactly x = screenWidth still counts as on screen.
        this.onScreen = this.screenX <= Globals.screenWidth && this.screenX >= 0 && this.screenY <= Globals.screenHeight && this.screenY >= 0;
        if (this.projected.z < 0 || !this.onScreen) {
            // pull markers behind the camera or off screen onto an ellipse inside the screen edge
            int x = this.screenX;
            int y = this.screenY;
            Vector3 vector = this.projected;
            float dx = this.centerX - x;
            // The ellipse centre sits 10 pixels above the screen centre.
            float dy = this.centerY - 10 - y;
            float distance;
            // distance is 1 on the ellipse and grows outward; the sum of two non-negative
            // quotients is never below 0, so this check passes for any finite input.
            if ((distance = dx * dx / this.radiusXSquared + dy * dy / this.radiusYSquared) >= 0.0f) {
                // factor is distance minus a root term from MathUtil.sqrt on a 4096-scaled value,
                // over distance. With distance 4 and a root term of 2, factor is (4 - 2) / 4 =
                // 0.5, so the marker moves halfway from its raw position toward the centre.
                float factor = (distance - MathUtil.sqrt((long) (distance * 4096.0f)) / 4096.0f) / distance;
                // With a factor outside 0..1, projected keeps its x and y, and screenX and screenY
                // are then read from it unchanged.
                if (0.0f <= factor && factor <= 1.0f) {
                    vector.x = (int) (x + dx * factor);
                    vector.y = (int) (y + dy * factor);
                }
            }
            this.projected = vector;
            this.screenX = this.projected.x;
            this.screenY = this.projected.y;
        }
    }

    private void locate(Camera camera, Entity entity) {
        // Uses screenPoint as the output of transformPosition() before locate() copies it, so the
        // entity's world position goes through the same path.
        this.locate(camera, entity.transformPosition(this.screenPoint));
    }

    /**
     * Draws every marker group in a fixed order, stations, nodes, units, drones, because each
     * group's busy flags come from the selections made by the groups before it.
     */
    public final void draw(Part playerPart, Camera camera, SpringCamera springCamera, HudPanel hudPanel, int delta) {
        if (!this.visible) {
            // A hidden HUD turns every unit's enabled flag back on, since the unit pass that turns
            // far units off does not run.
            final Entity[] allUnits = this.level.getUnits();
            if (allUnits != null) {
                for (int i = 0; i < allUnits.length; ++i) {
                    allUnits[i].enabled = true;
                }
            }
            return;
        }
        final Loot currentTask;
        // A current task that is not empty and whose kind is neither 11 nor 0 blocks jumping; node
        // scans then only post message 21.
        boolean taskBlocksJump = !(currentTask = GameState.getCurrentTask()).isEmpty() && currentTask.getKind() != 11 && currentTask.getKind() != 0;
        boolean paused = this.level.getWorld().isPaused();
        boolean heroReady = GameState.isHeroReady();
        this.units = this.level.getUnits();
        this.stations = this.level.getStations();
        this.waypointPath = this.level.getFormation();
        this.drones = this.level.getDrones();
        this.nodes = this.level.getScene().getNodes();
        if (!heroReady) {
            // Without a ready hero, jumping also needs the world's node station to match the scene
            // slot of the selected node's entry in the current location.
            this.canJump = this.level.getWorld().isActive() && !this.level.getWorld().isTravelling() && this.level.getWorld().getNodeStation() == this.level.getScene().getSlots()[GameState.getCurrentLocation().indexOf(GameState.getCurrentLocation().getSlots()[this.selectedSlot])];
        } else {
            // With a ready hero, jumping only needs an active world that is not travelling.
            this.canJump = this.level.getWorld().isActive() && !this.level.getWorld().isTravelling();
        }
        // The waypoint gets a lock-on image and distance label on screen; off screen it shows only
        // an edge icon, and only with a scanner.
        if (this.waypointPath != null && this.waypointPath.getCurrent() != null) {
            this.locate(camera, this.waypointPath.getCurrent());
            this.distanceText = this.formatDistance(this.waypointPath.getCurrent().x, this.waypointPath.getCurrent().y, this.waypointPath.getCurrent().z, playerPart);
            if (this.onScreen) {
                Globals.graphics.drawImage(this.lockonWaypoint, this.screenX, this.screenY, 3);
                TextRenderer.drawLabel(this.distanceText, this.screenX - 8, this.screenY + 8, 1);
            } else if (this.hasScanner) {
                Globals.graphics.drawImage(this.waypointIcon, this.screenX, this.screenY, 3);
            }
        }
        // A scanned drone, loot target or selected node stops station hovering in this call.
        final boolean scanBusy = this.scannedDrone != null || this.lootTarget != null || this.selectedNode != null;
        boolean stationHovered = false;
        if (this.stations != null) {
            for (int i = 0; i < this.stations.length; ++i) {
                // Station 2 is skipped; station 3 gets no lock-on image and no distance, cannot be
                // hovered, and off screen shows the vortex icon.
                if (i != 2 && this.stations[i] != null && this.stations[i].isAlive()) {
                    this.locate(camera, this.stations[i]);
                    if (this.onScreen) {
                        // stationHovered stops the search after the first station inside the box,
                        // so lower indices win when markers overlap.
                        if (!scanBusy && !stationHovered && !paused && i != 3) {
                            // The hit box is 60 by 60 pixels around the pointer and exclusive on
                            // every edge: with the pointer at (100,100), markers at x and y 71 to
                            // 129 count.
                            final int left = Pointer.position.x - 30;
                            final int top = Pointer.position.y - 30;
                            if (this.screenX > left && this.screenX < left + 60 && this.screenY > top && this.screenY < top + 60) {
                                // A different station restarts the timer, so time spent on one
                                // station never counts toward another.
                                if (this.hoveredStation != this.stations[i]) {
                                    this.stationScanTime = 0;
                                }
                                this.hoveredStation = this.stations[i];
                                stationHovered = true;
                            }
                        }
                        this.cameraPos = playerPart.getPosition(this.cameraPos);
                        this.targetPos = this.stations[i].part.getPosition(this.targetPos);
                        if (i != 3) {
                            Globals.graphics.drawImage(this.lockonStation, this.screenX, this.screenY, 3);
                        }
                        // Station 0's text sits 25 pixels right of the marker, other stations 5.
                        TextRenderer.drawLabel(this.stationLabels[i], (i == 0) ? (this.screenX + 25) : (this.screenX + 5), this.screenY, 0);
                        if (i < 2) {
                            // Station 0 without a ready hero gets a rank line, which pushes its
                            // distance line down to +20.
                            if (i == 0 && !heroReady) {
                                TextRenderer.drawLabel(Globals.resources.getString(37) + ": " + GameState.getHero().getRank(), (i == 0) ? (this.screenX + 25) : (this.screenX + 5), this.screenY + 10, 1);
                                this.distanceText = this.formatDistance(this.targetPos.x, this.targetPos.y, this.targetPos.z, playerPart);
                                TextRenderer.drawLabel(this.distanceText, (i == 0) ? (this.screenX + 25) : (this.screenX + 5), this.screenY + 20, 1);
                            } else {
                                this.distanceText = this.formatDistance(this.targetPos.x, this.targetPos.y, this.targetPos.z, playerPart);
                                TextRenderer.drawLabel(this.distanceText, (i == 0) ? (this.screenX + 25) : (this.screenX + 5), this.screenY + 10, 1);
                            }
                        }
                    } else if (i == 3) {
                        Globals.graphics.drawImage(this.vortexIcon, this.screenX, this.screenY, 3);
                    }
                }
            }
            // Station scanning runs only when not paused.
            if (!paused) {
                if (this.selectedStation != null) {
                    if (this.selectedStation.isStopped()) {
                        this.selectedStation = null;
                    }
                    // selectedStation is set to null on every unpaused call and set again below
                    // only while the timer exceeds scanTime.
                    this.selectedStation = null;
                }
                // A locked or frozen world stops the timer and falls into the reset branch.
                if (stationHovered && !this.level.getWorld().isLocked() && !this.level.getWorld().isFrozen()) {
                    this.stationScanTime += delta;
                    if (this.stationScanTime > this.scanTime) {
                        this.selectedStation = this.hoveredStation;
                    }
                    if (this.stationScanTime > 0) {
                        if (this.hoveredStation != null && !this.hoveredStation.equals(this.selectedStation)) {
                            // Progress frames run from 0 to frame count minus 2. With 12 frames,
                            // scanTime 8000 and a timer of 2000, the frame is (int)(10 × 0.25) =
                            // 2.
                            this.scanSprite.setFrame((int) ((this.scanSprite.getRawFrameCount() - 2) * ((float) this.stationScanTime / this.scanTime)));
                            this.scanSprite.setRefPixelPosition(Pointer.position.x, Pointer.position.y);
                            this.scanSprite.paint(Globals.graphics);
                        } else if (MenuRenderer.isBlinkTick()) {
                            this.scanSprite.setFrame(this.scanSprite.getRawFrameCount() - 2);
                            this.scanSprite.setRefPixelPosition(Pointer.position.x, Pointer.position.y);
                            this.scanSprite.paint(Globals.graphics);
                        }
                    }
                } else {
                    // hoveredStation survives the end of hovering only while a station is
                    // selected.
                    if (this.selectedStation == null) {
                        this.hoveredStation = null;
                    }
                    this.stationScanTime = 0;
                }
            }
        }
        // A scanned drone, loot target or selected station stops node hovering in this call.
        boolean targetBusy = this.scannedDrone != null || this.lootTarget != null || this.selectedStation != null;
        boolean nodeHovered = false;
        if (this.nodes != null) {
            // Node 0 is skipped; node i corresponds to slot i - 1 of the current location.
            for (int i = 1; i < this.nodes.length; ++i) {
                this.locate(camera, this.nodes[i].transformGlobal(this.screenPoint));
                if (this.onScreen) {
                    final int[] slots;
                    // A slot holding the hero's own index counts as home and gets no jumpgate or
                    // mission icons.
                    final boolean isHome = (slots = GameState.getCurrentLocation().getSlots())[i - 1] == GameState.getHero().getIndex();
                    boolean jumpgateShown = false;
                    // The jumpgate icon marks the location's highlighted slot and shifts the
                    // mission icon 14 pixels right.
                    if (GameState.getCurrentLocation().getHighlight() == i - 1 && !isHome) {
                        Globals.graphics.drawImage(this.jumpgateIcon, this.screenX + 10, this.screenY - 10, 0);
                        jumpgateShown = true;
                    }
                    boolean missionShown = false;
                    final Loot primaryTask = GameState.getPrimaryTask();
                    final Loot secondaryTask = GameState.getSecondaryTask();
                    // Mission icons load on first use; main and side icons share the same offset,
                    // so when both match, the side icon is drawn over the main one.
                    if (primaryTask != null && !primaryTask.isEmpty() && slots[i - 1] == primaryTask.getHeroId() && !isHome) {
                        if (this.mainMissionIcon == null) {
                            this.mainMissionIcon = ImageUtils.loadImage("/data/interface/menu_map_mainmission.aei");
                        }
                        Globals.graphics.drawImage(this.mainMissionIcon, this.screenX + 10 + (jumpgateShown ? 14 : 0), this.screenY - 10, 0);
                        missionShown = true;
                    }
                    if (secondaryTask != null && !secondaryTask.isEmpty() && slots[i - 1] == secondaryTask.getHeroId() && !isHome) {
                        if (this.sideMissionIcon == null) {
                            this.sideMissionIcon = ImageUtils.loadImage("/data/interface/menu_map_sidemission.aei");
                        }
                        Globals.graphics.drawImage(this.sideMissionIcon, this.screenX + 10 + (jumpgateShown ? 14 : 0), this.screenY - 10, 0);
                        missionShown = true;
                    }
                    if (!targetBusy && !nodeHovered && !paused) {
                        // the node the player is already at gets a larger hover area
                        final int size = (Navigation.activeNode == i) ? 100 : 30;
                        final int left = Pointer.position.x - (size >> 1);
                        final int top = Pointer.position.y - (size >> 1);
                        if (this.screenX > left && this.screenX < left + size && this.screenY > top && this.screenY < top + size) {
                            // The active node shows its name under the larger box but is never
                            // made the hovered node, so it cannot be scanned.
                            if (i != Navigation.activeNode) {
                                if (this.hoveredNode != this.nodes[i]) {
                                    this.nodeScanTime = 0;
                                }
                                // selectedSlot feeds canJump on the next call without a ready
                                // hero, and currentSlotIndex() and drawTargetInfo() read it too.
                                this.selectedSlot = i - 1;
                                this.hoveredNode = this.nodes[i];
                                nodeHovered = true;
                            }
                            // The name moves 14 pixels right for each icon drawn before it.
                            TextRenderer.drawLabel(GameState.getStationNames()[i - 1], this.screenX + 10 + (jumpgateShown ? 14 : 0) + (missionShown ? 14 : 0), this.screenY - 10, 0);
                        }
                    }
                }
            }
            // Node scanning is skipped while a station is hovered or the game is paused, keeping
            // the station scan first.
            if (!stationHovered && !paused) {
                if (this.selectedNode != null) {
                    this.selectedNode = null;
                }
                // Only a locked world stops the node timer; unlike stations, a frozen world does
                // not.
                if (nodeHovered && !this.level.getWorld().isLocked()) {
                    this.nodeScanTime += delta;
                    if (this.nodeScanTime > this.scanTime) {
                        // The timer is not reset here, so message 21 is posted again on every call
                        // while it stays above scanTime.
                        if (taskBlocksJump) {
                            hudPanel.setMessage(21, this.level.getWorld());
                        } else {
                            this.selectedNode = this.hoveredNode;
                            // The node is selected even when the world cannot jump; activation
                            // needs canJump.
                            if (this.canJump) {
                                this.level.getWorld().activate(springCamera);
                            }
                        }
                    }
                    // While a task blocks jumping, no progress animation is drawn.
                    if (this.nodeScanTime > 0 && !taskBlocksJump) {
                        if (this.hoveredNode != null && !this.hoveredNode.equals(this.selectedNode)) {
                            this.scanSprite.setFrame((int) ((this.scanSprite.getRawFrameCount() - 2) * ((float) this.nodeScanTime / this.scanTime)));
                            this.scanSprite.setRefPixelPosition(Pointer.position.x, Pointer.position.y);
                            this.scanSprite.paint(Globals.graphics);
                        } else if (!this.level.getWorld().isTravelling() && MenuRenderer.isBlinkTick()) {
                            this.scanSprite.setFrame(this.scanSprite.getRawFrameCount() - 2);
                            this.scanSprite.setRefPixelPosition(Pointer.position.x, Pointer.position.y);
                            this.scanSprite.paint(Globals.graphics);
                        }
                    }
                } else {
                    if (this.selectedNode == null) {
                        this.hoveredNode = null;
                    }
                    this.nodeScanTime = 0;
                }
            }
        }
        // A lock is released once its unit is waiting or stopped, which also frees targetBusy for
        // the unit scan below.
        if (this.lockedUnit != null && (this.lockedUnit.isWaiting() || this.lockedUnit.isStopped())) {
            this.lockedUnit = null;
            targetBusy = false;
            this.scanCandidate = null;
        }
        boolean unitHovered = false;
        // Units are drawn and scanned only with a scanner fitted.
        if (this.hasScanner && this.units != null) {
            for (int i = 0; i < this.units.length; ++i) {
                final Entity entity;
                // Invisible parts are skipped, and waiting units only count if lootable.
                if ((entity = this.units[i]).part.isVisible() && (!entity.isWaiting() || entity.lootable)) {
                    this.locate(camera, entity);
                    // A lootable entity that is stopped or waiting counts as loot. The same test
                    // is used for drones and for candidateIsLoot below.
                    final boolean isLoot = entity.lootable && (entity.isStopped() || entity.isWaiting());
                    if (!entity.isStopped() && !entity.isWaiting() || entity.lootable) {
                        final boolean locked = entity.equals(this.lockedUnit);
                        final Material[] slot;
                        // Weapon range lines are drawn only for units not stopped and only when
                        // weapon slot 1 exists and is not null.
                        if (!entity.isStopped() && this.level.getWorld().weapons.hasSlot(1) && (slot = this.level.getWorld().weapons.slots[1]) != null) {
                            // range lines from the aiming weapons to the target
                            Globals.graphics.setStrokeStyle(1);
                            for (int j = 0; j < slot.length; ++j) {
                                final Material material;
                                // Only active materials of kind 6 or 7 draw a line, and only when
                                // the target is inside getRange().
                                if ((material = slot[j]) != null && (material.kind == 7 || material.kind == 6) && material.active) {
                                    this.cameraPos.set(material.handles[0]);
                                    this.targetPos = entity.transformPosition(this.targetPos);
                                    this.targetPos.subtract(this.cameraPos);
                                    final int length;
                                    // Colour fades from green near to red at the range limit:
                                    // length 3000 with range 4000 gives ratio 0.75, red 191 and
                                    // green 63, so 0xFFBF3F00.
                                    if ((length = this.targetPos.length()) < material.getRange()) {
                                        float ratio;
                                        if ((ratio = length / (float) material.getRange()) > 1.0f) {
                                            ratio = 1.0f;
                                        }
                                        Globals.graphics.setColor(0xFF000000 | (int) (ratio * 255.0f) << 16 | (int) ((1.0f - ratio) * 255.0f) << 8);
                                        // The line runs from the target marker to a point offset
                                        // from the weapon handle's screen position along the
                                        // handle-to-marker direction, scaled by 16; z is zeroed so
                                        // only the screen plane counts.
                                        camera.toScreen(this.cameraPos);
                                        this.targetPos.x = this.screenX;
                                        this.targetPos.y = this.screenY;
                                        this.targetPos.z = 0;
                                        this.targetPos.subtract(this.cameraPos);
                                        this.targetPos.z = 0;
                                        this.targetPos.x <<= 12;
                                        this.targetPos.y <<= 12;
                                        this.targetPos.normalize();
                                        this.targetPos.scale(16);
                                        this.cameraPos.add(this.targetPos);
                                        Globals.graphics.drawLine(this.screenX, this.screenY, this.cameraPos.x, this.cameraPos.y);
                                    }
                                }
                            }
                            // Stroke style goes back to 0 so later drawing is not dashed.
                            Globals.graphics.setStrokeStyle(0);
                        }
                        // Counts every live, active, non-loot isHostile unit each frame; a count
                        // above 0 requests the hostile alarm at the end of draw().
                        if (entity.isActive() && !entity.dead && !isLoot && entity.part.isHostile) {
                            ++this.hostileCount;
                        }
                        // On screen, only units within 24000 on each axis of the player, a box and
                        // not a sphere, get bars; type 9996 is always drawn in the far style.
                        if (this.onScreen) {
                            this.cameraPos = playerPart.getPosition(this.cameraPos);
                            this.targetPos = entity.part.getPosition(this.targetPos);
                            if (this.cameraPos.x - this.targetPos.x <= 24000 && this.cameraPos.x - this.targetPos.x >= -24000 && this.cameraPos.y - this.targetPos.y <= 24000 && this.cameraPos.y - this.targetPos.y >= -24000 && this.cameraPos.z - this.targetPos.z <= 24000 && this.cameraPos.z - this.targetPos.z >= -24000 && entity.getType() != 9996) {
                                // enabled is true for near units and false for far ones; the
                                // hidden-HUD branch resets it for all.
                                entity.enabled = true;
                                if (isLoot) {
                                    Globals.graphics.drawImage(this.bracketBox, this.screenX, this.screenY, 3);
                                } else {
                                    // shield and hull bars beside the marker
                                    final int frame = entity.part.isHostile ? 0 : (entity.part.isAllied ? 6 : 4);
                                    // A unit at 50% shield gives 8 of the 16 bar pixels, and the
                                    // clip starts at screenY, so only the lower half of the filled
                                    // frame shows.
                                    this.barHeight = (int) (entity.part.getShieldPercent() / 100.0f * 16.0f);
                                    this.barSprite.setFrame(frame + 1);
                                    this.barSprite.setPosition(this.screenX + 8 + 2, this.screenY - 8);
                                    this.barSprite.paint(Globals.graphics);
                                    this.barSprite.setFrame(frame);
                                    // The clip keeps only the bottom barHeight rows of the filled
                                    // frame over its background; it is restored to the full screen
                                    // right after.
                                    Globals.graphics.setClip(0, this.screenY - 8 + 16 - this.barHeight, Globals.screenWidth, this.barHeight);
                                    this.barSprite.paint(Globals.graphics);
                                    Globals.graphics.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
                                    // The hull bar repeats the shield steps 5 pixels further right
                                    // with the fixed frames 3 and 2.
                                    this.barHeight = (int) (entity.part.getHullPercent() / 100.0f * 16.0f);
                                    this.barSprite.setFrame(3);
                                    this.barSprite.setPosition(this.screenX + 8 + 7, this.screenY - 8);
                                    this.barSprite.paint(Globals.graphics);
                                    this.barSprite.setFrame(2);
                                    Globals.graphics.setClip(0, this.screenY - 8 + 16 - this.barHeight, Globals.screenWidth, this.barHeight);
                                    this.barSprite.paint(Globals.graphics);
                                    Globals.graphics.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
                                    // The lock-on image marks only the locked unit.
                                    if (locked) {
                                        Globals.graphics.drawImage((entity.part.isHostile ? this.lockonEnemy : (entity.part.isAllied ? this.lockonFriend : this.lockonNeutral)), this.screenX, this.screenY, 3);
                                    }
                                }
                            } else {
                                // Far units get a far bracket if locked and a radar icon
                                // otherwise; far loot still gets the box bracket.
                                final Image image = isLoot ? this.bracketBox : (locked ? (entity.part.isHostile ? this.bracketEnemyFar : (entity.part.isAllied ? this.bracketFriendFar : this.lockonNeutral)) : (entity.part.isHostile ? this.radarEnemy : (entity.part.isAllied ? this.radarFriend : this.radarNeutral)));
                                Globals.graphics.drawImage(image, this.screenX, this.screenY, 3);
                                entity.enabled = false;
                            }
                            // Hover needs an unfrozen world and a live unit or loot; after one
                            // unit is hovered only canFire units can take over, and loot must be
                            // stopped.
                            if (!this.level.getWorld().isFrozen() && (!entity.dead || isLoot) && (!unitHovered || entity.canFire) && (isLoot && entity.isStopped() || !isLoot)) {
                                // With auto-tractor, the first eligible loot becomes the loot
                                // target without waiting for the pointer.
                                if (isLoot && this.lootTarget == null && this.autoTractor) {
                                    this.lootTarget = entity;
                                    unitHovered = true;
                                    this.scanCandidate = entity;
                                } else {
                                    final int left = Pointer.position.x - 30;
                                    final int top = Pointer.position.y - 30;
                                    // The 60-pixel box counts only for loot with a tractor, or for
                                    // other units once scanning is unlocked and no jump is
                                    // possible.
                                    if (this.screenX > left && this.screenX < left + 60 && this.screenY > top && this.screenY < top + 60 && ((isLoot && this.hasTractor) || (this.scanUnlocked && !this.canJump))) {
                                        // A new candidate restarts the timer.
                                        if (this.scanCandidate != entity) {
                                            this.unitScanTime = 0;
                                        }
                                        this.scanCandidate = entity;
                                        unitHovered = true;
                                    }
                                }
                            }
                        } else if (isLoot) {
                            // Off-screen loot shows the radar icon under a junk icon if dead, a
                            // void crate for kind 9, or a plain crate.
                            Globals.graphics.drawImage(this.radarLoot, this.screenX, this.screenY, 3);
                            Globals.graphics.drawImage(this.units[i].dead ? this.junkIcon : ((this.units[i].kind == 9) ? this.voidCrateIcon : this.crateIcon), this.screenX, this.screenY, 3);
                        } else {
                            // Off-screen units show the radar icon for their stance, in its lock
                            // variant for the locked unit.
                            final Image image = entity.part.isHostile ? (locked ? this.radarEnemyLock : this.radarEnemy) : (entity.part.isAllied ? (locked ? this.radarFriendLock : this.radarFriend) : (locked ? this.radarNeutralLock : this.radarNeutral));
                            Globals.graphics.drawImage(image, this.screenX, this.screenY, 3);
                        }
                    }
                }
            }
            // The unit scan resolves only when the world is not locked, not paused and no other
            // target keeps targetBusy set.
            if (!this.level.getWorld().isLocked() && !paused && !targetBusy) {
                final boolean candidateIsLoot = this.scanCandidate != null && this.scanCandidate.lootable && (this.scanCandidate.isStopped() || this.scanCandidate.isWaiting());
                if (this.lockedUnit != null && (this.lockedUnit.isWaiting() || this.lockedUnit.isStopped())) {
                    this.lockedUnit = null;
                }
                if (unitHovered) {
                    this.unitScanTime += delta;
                    // Plain units use scanTime; loot and canFire units use tractorTime.
                    if (this.unitScanTime > (!candidateIsLoot && !this.scanCandidate.canFire ? this.scanTime : this.tractorTime)) {
                        if (!candidateIsLoot && !this.scanCandidate.canFire) {
                            // The identify step runs only when the lock changes, not on each
                            // repeat of the timer.
                            if (this.lockedUnit != this.scanCandidate) {
                                this.lockedUnit = this.scanCandidate;
                                if (this.autoIdentify) {
                                    this.cameraPos = playerPart.getPosition(this.cameraPos);
                                    this.targetPos = this.lockedUnit.part.getPosition(this.targetPos);
                                    // Auto-identify needs the unit strictly within 24000 on each
                                    // axis.
                                    if (this.cameraPos.x - this.targetPos.x < 24000 && this.cameraPos.x - this.targetPos.x > -24000 && this.cameraPos.y - this.targetPos.y < 24000 && this.cameraPos.y - this.targetPos.y > -24000 && this.cameraPos.z - this.targetPos.z < 24000 && this.cameraPos.z - this.targetPos.z > -24000) {
                                        int[] spawnTable;
                                        if ((spawnTable = this.lockedUnit.spawnTable) != null) {
                                            // spawnTable holds pairs of id and count; the first id
                                            // with a count above 0 is queued. For {5, 0, 8, 2}, id
                                            // 8 is queued.
                                            for (int j = 0; j < spawnTable.length; j += 2) {
                                                if (spawnTable[j + 1] > 0) {
                                                    hudPanel.queueStatus(spawnTable[j], 1, false, false, false, true);
                                                    break;
                                                }
                                            }
                                        } else {
                                            // A unit without a spawn table gets message 22
                                            // instead.
                                            hudPanel.setMessage(22, this.level.getWorld());
                                        }
                                    }
                                }
                            }
                        } else {
                            // Loot and canFire units both become the loot target here.
                            this.lootTarget = this.scanCandidate;
                            if (!this.hasTractor) {
                                hudPanel.setMessage(9, this.level.getWorld());
                                this.lootTarget = null;
                            }
                        }
                        // The timer restarts after each completion, so continued hovering repeats
                        // the action every threshold period.
                        this.unitScanTime = 0;
                    }
                    // Tractor progress starts after 500 time units. With tractorTime 2500, a timer
                    // of 1500 and 12 frames, the frame is (int)(10 × 1000 / 2000) = 5; lock
                    // progress starts at 0 over scanTime.
                    if (this.unitScanTime > (!candidateIsLoot && !this.scanCandidate.canFire ? 0 : 500) && this.scanCandidate != null && !this.scanCandidate.equals(!candidateIsLoot && !this.scanCandidate.canFire ? this.lockedUnit : this.lootTarget)) {
                        this.scanSprite.setFrame((int) ((this.scanSprite.getRawFrameCount() - 2) * ((float) (this.unitScanTime - (!candidateIsLoot && !this.scanCandidate.canFire ? 0 : 500)) / (!candidateIsLoot && !this.scanCandidate.canFire ? this.scanTime : this.tractorTime - 500))));
                        this.scanSprite.setRefPixelPosition(Pointer.position.x, Pointer.position.y);
                        this.scanSprite.paint(Globals.graphics);
                    }
                } else {
                    // The candidate is kept while its scan still holds a loot or lock target.
                    if (candidateIsLoot && this.lootTarget == null || !candidateIsLoot && this.lockedUnit == null) {
                        this.scanCandidate = null;
                    }
                    this.unitScanTime = 0;
                }
            }
        }
        // Candidates are refilled on every call, so an asteroid is only a candidate while it is
        // under the pointer now.
        int candidateCount = 0;
        for (int i = 0; i < this.candidates.length; ++i) {
            this.candidates[i] = -1;
        }
        // A pending unit scan, loot target, selected station or selected node stops drone
        // hovering.
        final boolean targetSelected = this.scanCandidate != null && this.lockedUnit == null || this.lootTarget != null || this.selectedStation != null || this.selectedNode != null;
        boolean droneHovered = false;
        // Drones are skipped during cutscenes, including their on-screen markers.
        if (!this.level.getWorld().isCutscene() && this.drones != null) {
            for (int i = 0; i < this.drones.length; ++i) {
                final Entity drone;
                // Same filter as units: lootable drones that are stopped or waiting, or drones
                // still moving.
                if ((drone = this.drones[i]).lootable && (drone.isStopped() || drone.isWaiting()) || (!drone.isStopped() && !drone.isWaiting())) {
                    this.locate(camera, drone);
                    final boolean isLoot = drone.lootable && (drone.isStopped() || drone.isWaiting());
                    if (this.onScreen) {
                        // Drones count as Asteroid here; only those above 15% size can be hovered,
                        // and never while a jump is possible.
                        if (!targetSelected && !unitHovered && !droneHovered && !paused && ((Asteroid) drone).getSizePercent() > 15 && !this.canJump) {
                            if (isLoot && this.lootTarget == null && this.autoTractor) {
                                this.lootTarget = drone;
                                droneHovered = true;
                                this.scanCandidate = drone;
                            } else {
                                final int left = Pointer.position.x - 20;
                                final int top = Pointer.position.y - 20;
                                // A 40-pixel box, unclipped asteroids only, once scanning is
                                // unlocked and at most four per call.
                                if (this.screenX > left && this.screenX < left + 40 && this.screenY > top && this.screenY < top + 40 && !((Asteroid) drone).clipped && this.scanUnlocked && candidateCount < 4) {
                                    this.candidates[candidateCount] = i;
                                    ++candidateCount;
                                }
                            }
                        }
                        final int reverseLevel;
                        // The meteor class mark is drawn only for a reverse level of 0, using
                        // frame 0.
                        if (this.showMeteorClass && (reverseLevel = ((Asteroid) drone).getReverseLevel()) == 0) {
                            this.meteorClassSprite.setFrame(reverseLevel);
                            this.meteorClassSprite.setRefPixelPosition(this.screenX, this.screenY);
                            this.meteorClassSprite.paint(Globals.graphics);
                        }
                        if (isLoot) {
                            Globals.graphics.drawImage(this.bracketBox, this.screenX, this.screenY, 3);
                        }
                    } else if (isLoot) {
                        Globals.graphics.drawImage(this.radarLoot, this.screenX, this.screenY, 3);
                        Globals.graphics.drawImage(this.asteroidIcon, this.screenX, this.screenY, 3);
                    }
                }
            }
            // pick the candidate under the cursor that is closest to the camera
            int bestDistance = 999999;
            int best = -1;
            for (int j = 0; j < 5; ++j) {
                int index;
                if ((index = this.candidates[j]) >= 0) {
                    // projected and screenPoint are reused as scratch here. The winner is the
                    // candidate nearest the player's position; a distance of 999999 or more never
                    // wins.
                    this.projected = this.drones[index].transformPosition(this.projected);
                    this.screenPoint = playerPart.getPosition(this.screenPoint);
                    this.projected.subtract(this.screenPoint);
                    final int value;
                    // The strict comparison keeps the earlier index when two distances are equal.
                    if ((value = this.projected.length()) < bestDistance) {
                        bestDistance = value;
                        best = index;
                    }
                }
            }
            if (best >= 0) {
                // A different asteroid restarts the timer.
                if (this.hoveredDrone != this.drones[best]) {
                    this.droneScanTime = 0;
                }
                this.hoveredDrone = this.drones[best];
                droneHovered = true;
            }
            // Drone scanning waits while a unit is hovered or the game is paused.
            if (!unitHovered && !paused) {
                if (this.scannedDrone != null) {
                    if (this.scannedDrone.isStopped()) {
                        this.scannedDrone = null;
                    }
                    // scannedDrone is set to null on each such call and set again below while the
                    // timer stays over its threshold.
                    this.scannedDrone = null;
                }
                final boolean droneIsLoot = this.hoveredDrone != null && this.hoveredDrone.lootable && (this.hoveredDrone.isStopped() || this.hoveredDrone.isWaiting());
                if (droneHovered && !this.level.getWorld().isLocked()) {
                    this.droneScanTime += delta;
                    // The drone threshold is 200 shorter than scanTime: with 8000 the action fires
                    // from 7801 on, on every call after that.
                    if (this.droneScanTime > this.scanTime - 200) {
                        if (droneIsLoot) {
                            // Without a tractor, loot posts message 9 on each call past the
                            // threshold; without a mining scanner, other asteroids post message
                            // 20.
                            if (!this.hasTractor) {
                                hudPanel.setMessage(9, this.level.getWorld());
                            } else {
                                this.lootTarget = this.hoveredDrone;
                            }
                        } else if (!this.hasMiningScanner) {
                            hudPanel.setMessage(20, this.level.getWorld());
                        } else {
                            this.scannedDrone = this.hoveredDrone;
                        }
                    }
                    if (this.droneScanTime > 500) {
                        if (this.hoveredDrone != null && !this.hoveredDrone.equals(droneIsLoot ? this.lootTarget : this.scannedDrone)) {
                            int frame;
                            // Frames run over count minus 1 from 500 on. With scanTime 8000, 12
                            // frames and a timer of 4250, the frame is (int)(11 × 3750 / 7500) =
                            // 5; the final frame is never drawn here.
                            if ((frame = (int) ((this.scanSprite.getRawFrameCount() - 1) * ((float) (this.droneScanTime - 500) / (this.scanTime - 500)))) < this.scanSprite.getRawFrameCount() - 1) {
                                this.scanSprite.setFrame(frame);
                                this.scanSprite.setRefPixelPosition(Pointer.position.x, Pointer.position.y);
                                this.scanSprite.paint(Globals.graphics);
                            }
                        } else if (MenuRenderer.isBlinkTick()) {
                            this.scanSprite.setFrame(this.scanSprite.getRawFrameCount() - 2);
                            this.scanSprite.setRefPixelPosition(Pointer.position.x, Pointer.position.y);
                            this.scanSprite.paint(Globals.graphics);
                        }
                    }
                } else {
                    // hoveredDrone is kept while its scan still holds a loot target or scanned
                    // drone.
                    if (droneIsLoot && this.lootTarget == null || !droneIsLoot && this.scannedDrone == null) {
                        this.hoveredDrone = null;
                    }
                    this.droneScanTime = 0;
                }
            }
        }
        // the hostile count is counted afresh each frame
        if (this.hostileCount > 0) {
            this.hostileCount = 0;
            // units has at least one entry here because only the unit loop raises hostileCount;
            // kind 9 for units[0] selects track 9.
            if (Globals.gameMode != 3) {
                if (this.units[0].kind != 9) {
                    // variant 0 plays track 1, and variants 1 and 2 both play track 4.
                    if (variant == 0) {
                        Globals.sound.playMusic(1);
                        return;
                    }
                    if (variant == 1) {
                        Globals.sound.playMusic(4);
                        return;
                    }
                    if (variant == 2) {
                        Globals.sound.playMusic(4);
                        return;
                    }
                    return;
                }
                Globals.sound.playMusic(9);
            }
        } else if (Globals.gameMode != 4 && Globals.gameMode != 0) {
            if (GameState.getCurrentLocation().getKind() == 3) {
                Globals.sound.playMusic(6);
                return;
            }
            if (GameState.getCurrentLocation().getKind() == 0) {
                Globals.sound.playMusic(8);
                return;
            }
            if (GameState.getCurrentLocation().getKind() == 1) {
                Globals.sound.playMusic(10);
                return;
            }
            if (GameState.getCurrentLocation().getKind() == 2) {
                Globals.sound.playMusic(4);
                return;
            }
            if (GameState.getTutorialStage() < 2) {
                Globals.sound.playMusic(5);
                return;
            }
        }
        this.hostileCount = 0;
    }

    /**
     * Maps the last hovered node's slot index to the slot value of the current location.
     */
    public final int currentSlotIndex() {
        return GameState.getCurrentLocation().getSlots()[this.selectedSlot];
    }

    /**
     * Draws one bottom-right readout with priority selected node, scanned drone, locked unit, then
     * selected station.
     */
    public final void drawTargetInfo(HudPanel hudPanel) {
        if (!this.visible) {
            return;
        }
        if (this.selectedNode != null) {
            TextRenderer.drawAligned(GameState.getStationNames()[this.selectedSlot], Globals.screenWidth - 2, Globals.screenHeight - TextRenderer.getLineHeight() - 2, 1, 18);
            return;
        }
        Entity target;
        // scannedDrone wins over lockedUnit, which wins over selectedStation.
        if ((target = ((this.scannedDrone != null) ? this.scannedDrone : ((this.lockedUnit != null) ? this.lockedUnit : ((this.selectedStation != null) ? this.selectedStation : null)))) != null) {
            final boolean isDrone = target.equals(this.scannedDrone);
            final boolean isStation = target.equals(this.selectedStation);
            // Reads stations[0] and stations[3], so stations must hold at least four entries, as
            // filled by draw().
            String s = (this.selectedStation == this.stations[0]) ? this.stationLabels[0] : ((this.selectedStation == this.stations[3]) ? this.stationLabels[3] : this.stationLabels[1]);
            if (isDrone) {
                // The drone readout shows the asteroid's item icon, its class frame at the corner
                // and resource string 569 plus typeId as the name.
                FaceSprites.drawIcon(((Asteroid) target).typeId, hudPanel.itemsImage, Globals.screenWidth - 2, Globals.screenHeight - TextRenderer.getLineHeight() - 2, 40);
                this.meteorClassSprite.setFrame(((Asteroid) target).getReverseLevel());
                this.meteorClassSprite.setRefPixelPosition(Globals.screenWidth - 2, Globals.screenHeight - 2);
                this.meteorClassSprite.paint(Globals.graphics);
                TextRenderer.drawAligned(Globals.resources.getString(569 + ((Asteroid) target).typeId), Globals.screenWidth - 4 - this.meteorClassSprite.getHeight(), Globals.screenHeight - TextRenderer.getLineHeight() - 2, 1, 18);
                return;
            }
            if (!isStation) {
                // Units show the logo frame equal to their kind.
                this.logoSprite.setFrame(target.kind);
                this.logoSprite.setRefPixelPosition(Globals.screenWidth - 2, Globals.screenHeight - TextRenderer.getLineHeight() - 2);
                this.logoSprite.paint(Globals.graphics);
            }
            // A label equal to resource string 833 is drawn in style 2 on blink ticks only; off
            // the blink tick nothing is drawn past the logo.
            if (target.label != null && target.label.equals(Globals.resources.getString(833))) {
                if (MenuRenderer.isBlinkTick()) {
                    TextRenderer.drawAligned(target.label, Globals.screenWidth - 2, Globals.screenHeight - TextRenderer.getLineHeight() - 2, 2, 18);
                    return;
                }
            } else {
                // Unlabelled units fall back to resource string 229 plus their kind.
                String label = isStation ? s : ((target.label != null) ? target.label : Globals.resources.getString(229 + target.kind));
                if (!isStation) {
                    // Units show the shield percentage after the name, stations do not.
                    label = label + " " + target.part.getShieldPercent() + "%";
                } else {
                    if (GameState.isHeroReady()) {
                        // Stations use logo frame 9 with a ready hero, otherwise the frame of the
                        // location kind.
                        this.logoSprite.setFrame(9);
                    } else {
                        this.logoSprite.setFrame(GameState.getCurrentLocation().getKind());
                    }
                    this.logoSprite.setRefPixelPosition(Globals.screenWidth - 2, Globals.screenHeight - TextRenderer.getLineHeight() - 2);
                    this.logoSprite.paint(Globals.graphics);
                }
                TextRenderer.drawAligned(label, Globals.screenWidth - 2, Globals.screenHeight - TextRenderer.getLineHeight() - 2, 1, 18);
            }
        }
    }

    /**
     * Turns the gap from the player to (x, y, z) into a whole meter string.
     */
    private String formatDistance(final int x, final int y, final int z, final Part playerPart) {
        this.cameraPos = playerPart.getPosition(this.cameraPos);
        this.halfPos.x = this.cameraPos.x >> 1;
        this.halfPos.y = this.cameraPos.y >> 1;
        this.halfPos.z = this.cameraPos.z >> 1;
        final int halfX = x >> 1;
        final int halfY = y >> 1;
        final int halfZ = z >> 1;
        // Coordinates are halved and squared as floats (Bounds), so far gaps do not overflow. The
        // sum is divided by 4096, so root comes out as the full distance divided by 128.
        final float squared = ((this.halfPos.x - halfX) * (this.halfPos.x - halfX) + (this.halfPos.y - halfY) * (this.halfPos.y - halfY) + (this.halfPos.z - halfZ) * (this.halfPos.z - halfZ)) / 4096.0f;
        // Twenty halvings starting at 65536 reach roots up to about 131072 and end with a step of
        // 0.0625.
        float step = 65536.0f;
        float root = 65536.0f;
        // square root by bisection
        for (int i = 0; i < 20; ++i) {
            step *= 0.5f;
            final float diff;
            // An exact match leaves root unchanged for the rest of the steps.
            if ((diff = squared - root * root) > 0.0f) {
                root += step;
            } else if (diff < 0.0f) {
                root -= step;
            }
        }
        // The root is truncated before multiplying, so output moves in steps of 12: a gap of 12800
        // gives a sum of 10000, root 100 and 1200.
        final int meters = (int) root * 12;
        String s = "" + meters + "m";
        if (meters >= 1000) {
            final int remainder;
            String s2;
            if ((remainder = meters % 1000) >= 100) {
                s2 = "" + remainder;
            } else {
                s2 = "0";
            }
            s2.substring(0, 1);
            s = "" + meters + "m";
        }
        // Returns the meter count followed by "m", for example "1200m".
        return s;
    }

    /**
     * Returns the asteroid chosen by the last completed drone scan, or null.
     */
    public final Entity getSelectedTarget() {
        return this.scannedDrone;
    }

    public final void clearSelection() {
        // Also cleared by draw() on its next unpaused call without a hovered unit, then set again
        // only while the drone timer stays above its threshold.
        this.scannedDrone = null;
    }

    /**
     * Returns the unit locked by a completed unit scan, or null once released.
     */
    public final Entity getLockedTarget() {
        return this.lockedUnit;
    }

    public static void initStatics() {
    }

    /**
     * Resets the shared track choice to variant 0.
     */
    public static void clearStatics() {
        variant = 0;
    }
}
