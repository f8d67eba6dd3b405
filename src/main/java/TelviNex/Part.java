package TelviNex;

/**
 * Combat body of a ship, rock or object: hull, shield, armour, weapons, target lists and the
 * friend/foe flags. Damage goes to the shield first; armour cuts what reaches the hull by its
 * percentage (capped at 90).
 */
public class Part {
    public SceneNode node;
    public OrbitPath transform;
    public float radius;
    public Material[][] materials;
    public boolean boss;
    public boolean active = true;
    /** Hostile to the player (HUD enemy marker). */
    public boolean isHostile;
    /** Friendly to the player (HUD friend marker). */
    public boolean isAllied;
    public int posX;
    public int posY;
    public int posZ;
    public int kills;
    public int deaths;

    private Entity owner;
    private int hp;
    private int maxHp;
    private int armor;
    private int shield;
    private int maxShield;
    private int reward;
    private int flags;
    private boolean alerted;
    private boolean friendly;
    private boolean visibleFlag = true;
    private int combatTimer;
    private float drift;
    private float stun;
    private int cruiseSpeed;
    private int reach;
    private final Vector3 direction = new Vector3(0, 0, 4096);
    private Part[] targets;
    private Part[] enemies;

    public Part(float radius, int hp, int slots0, int slots1, int slots2) {
        this.radius = radius;
        this.hp = this.maxHp = hp;
        materials = new Material[4][];
    }

    public final void setOwner(Entity owner) { this.owner = owner; }
    /** Alias of setOwner (Asteroid). */
    public final void attach(Entity owner) { setOwner(owner); }
    public final Entity getOwner() { return owner; }

    public final void setEnabled(boolean enabled) { active = enabled; }
    public final void setActive(boolean active) { this.active = active; }
    public final boolean isActive() { return active; }

    public final void setHealth(int hp) { this.hp = hp; if (hp > maxHp) maxHp = hp; }
    public final int getHealth() { return hp; }
    /** Aliases of setHealth/getHealth (Asteroid, Drone, GameScreen3). */
    public final void setHitPoints(int hp) { setHealth(hp); }
    public final int getHitPoints() { return hp; }
    public final void setHp(int hp) { this.hp = hp; }
    public final int getHp() { return hp; }
    public final void setMaxHp(int maxHp) { this.maxHp = maxHp; }
    public final int getMaxHp() { return maxHp; }
    /** The shield, which flight saves and restores under this name. */
    public final void setMp(int mp) { shield = mp; }
    public final int getMp() { return shield; }
    public final boolean hasFlag(int flag) { return (flags & (1 << flag)) != 0; }
    public final void setFlag(int flag) { flags |= 1 << flag; }

    public final void setArmor(int armor) { this.armor = armor; }
    public final void setShield(int shield) { this.shield = this.maxShield = shield; }
    public final float getShieldPercent() { return maxShield <= 0 ? 0 : shield * 100 / maxShield; }
    public final float getHullPercent() { return maxHp <= 0 ? 0 : MathUtil.max(0, hp) * 100 / maxHp; }
    public final float getArmorPercent() { return MathUtil.min(90, armor); }
    public final boolean isDestroyed() { return hp <= 0; }
    public final boolean isVisible() { return active && visibleFlag; }

    public final void setAlerted(boolean alerted) { this.alerted = alerted; if (alerted) friendly = false; }
    public final boolean isAlerted() { return alerted; }
    public final void setFriendly(boolean friendly) { this.friendly = friendly; if (friendly) alerted = false; }
    public final boolean isFriendly() { return friendly; }
    public final void setVisibleFlag(boolean visible) { visibleFlag = visible; }
    public final boolean isVisibleFlag() { return visibleFlag; }
    public final boolean isInCombat() { return combatTimer > 0; }
    public final void setReward(int reward) { this.reward = reward; }

    /** Cruise speed (units per second) and the distance within which targets are engaged. */
    public final void setSpeed(int speed, int reach) { cruiseSpeed = speed; this.reach = reach; }
    public final int getCruiseSpeed() { return cruiseSpeed; }
    public final int getReach() { return reach; }
    /** Impact drift: speed and direction given by the last hit. */
    public final void setSpeed(float speed) { drift = speed; }
    public final float getSpeed() { return drift; }
    public final float getDrift() { return drift; }
    public final void setDrift(float speed) { drift = speed; }
    /** Stun time left in ms. */
    public final float getStun() { return stun; }
    public final void setStun(float ms) { stun = ms; }
    public final Vector3 getDirection() { return direction; }

    public final void setTargets(Part[] targets) { this.targets = targets; }
    public final void setEnemies(Part[] enemies) { this.enemies = enemies; }
    public final Part[] getParts() { return targets; }
    public final Part[] getEnemies() { return enemies; }
    public final Part getPartAt(int i) { return targets[i]; }

    /** World position: the owner's position, else posX/Y/Z. */
    public final Vector3 getPosition(Vector3 out) {
        if (out == null) out = new Vector3();
        if (owner == null || owner.transformPosition(out) == null) {
            out.set(posX, posY, posZ);
        }
        return out;
    }

    /** True when the point lies in this body: the owner's hit volume, else the radius box. */
    public final boolean contains(Vector3 p, Vector3 scratch) {
        if (owner != null && owner.isHitAt(p)) return true;
        scratch = getPosition(scratch);
        return Math.abs(p.x - scratch.x) < radius && Math.abs(p.y - scratch.y) < radius && Math.abs(p.z - scratch.z) < radius;
    }

    /**
     * A hit: shield first, then armour-reduced hull damage. dir (may be null) starts the impact
     * drift, stunMs a stun. Returns true when this hit destroyed the body.
     */
    public final boolean hit(int damage, Vector3 dir, int stunMs, Part shooter) {
        if (hp <= 0 || !active) return false;
        combatTimer = 10000;
        if (dir != null) {
            direction.set(dir);
            direction.normalize();
            drift = 1.0F;
        }
        if (stunMs > stun) stun = stunMs;
        if (shield > 0) {
            shield -= damage;
            damage = shield < 0 ? -shield : 0;
            if (shield < 0) shield = 0;
        }
        damage -= damage * MathUtil.min(90, armor) / 100;
        hp -= damage;
        if (hp <= 0) {
            deaths++;
            if (shooter != null) shooter.kills++;
            return true;
        }
        return false;
    }

    /** Counts down the combat time. */
    public final void update(long ms) {
        if (combatTimer > 0) combatTimer -= (int) ms;
    }
}
