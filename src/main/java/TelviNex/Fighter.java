package TelviNex;

/**
 * AI ship. Each update it attacks the nearest enemy within reach (a hostile one the player can
 * target hunts the player at any distance), else flies to its ordered point, else follows its
 * route (looping when patrolling), else roams around its home when patrolling or wandering. It
 * turns toward its goal, moves at its cruise speed and fires its weapon when the goal lies ahead
 * and within range.
 */
public final class Fighter extends Entity {
    private final Vector3 pos = new Vector3();
    private final Vector3 dir = new Vector3(0, 0, 4096);
    private final Vector3 goal = new Vector3();
    private final Vector3 tmp = new Vector3();
    private final Vector3 offset = new Vector3();
    private boolean hasGoal;
    private boolean hold;
    private boolean leader;
    private boolean started;
    private int aggression = 1;
    private int fireMode;
    private int formationSlot = -1;
    /** wingman orders given this flight */
    private int orders;
    private Part enemy;
    /** Set by setCanFire(false); Entity.canFire is TargetHud's tractor flag, not this. */
    private boolean holdFire;

    public Fighter(int variant, int race, Part part, Renderable node, int x, int y, int z) {
        super(variant, race, part, node, x, y, z);
        pos.set(x, y, z);
        homeX = x;
        homeY = y;
        state = 1;
    }

    public final void setPosition(int x, int y, int z) {
        super.setPosition(x, y, z);
        pos.set(x, y, z);
    }

    public final Vector3 transformPosition(Vector3 out) {
        if (out == null) out = new Vector3();
        out.set(pos);
        return out;
    }

    /** Orders a flight to the point. */
    public final void setTarget(int x, int y, int z) {
        goal.set(x, y, z);
        hasGoal = true;
    }

    /** A leader flies away along z; escaping ends its route. */
    public final void setLeader(boolean leader) {
        this.leader = leader;
        if (leader) {
            setController(new WaypointPath(new int[] { pos.x, pos.y, pos.z + 150000 }));
        }
    }

    public final void setAggression(int aggression) { this.aggression = aggression; }

    /**
     * A wingman order from the quick menu. Every order flips the menu's order-1 label between hold
     * and follow, so order 1 holds on the odd orders given and follows on the even ones.
     */
    public final void setTarget(int order, Entity target) {
        super.setTarget(order, target);
        orders++;
        hold = order == 1 && orders % 2 == 1;
    }
    /** Mode 3 fires at anything in range, not only ahead. */
    public final void setFireMode(int mode) { fireMode = mode; }
    public final void setCanFire(boolean canFire) { holdFire = !canFire; }
    public final void setFormationSlot(int slot) { formationSlot = slot; }
    public final void holdPosition() { hold = true; }

    public final boolean isIdle() {
        return !hasGoal && super.isIdle() && enemy == null;
    }

    public final void resetAI() {
        super.resetAI();
        hasGoal = false;
        enemy = null;
    }

    /** An enemy of the player: alerted, or of kind 8 or 9, unless friendly (also WaveSpawner's goal 22). */
    static boolean hostile(Part p, int kind) {
        return !p.isFriendly() && (p.isAlerted() || kind == 8 || kind == 9);
    }

    private boolean hostile() {
        return hostile(part, kind);
    }

    private boolean isEnemy(Part t) {
        if (t == null || t == part || !t.isActive() || t.isDestroyed()) return false;
        Entity o = t.getOwner();
        if (o == null) return hostile();
        boolean other = hostile(t, o.kind);
        return o.isAlive() && (t.isFriendly() || part.isFriendly() || other) && hostile() != other;
    }

    public final void update(long ms) {
        int dt = (int) ms;
        part.update(ms);
        // the HUD marks an enemy red and a friend green, as MiningUnit sets them
        part.isHostile = hostile();
        part.isAllied = part.isFriendly();
        if (!started) {
            started = true;
            orientation.transform(new Vector3(0, 0, 4096), dir);
        }
        if (part.isDestroyed() && isAlive()) {
            state = 3;
            applyWorldState(false);
            if (wingman) SpaceLevel.removeLevelEntry(squadIndex);
            if (part.isFriendly()) spaceLevel.onFailureTriggered(kind);
            else spaceLevel.onUnitDestroyed();
            if (effect != null) {
                effect.startAt(pos.x, pos.y, pos.z);
            }
        }
        if (state == 3) {
            if (effect == null || effect.isFinished()) state = 4;
            else effect.update(ms);
            return;
        }
        if (state == 4 || state == 5 || state == 0) return;
        if (part.getStun() > 0) {
            part.setStun(part.getStun() - dt);
            return;
        }
        // pick the nearest enemy within reach; the player (a part with no owner) is hunted at any
        // distance, so a hostile above or below the player's plane still comes to fight, unless
        // the player can't target this ship (stage 4's far-off pirate)
        enemy = null;
        Part[] targets = part.getParts();
        int reach = part.getReach() * (aggression + 1) / 2;
        int best = Integer.MAX_VALUE;
        if (targets != null && (autoTarget || part.isInCombat())) {
            for (int i = 0; i < targets.length; i++) {
                if (isEnemy(targets[i])) {
                    int d = targets[i].getPosition(tmp).difference(pos, offset).length();
                    if (d < best && (d < reach || targets[i].getOwner() == null && part.isVisible())) {
                        best = d;
                        enemy = targets[i];
                    }
                }
            }
        }
        // wingman orders (quick menu): 4 attacks the given target, 2 keeps by the player, 1 holds or
        // keeps by the player (see setTarget), 3 hunts freely
        if (wingman && phase == 4 && parent != null && parent.isAlive()) enemy = parent.part;
        boolean moving = true;
        if (enemy != null) {
            enemy.getPosition(goal);
        } else if (wingman && (phase == 1 || phase == 2) && spaceLevel.getWorld() != null) {
            goal.set(spaceLevel.getWorld().getPosition());
            moving = !near(goal, 3000);
        } else if (hasGoal) {
            if (near(goal, 2000)) hasGoal = false;
        } else if (controller != null && controller.getCurrent() != null) {
            controller.advanceIfNear(pos.x, pos.y, pos.z);
            if (controller.getCurrent() == null && patrol && !leader) controller.reset();
            moving = controller.getCurrent() != null;
            if (moving) goal.set(controller.getCurrent());
        } else if (patrol || wander) {
            setTarget(homeX - 20000 + Globals.random.nextInt(40000), homeY - 5000 + Globals.random.nextInt(10000),
                    placeZ - 20000 + Globals.random.nextInt(40000));
        } else {
            moving = false;
        }
        if (formationSlot >= 0 && enemy == null) goal.x += (formationSlot + 1) * 1500;
        if (moving) {
            // turn toward the goal, then move along the heading
            goal.difference(pos, tmp).normalize();
            tmp.subtract(dir);
            tmp.scale(MathUtil.min(4096, dt * 4));
            dir.add(tmp);
            dir.normalize();
            int step = part.getCruiseSpeed() * dt / 20;
            if (!hold && (enemy == null || best > 3000)) {
                tmp.set(dir);
                tmp.scaleTo(step);
                pos.add(tmp);
            }
            // a fight comes to the player's plane, where the player's guns (which turn only left
            // and right) reach
            if (!hold && enemy != null && spaceLevel.getWorld() != null) {
                pos.y += MathUtil.clamp(spaceLevel.getWorld().getPosition().y - pos.y, -step, step);
            }
        }
        if (part.getSpeed() > 0) {
            tmp.set(part.getDirection());
            tmp.scaleTo((int) (part.getSpeed() * dt * 2));
            pos.add(tmp);
            part.setSpeed(part.getSpeed() * 0.98F < 0.05F ? 0 : part.getSpeed() * 0.98F);
        }
        if (enemy != null && !holdFire && part.materials[0] != null && part.materials[0][0] != null) {
            Material gun = part.materials[0][0];
            goal.difference(pos, tmp);
            int d = tmp.length();
            tmp.normalize();
            if (d < gun.getRange() && (fireMode == 3 || tmp.dot(dir) > 3500)) {
                gun.fire(part, pos, dir);
            }
        }
        SceneNode s = shape();
        if (s != null) {
            s.setTranslation(pos.x, pos.y, pos.z);
            s.getLocalTransform().setDirection(dir);
        }
        orientation.setDirection(dir);
        if (altNode != null) altNode.setLocalTransform(s.getLocalTransform());
    }

    private boolean near(Vector3 p, int r) {
        return Math.abs(p.x - pos.x) < r && Math.abs(p.y - pos.y) < r && Math.abs(p.z - pos.z) < r;
    }

    public final boolean contains(int x, int y, int z) {
        return Math.abs(x - pos.x) < part.radius && Math.abs(y - pos.y) < part.radius && Math.abs(z - pos.z) < part.radius;
    }

    public final boolean isHitAt(Vector3 p) {
        return isAlive() && contains(p.x, p.y, p.z);
    }

    public final void render() {
        if (state == 4) return;
        if (state != 3) {
            super.render();
            if (altNode != null) Globals.renderer.render(altNode);
        }
    }
}
