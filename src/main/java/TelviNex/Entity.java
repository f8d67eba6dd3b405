package TelviNex;

/**
 * Base class for the dynamic objects placed in a <b>SpaceLevel</b>.
 */
public abstract class Entity{
    /**
     * State values read here: 4 is stopped (isStopped), 3 is waiting (isWaiting), 5 is retired and
     * 1 is running (set by reset).
     */
    protected short state = 0;
    protected int speed = 2;
    public Part part;
    public Renderable node;
    public Model model;
    protected int type;
    protected int slot;
    protected int kind;
    protected SpaceLevel spaceLevel;
    protected WaypointPath controller;
    protected Effect effect;
    protected Vector3 position = new Vector3();
    protected Vector3 target = new Vector3();
    protected int placeX;
    protected int placeY;
    protected int placeZ;
    protected boolean autoFire;
    public boolean hidden;
    public boolean dead;
    public boolean lootable;
    /**
     * Pairs of item template index and remaining amount. rollDrop and hasSpawns read it two
     * entries at a time, so the length must be even.
     */
    protected int[] spawnTable;
    public Renderable shadowNode;
    protected Renderable altNode;
    protected boolean blocked;
    protected boolean bonus;
    protected boolean ready;
    protected int charges;
    protected boolean active;
    protected int delay;
    protected int phase;
    protected Entity parent;
    protected boolean done;
    protected int frames;
    
    public String label;
    
    public boolean canFire;
    
    public boolean paused;
    
    protected boolean visible;
    
    public boolean enabled = true;

    /**
     * Get the visibility state of this entity.
     *
     * @return The current visibility state.
     */
    public final boolean getVisible() {
        return visible;
    }

    /**
     * Set the visibility of this entity and its associated model and node.
     *
     * @param visible The new visibility state.
     */
    public final void setVisible(boolean visible) {
        // Model and node are updated together, and whichever is null is skipped. The flag is kept
        // even when neither is attached.
        this.visible = visible;
        if (model != null) {
            model.setVisible(visible);
        }
        if (node != null) {
            node.setVisible(visible);
        }
    }

    /**
     * x, y and z are given to node.setPosition. They are kept in placeX, placeY and placeZ, which
     * attachModel later reuses. part must not be null, because setOwner is called even without a
     * node.
     */
    public Entity(int type, int race, Part part, Renderable node, int x, int y, int z) {
        kind = race;
        this.part = part;
        world = body = part;
        this.node = node;
        this.type = type;
        if (this.node != null) {
            this.node.setPosition(x, y, z);
            this.node.setRotation(0, 0, 0);
            this.part.node = node.getNode();
        }
        this.part.setOwner(this);
        paused = false;
        this.placeX = x;
        this.placeY = y;
        this.placeZ = z;
        hidden = false;
        dead = false;
        lootable = false;
        autoFire = false;
        blocked = false;
        bonus = false;
        ready = false;
        active = false;
        if (position == null) {
            position = new Vector3();
        }
        done = false;
        label = null;
        visible = true;
    }

    /**
     * Attach a model as this entity's 3D model.
     *
     * @param model Model 3D to use
     * @param slot The slot of the entity to use
     */
    public final void attachModel(Model model, int slot) {
        this.slot = slot;
        this.model = model;
        // The model is placed at the coordinates stored by the constructor. part.node now points
        // at the model's node, replacing the one set from the constructor's node.
        this.model.setPosition(this.placeX, this.placeY, this.placeZ);
        this.model.setRotation(0, 0, 0);
        part.node = model.getNode();
    }

    /**
     * Mark this entity as being done (no longer needed).
     *
     * @param done ignored, the entity is always marked as done
     */
    public final void markDone(boolean done) {
        this.done = true;
    }

    /**
     * Check if this entity is marked as done (no longer needed).
     *
     * @return true if the entity is done, false otherwise
     */
    public final boolean isDone() {
        return done;
    }

    /**
     * Release the references held by this entity.
     */
    public void release() {
        // part is cleared first, so applyWorldState, stop, halt, retire, reset and rollDrop
        // throw if called after release.
        part = null;
        if (node != null) {
            node.release();
        }
        node = null;
        model = null;
        spaceLevel = null;
        controller = null;
        // The effect is stopped before its reference is dropped.
        if (effect != null) {
            effect.stop();
        }
        effect = null;
        altNode = null;
    }

    /**
     * Enables or disables the part associated with this entity.
     *
     * @param enable true to enable the part, false to disable it.
     */
    public void applyWorldState(boolean enable) {
        part.setEnabled(enable);
    }

    /**
     * Disable the part of this entity.
     *
     * @param b ignored
     */
    public final void stop(boolean b) {
        applyWorldState(false);
    }

    /**
     * Roll for a collectable object dropped by this entity.
     *
     * @param hud HudPanel class that reports the dropped object.
     */
    public final void rollDrop(HudPanel hud) {
        // A stopped or waiting entity stops being lootable and has its part disabled before the
        // roll.
        if (isStopped() || isWaiting()) {
            lootable = false;
            applyWorldState(false);
        }
        shadowNode = null;
        Item spawn = null;
        int remaining = 0;
        // Only the first pair with a positive amount is rolled; later pairs wait for later calls.
        for (int i = 0; i < spawnTable.length; i += 2) {
            remaining = spawnTable[i + 1];
            if (remaining > 0) {
                // nextInt(n) yields 0..n-1 and max raises 0 to 1, so the roll never exceeds the
                // remaining amount. With 10 left it takes 1 to 9; with 1 left it takes exactly 1
                // and the entry reaches 0.
                int amount = MathUtil.max(1, Globals.random.nextInt(remaining));
                spawn = GameData.getItemTemplates()[spawnTable[i]].createItem(amount);
                //Remove the rolled amount from the table
                spawnTable[i + 1] -= amount;
                //Only roll one type of spawn item at a time
                break;
            }
        }
        // When nothing is left to roll, there is no kill report, score or status. spaceLevel must
        // have been set through setSpaceLevel before a spawn is produced.
        if (spawn != null) {
            if (part.boss) {
                spaceLevel.markComplete();
            }
            GameState.getWorld().onKeyPressed(kind);
            boolean questItem = (autoFire) && (spawn.getId() == 116 || spawn.getId() == 117);
            // The amount counts as cargo picked up and is added as an item only if the player can take it.
            // Otherwise the status is queued with its third flag set and nothing is added.
            if (GameState.getPlayer().canAdd(spawn.getAmount())) {
                GameState.addCargoPickedUp(spawn.getAmount());
                if (questItem) {
                    spawn.setBonus(true);
                }
                GameState.getPlayer().addItem(spawn);
                spaceLevel.score += spawn.getAmount();
                // Only one of these applies, in this order: the bonus case, kind 9, then item ids
                // 132 to 153. Those ids map to achievementFlags 0 to 21, so id 140 sets index 8.
                if (questItem) {
                    bonus = true;
                } else if (kind == 9) {
                    GameState.mapY += spawn.getAmount();
                } else if (spawn.getId() >= 132 && spawn.getId() < 154) {
                    GameState.achievementFlags[(spawn.getId() - 132)] = true;
                }
                hud.queueStatus(spawn.getId(), spawn.getAmount(), false, questItem, false, false);
            } else
            {
                if (questItem) {
                    blocked = true;
                }
                hud.queueStatus(spawn.getId(), spawn.getAmount(), true, false, false, false);
            }
        }
    }

    /**
     * Check if this entity is marked as active.
     *
     * @return true if the entity is active, false otherwise
     */
    public final boolean isActive() {
        return active;
    }

    /**
     * Activates the current object with the specified delay.
     *
     * @param active ignored, the object is always activated
     * @param delay the delay
     */
    public final void activate(boolean active, int delay) {
        // Always sets phase 2, overwriting any phase given earlier by setTarget.
        this.active = true;
        this.delay = delay;
        phase = 2;
    }

    /**
     * Set the entities current phase and target.
     *
     * @param phase the phase to use.
     * @param target The entity that is the target of the aggressor.
     */
    public void setTarget(int phase, Entity target) {
        this.phase = phase;
        parent = target;
    }

    /**
     * Set the speed of the entity.
     *
     * @param speed The entities new speed
     */
    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * Set the level the entity belongs to.
     *
     * @param spaceLevel SpaceLevel this entity belongs to.
     */
    public final void setSpaceLevel(SpaceLevel spaceLevel) {
        this.spaceLevel = spaceLevel;
    }

    /**
     * Set the effect attached to this entity.
     *
     * @param effect the effect attached to this entity.
     * @see TelviNex.Effect
     */
    public final void setEffect(Effect effect) {
        this.effect = effect;
    }

    /**
     * Set the controller - or waypoint path that should be attached to this entity.
     *
     * @param controller the new controller for this entity. Must be of type WaypointPath.
     * @see TelviNex.WaypointPath
     */
    public final void setController(WaypointPath controller) {
        this.controller = controller;
    }

    /**
     * Get the waypoint path attached to this entity.
     *
     * @return the controller associated with this entity.
     * @see TelviNex.WaypointPath
     */
    public final WaypointPath getController() {
        return controller;
    }

    /**
     * Set the material of the given slot of this entity's part. Slots outside 0..3 are ignored.
     *
     * @param mat the new material
     * @param i the material slot
     */
    public final void setMaterial(Material mat, int i) {
        // The slot gets a fresh one-element array, dropping any other materials it held. Nothing
        // happens when the part has no materials array.
        if (part.materials != null && i <= 3 && i >= 0) {
            part.materials[i] = new Material[1];
            part.materials[i][0] = mat;
        }
    }

    /**
     * Get the type associated with this entity.
     *
     * @return the type associated with this entity.
     */
    public final int getType() {
        return type;
    }

    /**
     * Get the position of this entity's node or model.
     *
     * @param inout The vector receiving the position.
     * @return the position, or null if the entity has neither node nor model.
     */
    public Vector3 transformPosition(Vector3 inout) {
        // The node wins over the model when both exist.
        if (node != null) {
            return node.getPosition(inout);
        } else if (model != null) {
            return model.getPosition(inout);
        }
        return null;
    }

    /**
     * Check if the entity is stopped.
     *
     * @return true if the entity is stopped, false otherwise
     */
    public final boolean isStopped() {
        if (state == 4) {
            return true;
        }
        return false;
    }

    /**
     * Indicates whether this entity is waiting.
     *
     * @return true if the entity is waiting, false otherwise.
     */
    public final boolean isWaiting() {
        if (state == 3) {
            return true;
        }
        return false;
    }

    /**
     * Stops the entity and disables its part.
     */
    public final void halt() {
        // halt goes through applyWorldState, so subclass overrides run. retire and reset call
        // part.setEnabled directly and bypass them.
        state = 4;
        applyWorldState(false);
    }

    /**
     * Sets the entity as retired.
     */
    public final void retire() {
        // State 5 is tested by neither isStopped nor isWaiting.
        state = 5;
        part.setEnabled(false);
    }

    /**
     * Resets the entity to its running state.
     */
    public final void reset() {
        state = 1;
        part.setEnabled(true);
    }

    /**
     * Set the alternative node for this entity.
     *
     * @param node The node to set as this entity's alternative node.
     */
    public final void setAltNode(Renderable node) {
        altNode = node;
    }

    /**
     * Build the shadow for this entity.
     * 
     * @param type an integer specifying the type of shadow to build.
     */
    public final void buildShadow(int type) {
        // Each type picks its own node and scale. Any type other than 0, 2 or 3 falls back to the
        // last case.
        if (type == 0) {
            shadowNode = Factory.createNode(17);
            shadowNode.setScale(16384, 16384, 16384);
        } else if (type == 2) {
            shadowNode = Factory.createNode(9996);
            shadowNode.setScale(2048, 2048, 2048);
        } else if (type == 3) {
            shadowNode = Factory.createNode(6767);
            shadowNode.setScale(2048, 2048, 2048);
        } else //default to a standard small quad
        {
            shadowNode = Factory.createNode(6769);
            shadowNode.setScale(512, 512, 512);
        }
        shadowNode.setLayer(2);
        //Align to parent node or model matrix
        shadowNode.setTransform(node != null ? node.getTransform() : model.getTransform());
        // part now refers to the shadow node instead of the entity's node or model, and the entity
        // is set as its owner again.
        part.node = shadowNode.getNode();
        part.setOwner(this);
    }

    /**
     * Update the entity state with the current frame time delta.
     * 
     * @param timeDelta Time since the last update.
     */
    public abstract void update(long timeDelta);

    /**
     * Check if the point lies inside this entity.
     * 
     * @param x x of the point
     * @param y y of the point
     * @param z z of the point
     * @return true if the point lies inside, false otherwise.
     */
    public abstract boolean contains(int x, int y, int z);

    /**
     * Check if a shot at the given point hits this entity.
     * 
     * @param point Position of the shot.
     * @return false unless overridden
     */
    public boolean isHitAt(Vector3 point) {
        return false;
    }

    /**
     * Check if this entity has any item spawns left to give.
     * 
     * @return true if the entity has spawns left, false otherwise
     */
    public final boolean hasSpawns() {
        // Returns false for a null table, unlike rollDrop, which reads spawnTable
        // unconditionally.
        if (spawnTable != null) {
            for (int i = 0; i < spawnTable.length; i += 2) {
                if (spawnTable[i + 1] > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Get the position that should be aimed at to hit this entity.
     * 
     * @param position source position
     * @return null unless overridden
     */
    public Vector3 getAim(Vector3 position) {
        return null;
    }

    /**
     * Does nothing unless overridden.
     */
    public void onEnter() {
    }

    /**
     * Does nothing unless overridden.
     * 
     * @param damage Amount of damage inflicted
     * @param killedBy Type of item that hit this entity
     * @param millis Time value
     */
    public void onHit(int damage, int killedBy, int millis) {
    }

    /**
     * Render the node of this entity, or its model when it has no node.
     */
    public void render() {
        // The model is rendered only when there is no node.
        if (node != null) {
            Globals.renderer.render(node);
            return;
        }
        Globals.renderer.render(model);
    }

    /** Other owners' names of part (TargetHud: world; GameScreen3: body). */
    public Part world;
    public Part body;
    /** AI state used by SpaceLevel and Fighter. */
    public boolean autoTarget = true;
    public boolean showIcon = true;
    public WaypointPath formation;
    public int homeX;
    public int homeY;
    public OrbitPath orientation = new OrbitPath();
    protected boolean patrol;
    protected boolean wander;
    protected boolean wingman;
    protected int squadIndex;

    /** The scene node that stands for this entity: its node, else its model. */
    protected final SceneNode shape() {
        return node != null ? node : model;
    }

    /** Moves the entity (node and model) and makes the point its home. */
    public void setPosition(int x, int y, int z) {
        homeX = placeX = x;
        homeY = placeY = y;
        placeZ = z;
        if (node != null) node.setTranslation(x, y, z);
        if (model != null) model.setTranslation(x, y, z);
    }

    public final void setState(int state) {
        this.state = (short) state;
    }

    /** Neither dying (3) nor gone (4). */
    public final boolean isAlive() {
        return state != 3 && state != 4;
    }

    /** Alias of !isAlive (HudPanel). */
    public final boolean isDestroyed() {
        return !isAlive();
    }

    /** Alias of applyWorldState (GameScreen). */
    public final void setActive(boolean enable) {
        applyWorldState(enable);
    }

    /** True when the entity has no route point left to fly to. */
    public boolean isIdle() {
        return controller == null || controller.getCurrent() == null;
    }

    /** Drops the current route and target so new orders can be given. */
    public void resetAI() {
        controller = null;
        parent = null;
        phase = 0;
    }

    /** Runs the entity and keeps it moving: its route loops, or it roams around its home. */
    public final void startPatrol() {
        state = 1;
        patrol = true;
    }

    public final void setWanderer() {
        wander = true;
    }

    /** An independent ship picks no targets by itself. */
    public final void setIndependent(boolean independent) {
        autoTarget = !independent;
    }

    public final void setTargetable(boolean targetable) {
        part.setVisibleFlag(targetable);
    }

    public final void setSquad(boolean wingman, int index) {
        this.wingman = wingman;
        squadIndex = index;
    }

    public final boolean isWingman() {
        return wingman;
    }
}
