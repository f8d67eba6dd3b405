package TelviNex;

/**
 * One weapon and its projectile pool. A spent projectile sits at 50000 on every axis. Each update
 * moves the live projectiles by speed units per ms along their direction and hits the first
 * target body they enter; the owner's own side is never hit: an NPC weapon passes its side, the
 * player's weapons pass the player's friends.
 */
public final class Material {
    public Vector3[] positions;
    /** Same array as positions (the HUD's range lines read it under this name). */
    public Vector3[] handles;
    public Vector3[] directions;
    public int[] lifeLeft;
    public int lifetime;
    public float speed;
    public boolean active;
    public boolean restarted;
    public Vector3 offset;
    public Vector3 spread;
    public int itemId;
    public int itemType;
    public int kind;

    private int slot;
    private int damage;
    private final int linkedId;
    private final int reload;
    private int cooldown;
    private int rank;
    private int hitSize;
    private boolean npcWeapon;
    private Part owner;
    private SpaceLevel level;
    private TextStyle style;
    private static final Vector3 step = new Vector3();
    private static final Vector3 scratch = new Vector3();

    public Material(int slot, int damage, int count, int linkedId, int lifetime, int reload, float speed,
            Vector3 offset, Vector3 spread) {
        this.slot = slot;
        this.damage = damage;
        this.linkedId = linkedId;
        this.lifetime = lifetime;
        this.reload = reload;
        this.speed = speed;
        this.offset = offset;
        this.spread = spread;
        positions = new Vector3[count];
        directions = new Vector3[count];
        lifeLeft = new int[count];
        for (int i = 0; i < count; i++) {
            positions[i] = new Vector3(50000, 50000, 50000);
            directions[i] = new Vector3(0, 0, 4096);
        }
        handles = positions;
    }

    public final void setRank(int rank) { this.rank = rank; }
    /** Spreads the guns of one slot type side by side: index of count. */
    public final void setSlot(int index, int count) {
        if (offset != null) offset.x = (index * 2 - (count - 1)) * 150;
    }
    /** Extra hit reach of the projectiles, in tens of units. */
    public final void setScale(int scale) { hitSize = scale * 10; }
    public final void setNpcWeapon(boolean npcWeapon) { this.npcWeapon = npcWeapon; }
    public final void attach(SpaceLevel level) { this.level = level; }
    public final void setStyle(TextStyle style) { this.style = style; }
    public final int getLinkedId() { return linkedId; }
    public final int getDamage() { return damage + damage * rank / 100; }
    public final int getRange() { return (int) (speed * lifetime); }
    public final boolean isReady() { return cooldown <= 0; }
    /** Reload progress from 0 to 1. */
    public final float getCharge() { return reload <= 0 ? 1.0F : 1.0F - MathUtil.max(0, cooldown) / (float) reload; }
    public final Part getOwner() { return owner; }

    /** The bodies a homing projectile may seek. */
    public final Part[] getTargets() {
        return owner == null ? null : owner.getEnemies() != null ? owner.getEnemies() : owner.getParts();
    }

    /** Launches one projectile from 'from' heading along 'dir' when reloaded; false otherwise. */
    public final boolean fire(Part shooter, Vector3 from, Vector3 dir) {
        if (cooldown > 0) return false;
        for (int i = 0; i < positions.length; i++) {
            if (lifeLeft[i] <= 0) {
                owner = shooter;
                positions[i].set(from);
                directions[i].set(dir);
                lifeLeft[i] = lifetime;
                cooldown = reload;
                active = true;
                restarted = true;
                return true;
            }
        }
        return false;
    }

    /** Marks the weapon active while any projectile is live. */
    public final void refresh() {
        boolean live = false;
        for (int i = 0; i < lifeLeft.length; i++) live |= lifeLeft[i] > 0;
        active = live;
    }

    public final void update(long delta) {
        cooldown -= (int) delta;
        for (int i = 0; i < positions.length; i++) {
            if (lifeLeft[i] <= 0) continue;
            lifeLeft[i] -= (int) delta;
            step.set(directions[i]);
            step.scaleTo((int) (speed * delta));
            positions[i].add(step);
            if (lifeLeft[i] <= 0 || hitAny(owner == null ? null : owner.getEnemies(), i)
                    || hitAny(owner == null ? null : owner.getParts(), i)) {
                lifeLeft[i] = 0;
                positions[i].set(50000, 50000, 50000);
            }
        }
    }

    private boolean hitAny(Part[] parts, int i) {
        if (parts == null) return false;
        for (int j = 0; j < parts.length; j++) {
            Part t = parts[j];
            if (t == null || t == owner || !t.isActive() || t.isDestroyed()) continue;
            if (t.getOwner() != null && (npcWeapon ? t.isFriendly() == owner.isFriendly() : t.isFriendly() && owner.getOwner() == null)) continue;
            scratch.set(positions[i]);
            float r = t.radius;
            t.radius += hitSize;
            boolean in = t.contains(scratch, step);
            t.radius = r;
            if (in) {
                // Item type 8 stuns instead of damaging.
                t.hit(itemType == 8 ? 0 : getDamage(), directions[i], itemType == 8 ? getDamage() * 100 : 0, owner);
                return true;
            }
        }
        return false;
    }

    public final void dispose() {
        owner = null;
        level = null;
        style = null;
    }
}
