/*
 * Simulates one asteroid. The constructor rolls random axis sizes, hit points and a level, and
 * update runs every frame while the world is active. In update the rock tumbles and drifts with
 * the world speed. A non-fixed rock is drawn no farther than 30000 from the camera. A fixed rock
 * respawns ahead of the player and is rescaled by its distance to the shared origin. Once hit
 * points reach zero, update swaps in a wreck node, plays a sound scaled by distance, starts the
 * effect and may fill spawnTable with loot. render shows the wreck until timer passes 3000, and
 * update then calls applyWorldState(false).
 */
package TelviNex;

public final class Asteroid extends Entity {
    /**
     * scratch and nodePosition are static, so all Asteroid instances share them, and their
     * contents only hold within a single call.
     */
    private static Vector3 scratch;
    private static Vector3 nodePosition;

    private int frameTime;
    private int posX;
    private int posY;
    private int posZ;
    private boolean fixed;
    private int sizeX;
    private int sizeY;
    private int sizeZ;
    private int timer;
    /**
     * Shared by every asteroid. setTarget writes it, recalcSize reads it and clearStatics clears
     * it.
     */
    private static Vector3 origin;
    private boolean rotating;
    /**
     * Reused as the respawn frame and replaced by the player part's global transform whenever a
     * world exists.
     */
    private OrbitPath pendingPath = new OrbitPath();
    private int sizePercent;
    private int level;
    private Renderable wreck;
    public boolean clipped;
    public int typeId;

    static {
        Static.regClass(36);
        initStatics();
    }

    public Asteroid(int id, Renderable node, int type, boolean fixed, int x, int y, int z) {
        super(id, -1, new Part(1500.0F, 30, 0, 0, 0), node, x, y, z);
        world.attach(this);
        this.typeId = type;
        this.posX = x;
        this.posY = y;
        this.posZ = z;
        nodePosition.set(x, y, z);
        this.fixed = fixed;
        this.clipped = false;
        // Each axis falls in 1024 to 3471.
        this.sizeX = 1024 + Globals.random.nextInt(2448);
        this.sizeY = 1024 + Globals.random.nextInt(2448);
        this.sizeZ = 1024 + Globals.random.nextInt(2448);
        // The mean axis as a percentage of 3072: axes averaging 1536 give 50, so new rocks range
        // from about 33 to 112.
        this.sizePercent = (int) ((((sizeX + sizeY + sizeZ) / 3) / 3072.0F) * 100.0F);
        // Hit points are 30 plus sizePercent, so 50 gives 80.
        world.setHitPoints(30 + (int) ((sizePercent / 100.0F) * 100.0F));
        // For example, sizePercent 33 gives 2 + (int)(48 / 100 * 5) = 4, and from 85 upward the
        // level caps at 7, so new rocks start at level 4 to 7.
        this.level = MathUtil.min(7, (2 + ((int) (((sizePercent + 15) / 100.0F) * 5.0F))));
        // A random direction in the -4096 to 4095 cube, normalized and used as the node's
        // orientation. position is reused as scratch later in update.
        position.set(-4096 + Globals.random.nextInt(8192), -4096 + Globals.random.nextInt(8192),
                -4096 + Globals.random.nextInt(8192));
        position.normalize();
        this.node.getTransform().setOrientation(position);
        this.node.moveTo(this.nodePosition);
        this.node.updateTransform(true);
        this.node.onChange(type - 154, type - 154);
        this.node.onSetup();
        this.rotating = true;
        this.hidden = true;
        this.lootable = true;
        this.state = 0;
    }

    @Override
    public final void release() {
        super.release();
        this.wreck = null;
    }

    public final int getSizePercent() {
        return this.sizePercent;
    }

    public final int getLevel() {
        return this.level;
    }

    public final int getReverseLevel() {
        // Level 7 gives 0, and a level of 0 set by recalcSize gives 7.
        return 7 - this.level;
    }

    public final void setTarget(Vector3 target) {
        // Because origin is static, this retargets every asteroid, but only this one rescales at
        // once, and only when fixed.
        this.origin = target;
        if (this.fixed) {
            recalcSize();
        }
    }

    public final void setRotating(boolean rotating) {
        this.rotating = rotating;
    }

    @Override
    public final void update(long ticks) {
        this.frameTime = (int) ticks;
        // An inactive world only resets clipped: no movement, timer or destruction happens.
        if (!world.isActive()) {
            this.clipped = false;
            return;
        }
        this.timer += this.frameTime;
        // Destruction runs once, because state 3 fails the state == 0 test on later frames.
        if (world.getHitPoints() <= 0 && this.state == 0) {
            this.nodePosition = this.node.transformLocal(this.nodePosition);
            // The wreck is created on first use and kept. release drops it.
            if (this.wreck == null) {
                this.wreck = Factory.createNode(6782);
                this.wreck.setLayer(2);
                this.wreck.setOpacity(100);
                world.attach(this);
            }
            this.wreck.setTransform(this.node.getTransform());
            this.wreck.setRenderMode((byte) 1);
            world.transform = this.wreck.getTransform();
            this.nodePosition.subtract(this.spaceLevel.getWorld().getPosition());
            // Volume falls linearly to zero at 40000. At 10000 away the ratio is 0.75, so a volume
            // of 80 plays at 60.
            float ratio = 1.0F - (MathUtil.min(40000, this.nodePosition.length()) / 40000.0F);
            int value = Globals.sound.getVolume();
            Globals.sound.play(5, (int) (value * ratio));
            this.effect.startAt(this.node.getX(), this.node.getY(), this.node.getZ());
            this.state = 3;
            this.spaceLevel.onDroneRemoved();
            // Reset here so that render times the wreck display from the moment of destruction.
            this.timer = 0;
            GameState.asteroidsMined += 1;
            if (this.lootable) {
                // A level 7 rock drops loot 40% of the time, lower levels 20%.
                if ((this.level == 7 && Globals.random.nextInt(100) < 40) || (this.level < 7
                        && Globals.random.nextInt(100) < 20)) {
                    if (this.typeId != 164) {
                        this.spawnTable = new int[2];
                        // spawnTable holds the item id (typeId, plus 11 at level 7) and the count
                        // (1 at level 7, otherwise 1 to 3).
                        this.spawnTable[0] = this.typeId + (this.level == 7 ? 11 : 0);
                        this.spawnTable[1] = this.level == 7 ? 1 : (1 + Globals.random.nextInt(3));
                        buildShadow(1);
                        return;
                    }
                    // typeId 164 never drops loot. Here and on a failed roll, lootable is cleared.
                    this.lootable = false;
                    return;
                }
                this.lootable = false;
                return;
            }
            return;
        }
        // State 4 is set by render once the wreck has been shown long enough.
        if (this.state == 4) {
            applyWorldState(false);
        } else if (this.state != 3 && this.rotating) {
            // Tumbles by a quarter of the frame ticks, so 40 ticks give 10.
            this.node.rotateX(((int) ticks) >> 2);
        }
        float speed = world.getSpeed();
        if (speed > 0.0F) {
            position.copyFrom(world.getDirection());
            // Drift shrinks with size. At speed 1, a rock of sizePercent 33 moves 686, while any
            // rock of 60 or more moves 409.
            position.scaleTo((int) (1024.0F * speed * (1.0F - (MathUtil.min(60, this.sizePercent) / 100.0F))));
            this.node.translateBy(position);
            this.posX += position.x;
            this.posY += position.y;
            this.posZ += position.z;
            this.node.scale(((int) ticks) >> 1, ((int) ticks) >> 1, ((int) ticks) >> 1);
            // Speed decays by 2% per update and snaps to 0 below 0.05, so the drift ends.
            float damp = speed * 0.98F;
            if (damp < 0.05F) {
                damp = 0;
            }
            world.setSpeed(damp);
        }
        // From here, position holds the camera's global position and scratch holds the offset from
        // the camera to the rock.
        position = Globals.renderer.getCamera().transformGlobal(position);
        this.target.set(this.posX, this.posY, this.posZ);
        this.target.subtractInto(position, this.scratch);
        int len = this.scratch.length();
        if (!fixed) {
            // Beyond 30000, the node is drawn at 30000 along the same line and shrunk by 30000 /
            // len, so at 60000 each axis is halved. The true position stays in posX, posY and
            // posZ.
            if (len > 30000) {
                this.scratch.normalize();
                this.scratch.scaleTo(30000);
                this.scratch.add(position);
                this.node.moveTo(this.scratch);
                float ratio2 = 30000.0F / len;
                int sx = (int) (ratio2 * sizeX), sy = (int) (ratio2 * sizeY), sz = (int) (ratio2 * sizeZ);
                this.node.setSize(sx, sy, sz);
                this.clipped = true;
            } else {
                this.node.setSize(this.sizeX, this.sizeY, this.sizeZ);
                this.node.setPosition(this.posX, this.posY, this.posZ);
                this.clipped = false;
            }
        } else if (len > 35000 && timer > 10000) {
            int x = Globals.random.nextInt(20000) - 10000, y = Globals.random.nextInt(20000) - 10000, z = Globals.random.nextInt(
                    2000) + 30000;
            timer = 0;
            this.scratch.set(x, y, z);
            if (this.spaceLevel.getWorld() != null) {
                pendingPath = this.spaceLevel.getWorld().playerPart.getGlobalTransform();
            } else {
                pendingPath.setIdentity();
            }
            this.target = pendingPath.transform(this.scratch, this.target);
            this.node.moveTo(this.target);
            this.posX = this.target.x;
            this.posY = this.target.y;
            this.posZ = this.target.z;
            applyWorldState(true);
            // Depends on origin having been supplied through setTarget.
            recalcSize();
        }
        // The wreck copies the node transform, so it stays in place with the rock.
        if (this.wreck != null) {
            this.wreck.setTransform(this.node.getTransform());
        }
    }

    /**
     * Scales the rock down linearly with its distance to origin, reaching nothing at 100000. At
     * 50000 away each axis is halved. If the axes sum to less than 256, level becomes 0, and
     * render then draws nothing.
     */
    private void recalcSize() {
        position.set(posX, posY, posZ);
        // This relies on setTarget having supplied origin first.
        this.target.copyFrom(this.origin);
        this.target.subtractInto(position, this.scratch);
        int remaining;
        // For example, a distance of 25000 from origin leaves 75000, a ratio of 0.75.
        float ratio = (remaining = MathUtil.max(0, 100000 - this.scratch.length())) / 100000.0F;
        int sx = (int) (sizeX * ratio), sy = (int) (sizeY * ratio), sz = (int) (sizeZ * ratio);
        if ((sx + sy + sz) < 256) {
            sizePercent = 0;
            level = 0;
            applyWorldState(false);
        } else {
            this.node.setSize(sx, sy, sz);
            // Uses the constructor's formulas on the scaled axes, so a distant rock can fall below
            // level 4.
            sizePercent = (int) ((((sx + sy + sz) / 3) / 3072.0F) * 100.0F);
            level = MathUtil.min(7, (2 + ((int) (((sizePercent + 15) / 100.0F) * 5.0F))));
        }
    }

    @Override
    public final void render() {
        // Level 0 from recalcSize hides the shadow as well.
        if (this.level > 0) {
            if (shadowNode != null) {
                Globals.renderer.render(shadowNode);
            }
            if (state == 3) {
                Globals.renderer.render(this.wreck);
                // Timer passing 3000 since destruction ends the wreck display.
                if (timer > 3000) {
                    state = 4;
                    return;
                }
            } else if (state == 0) {
                Globals.renderer.render(this.node);
            }
        }
    }

    @Override
    public final boolean isHitAt(Vector3 point) {
        return contains(point.x, point.y, point.z);
    }

    public final Vector3 getAim(Vector3 point) {
        // Returns the unit vector from point toward the node's position. The result is written
        // into point, so the caller's vector is overwritten.
        this.nodePosition = this.node.transformLocal(this.nodePosition);
        this.nodePosition.subtract(point);
        point.copyFrom(this.nodePosition);
        point.normalize();
        return point;
    }

    public final boolean contains(int x, int y, int z) {
        // A cube test: each axis offset from posX, posY and posZ must lie strictly within
        // world.radius, so points exactly on a face miss.
        if ((x - posX < world.radius && x - posX > -world.radius) && (y - posY < world.radius && y - posY > -world.radius) && (z - posZ < world.radius && z - posZ > -world.radius)) {
            return true;
        }
        return false;
    }

    public static void initStatics() {
        scratch = new Vector3();
        nodePosition = new Vector3();
    }

    /**
     * origin is cleared too, so setTarget must run again before a fixed rock rescales.
     */
    public static void clearStatics() {
        scratch = null;
        nodePosition = null;
        origin = null;
    }
}
