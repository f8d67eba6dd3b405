package TelviNex;

/**
 * The player's ship controller: steering, speed, the weapon groups (0 guns, 1 secondary, 2
 * equipment), the autopilot to an entity or a route point, the gate jump, the system-node travel,
 * mining (approach a rock, then the MiningBar game) and collecting from wrecks.
 */
public final class Clock {
    private static final float MAX_SPEED = 4.0F;
    /** The ship's node under its callers' names. */
    public Model playerPart;
    public Model body;
    public Model playerShip;
    public Model sceneNode;
    /** The ship's combat body under its callers' names. */
    public Part ownPart;
    public Part stats;
    public Part defense;
    /** Weapon groups; also reached as weapons.slots (TargetHud). */
    public Material[][] slots = new Material[3][];
    public final Clock weapons = this;
    public MessagePopup dialogBox;
    /** The locked mining or loot target. */
    public Entity lockedTarget;
    public int lockLevel;

    private SpaceLevel level;
    private TargetHud hud;
    private boolean flashPending;
    /** station of the scanned node the autopilot heads for (fire on a node), -1 none */
    private int nodeStation = -1;
    private Effect engine;
    private WaypointPath path;
    private final Vector3 pos = new Vector3();
    private final Vector3 dir = new Vector3(0, 0, 4096);
    private final Vector3 tmp = new Vector3();
    private int yaw;
    private float speed;
    private int frameMs;
    private int selected;
    private int fireBlock;
    private boolean input = true;
    private boolean stopped;
    private boolean altMode;
    // autopilot
    private Entity target;
    private Point3D point;
    private boolean arrived;
    // jump, travel, locks
    private Vector3 jumpTarget;
    private boolean holding;
    private boolean travelling;
    private int travelTime;
    private boolean mining;
    private boolean collecting;
    private int collectTime;
    private MiningBar miningBar;
    private SpringCamera camera;
    private IkSolver ikSolver;

    public Clock(Part part) {
        ownPart = stats = defense = part;
    }

    public final void setShip(int shipIndex, int race) {
        playerPart = body = playerShip = sceneNode = GameData.modelFor(shipIndex, race);
    }

    public final void setLevel(SpaceLevel level) { this.level = level; }
    public final void setEffect(Effect engine) { this.engine = engine; }
    public final void setSlotItems(Material[] items, int group) { slots[group] = items; }
    public final void setPath(WaypointPath path) { this.path = path; }
    public final void setFormation(WaypointPath path) { this.path = path; }
    public final void clearFormation() { path = null; }

    // position and heading

    public final void setPosition(int x, int y, int z) {
        pos.set(x, y, z);
        place();
    }

    public final void moveTo(Vector3 p) { setPosition(p.x, p.y, p.z); }
    public final Vector3 getPosition() { return pos; }
    /** The ship's position, the point the gate and station tests use. */
    public final Vector3 getAim() { return pos; }
    public final float getSpeed() { return speed; }

    private void place() {
        ownPart.posX = pos.x;
        ownPart.posY = pos.y;
        ownPart.posZ = pos.z;
        Viewpoint.position.set(pos);
        if (playerPart != null) playerPart.setTranslation(pos.x, pos.y, pos.z);
    }

    private void turn(int angle) {
        yaw += angle;
        dir.set(MathUtil.sin(yaw), 0, MathUtil.cos(yaw));
        if (playerPart != null) playerPart.getLocalTransform().setDirection(dir);
    }

    public final void turnLeft(int ms) { turn(ms * 2); }
    public final void turnRight(int ms) { turn(-ms * 2); }
    public final void accelerate(int ms) { speed = Math.min(MAX_SPEED, speed + ms / 500.0F); }
    public final void brake(int ms) { speed = Math.max(0, speed - ms / 500.0F); }

    // weapons

    /** Fires weapon group 'group' (0 guns, 1 the selected secondary). */
    public final void fire(int ms, int group) {
        if (fireBlock > 0 || stopped || slots[group] == null) return;
        for (int i = 0; i < slots[group].length; i++) {
            Material m = slots[group][i];
            if (m != null && (group == 0 || i == selected)) {
                Item ammo = group == 1 ? ammo(m.itemId) : null;
                if (group == 1 && ammo == null) continue;
                tmp.set(m.offset == null ? new Vector3() : m.offset);
                if (playerPart != null) playerPart.getLocalTransform().transform(tmp, tmp);
                else tmp.add(pos);
                if (m.fire(ownPart, tmp, dir) && ammo != null) ammo.addAmount(-1);
            }
        }
    }

    /** The installed secondary item of that id while it has rounds left, else null. */
    private static Item ammo(int itemId) {
        Item[] items = GameState.getPlayer().getSlotItems(1);
        for (int i = 0; items != null && i < items.length; i++) {
            if (items[i] != null && items[i].getId() == itemId && items[i].getAmount() > 0) return items[i];
        }
        return null;
    }

    /** Blocks firing for 300 ms, so the key that closed an overlay does not fire. */
    public final void blockFire() { fireBlock = 300; }
    public final void selectNext() { if (slots[1] != null) selected = (selected + 1) % slots[1].length; }
    public final boolean hasSlot(int group) { return slots[group] != null && slots[group].length > 0; }
    public final boolean hasSecondary() { return hasSlot(1) && slots[1][selected] != null; }
    public final int getSelectedItemId() { return hasSecondary() ? slots[1][selected].itemId : -1; }
    public final boolean isPrimaryReady() { return hasSlot(0) && slots[0][0] != null && slots[0][0].isReady(); }
    public final float getPrimaryCharge() { return hasSlot(0) && slots[0][0] != null ? slots[0][0].getCharge() : 0; }
    public final float getSecondaryCharge() { return hasSecondary() ? slots[1][selected].getCharge() : 0; }
    public final boolean isSecondaryCharging() { return hasSecondary() && !slots[1][selected].isReady(); }
    /** The equipment group works as a boost while its first item reloads. */
    public final boolean isBoosting() { return hasSlot(2) && slots[2][0] != null && !slots[2][0].isReady(); }
    public final void triggerEquipment() { if (hasSlot(2)) fire(0, 2); }
    /** Selects the secondary weapon of the item and fires it. */
    public final void useItem(int itemId) {
        for (int i = 0; slots[1] != null && i < slots[1].length; i++) {
            if (slots[1][i] != null && slots[1][i].itemId == itemId) {
                selected = i;
                fire(0, 1);
            }
        }
    }

    // autopilot

    public final void setTarget(Entity e) {
        nodeStation = -1;
        target = e;
        point = null;
        arrived = false;
    }

    public final void setTarget(Point3D p) {
        nodeStation = -1;
        point = p;
        target = null;
        arrived = false;
    }

    /** Locks a rock for mining or a wreck for collecting; a second call (or null) cancels. */
    public final void setTarget(Entity e, SpringCamera cam, TargetHud hud) {
        camera = cam;
        if (mining || collecting || e == null) {
            if (collecting && hud != null) hud.lootTarget = null;
            cancelLock();
            return;
        }
        lockedTarget = e;
        // a wreck (also a blown-up rock) with loot left is collected, a live rock mined
        if (e.lootable && e.hasSpawns()) collecting = true;
        else if (e instanceof Asteroid) mining = true;
        else lockedTarget = null;
    }

    private void cancelLock() {
        mining = collecting = false;
        miningBar = null;
        lockedTarget = null;
        lockLevel = 0;
    }

    public final void cancelAll() {
        cancelLock();
        setTarget((Entity) null);
    }

    /** Fire on a scanned node: the autopilot heads for its body; TargetHud then starts the trip. */
    public final void unlock() {
        cancelLock();
        input = true;
        int station = hud == null ? -1 : hud.currentSlotIndex();
        int slot = GameState.getCurrentLocation().indexOf(station);
        if (slot >= 0 && level != null) {
            Vector3 body = level.getScene().getNodes()[slot + 1].transformGlobal(new Vector3());
            setTarget(new Point3D(body.x, body.y, body.z, null));
            nodeStation = station;
        }
    }
    public final Entity getTarget() { return target; }
    public final boolean isActive() { return target != null || point != null; }
    public final boolean isIdle() { return isActive() && arrived; }
    public final boolean isFocused() { return target != null && arrived; }
    public final boolean isFollowing() { return point != null; }
    /** Autopilot bound for the gate. */
    public final boolean isBoundForGate() { return target instanceof Beacon && ((Beacon) target).isGate(); }
    /** Arrived at the tutorial ship. */
    public final boolean isDocking() { return target instanceof Dreadnought && arrived; }
    /** Can dock: the autopilot isn't bound for another goal (the gate lies behind the station). */
    public final boolean canDock() { return input && !holding && !stopped && (!isActive() || target instanceof Station); }

    // jump gate and system travel

    public final void attachCameras(SpringCamera cam, IkSolver ik) { camera = cam; ikSolver = ik; }
    public final void setCamera(SpringCamera cam) { camera = cam; }
    /** true starts the jump through the gate (input off), false ends it. */
    public final void attachTo(SpringCamera cam, boolean start) {
        camera = cam;
        holding = start;
        input = !start;
    }
    public final void setTargetPosition(Vector3 p) { jumpTarget = new Vector3(p); }
    public final boolean isHolding() { return holding; }
    public final boolean isCutscene() { return holding || travelling; }
    /** Starts the travel to the hovered body of the system. */
    public final void activate(SpringCamera cam) {
        camera = cam;
        travelling = true;
        travelTime = 0;
        input = false;
    }
    public final boolean isTravelling() { return travelling; }
    public final boolean isExiting() { return travelling && travelTime > 3000; }
    public final boolean isRunning() { return speed > 0; }
    public final boolean isStopped() { return stopped || ownPart.isDestroyed(); }
    public final boolean isPaused() { return !input; }
    public final boolean isFrozen() { return holding || travelling || stopped; }
    public final boolean isLocked() { return mining; }
    public final boolean isCollecting() { return collecting; }
    public final boolean isMiningGameOn() { return miningBar != null; }
    public final int getMiningAmount() { return miningBar == null ? 0 : miningBar.getValue(); }
    /** Station of the node the autopilot heads for (TargetHud's canJump), -1 none. */
    public final int getNodeStation() { return nodeStation; }
    public final boolean setAltMode(boolean alt) {
        altMode = alt;
        return mining || collecting;
    }

    public final int getHpValue() { return ownPart.getHp(); }
    public final float getHullPercent() { return ownPart.getHullPercent(); }
    public final void markFlag(int flag) { ownPart.setFlag(flag); }
    public final void setVisible(boolean visible) { if (playerPart != null) playerPart.setEnabled(visible); }
    public final void setInputEnabled(boolean on) { input = on; }
    public final void setEnabled(boolean on) { input = on; }
    public final void stop() { stopped = true; speed = 0; }
    /** The white fade (SpaceLevel): the HUD flashes on the next frame. */
    public final void flash() { flashPending = true; }

    /** Per-frame movement: autopilot, jump, travel, impact drift. */
    public final void update(boolean inputOn, Camera cam) {
        input = inputOn && !holding && !travelling;
        update();
    }

    public final void update() {
        // the player's record keeps the flight's hull and shield (GameScreen3 reads them back)
        GameState.getPlayer().setStats(ownPart.getHp(), ownPart.getMp());
        if (stopped) return;
        if (holding && jumpTarget != null) {
            tmp.set(jumpTarget);
            tmp.subtract(pos);
            if (tmp.length() > 100) {
                tmp.scaleTo(Math.min(tmp.length(), 400));
                pos.add(tmp);
            }
        } else if (isActive() && !arrived) {
            Vector3 goal = point != null ? point : target.transformPosition(new Vector3());
            if (goal == null) goal = pos;
            // a route point (the asteroid field lies off the plane) is flown to straight; another
            // goal level, then up or down once it is in reach across
            int reach = point != null ? 2000 : isBoundForGate() ? 1000 : 5000;
            long dx = goal.x - pos.x, dz = goal.z - pos.z;
            if (steerTo(goal, reach, point != null || dx * dx + dz * dz < (long) reach * reach)) {
                arrived = true;
                if (point != null && path != null) path.advanceIfNear(point.x, point.y, point.z);
            }
        } else if (lockedTarget != null && miningBar == null) {
            // a locked rock or wreck: fly straight at it (also up or down) until in reach
            steerTo(lockedTarget.transformPosition(new Vector3()), 5000, true);
        }
        // speed 1 covers 5 units a millisecond, whatever the frame rate
        tmp.set(dir);
        tmp.scaleTo((int) (speed * 5 * frameMs));
        pos.add(tmp);
        if (ownPart.getSpeed() > 0) {
            // the drift keeps to the ship's plane: the ship can't climb or dive back
            tmp.set(ownPart.getDirection().x, 0, ownPart.getDirection().z);
            tmp.scaleTo((int) (ownPart.getSpeed() * 100));
            tmp.add(pos);
            // a hit jolts the ship, but its drift stops short of the station's dock box
            if (level == null || !level.hitsMainStation(tmp)) pos.set(tmp);
            ownPart.setSpeed(ownPart.getSpeed() * 0.9F < 0.05F ? 0 : ownPart.getSpeed() * 0.9F);
        }
        if (path != null) path.advanceIfNear(pos.x, pos.y, pos.z);
        place();
    }

    /** Heads for goal at a speed by distance; true (and stopped) once within reach. */
    private boolean steerTo(Vector3 goal, int reach, boolean pitch) {
        tmp.set(goal);
        tmp.subtract(pos);
        int d = tmp.length();
        if (d < reach) {
            speed = 0;
            return true;
        }
        turn(angleTo(MathUtil.atan2(tmp.x, tmp.z)));
        if (pitch) {
            dir.set(tmp);
            dir.scaleTo(4096);
            if (playerPart != null) playerPart.getLocalTransform().setDirection(dir);
        }
        speed = Math.min(MAX_SPEED, 0.5F + d / 10000.0F);
        return false;
    }

    private int angleTo(int heading) {
        int d = (heading - yaw) & 4095;
        if (d > 2048) d -= 4096;
        return MathUtil.clamp(d, -64, 64);
    }

    /**
     * Per-frame ship logic: timers, mining (fly to the rock, then the mining game until it ends,
     * crediting the yield as ore), collecting from a wreck every 500 ms while in reach, and the
     * radio box.
     */
    public final void render(int ms, TargetHud hud, HudPanel panel, MessagePopup popup, int keys) {
        dialogBox = popup;
        this.hud = hud;
        frameMs = ms;
        if (flashPending && panel != null) {
            panel.flashHit();
            flashPending = false;
        }
        // queues the ship, which also brings its world transform (the chase camera's anchor) up to date
        if (playerPart != null) Globals.renderer.render(playerPart);
        ownPart.update(ms);
        if (fireBlock > 0) fireBlock -= ms;
        if (travelling) travelTime += ms;
        // the tractor's target (TargetHud) is collected like a locked wreck
        if (lockedTarget == null && hud != null && hud.lootTarget != null && hud.lootTarget.hasSpawns()) setTarget(hud.lootTarget, camera, hud);
        if (lockedTarget == null) return;
        tmp.set(lockedTarget.transformPosition(new Vector3()));
        tmp.subtract(pos);
        boolean inReach = tmp.length() < 6000;
        if (mining) {
            if (miningBar == null && inReach) {
                Asteroid rock = (Asteroid) lockedTarget;
                speed = 0;
                miningBar = new MiningBar(MathUtil.max(2, rock.getLevel()), rock.typeId, panel);
            }
            if (miningBar != null) {
                lockLevel = MathUtil.min(100, lockLevel + ms / 20);
                if (!miningBar.update(ms, keys)) {
                    int amount = miningBar.getValue();
                    Asteroid rock = (Asteroid) lockedTarget;
                    if (amount > 0) {
                        // the hold takes what fits (the HUD shows the overflow in red while mining)
                        int taken = MathUtil.min(amount, GameState.getPlayer().getCargoCapacity() - GameState.getPlayer().getCargoUsed());
                        if (taken > 0) GameState.getPlayer().addToCargo(GameData.getItems()[rock.typeId].copy(taken));
                        panel.queueStatus(rock.typeId, taken, false, false, false, false);
                        if (taken < amount) panel.queueStatus(rock.typeId, amount, true, false, false, false);
                    }
                    if (miningBar.isSuccess()) {
                        GameState.getPlayer().addToCargo(GameData.getItems()[rock.typeId - 154 + 165].copy(1));
                    }
                    rock.part.setHealth(0);
                    cancelLock();
                } else {
                    miningBar.draw();
                }
            }
        } else if (collecting && inReach) {
            collectTime += ms;
            if (collectTime > 500) {
                collectTime = 0;
                lockedTarget.rollDrop(panel);
                if (!lockedTarget.hasSpawns()) {
                    if (hud != null) hud.lootTarget = null;
                    cancelLock();
                }
            }
        }
    }

    /** Drops the ship's node from the scene and the controller's references. */
    public final void detach() {
        if (playerPart != null && playerPart.getGroup() != null) playerPart.getGroup().removeChild(playerPart);
        camera = null;
        ikSolver = null;
    }

    public final void shutdown() {
        detach();
        if (engine != null) engine.stop();
        engine = null;
        level = null;
        path = null;
        target = null;
        lockedTarget = null;
        miningBar = null;
    }

    /**
     * Level events for radio lines: 8 autopilot engaged, 12 under way, 16 within 10000 of unit
     * [param], 20 unit [param] destroyed, 21 mission goal met, 22 at least param kills, 23 a rock
     * or wreck locked, 24 mission failure goal met.
     */
    public final boolean isTriggered(int trigger, int param) {
        Entity[] u = level == null ? null : level.getUnits();
        Entity e = u != null && param >= 0 && param < u.length ? u[param] : null;
        switch (trigger) {
            case 8: return isActive();
            case 12: return speed > 0;
            case 16: return e != null && e.transformPosition(tmp) != null && tmp.difference(pos, tmp).length() < 10000;
            case 20: return e != null && !e.isAlive();
            case 21: return level != null && level.primarySpawner != null && level.primarySpawner.isEmpty();
            case 22: return ownPart.kills >= param;
            case 23: return mining || collecting;
            case 24: return level != null && level.secondarySpawner != null && level.secondarySpawner.check(0);
            default: return false;
        }
    }
}
