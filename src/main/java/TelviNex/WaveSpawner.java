package TelviNex;

/**
 * Mission goal monitor over the level's units. Kinds: 3 time limit reached (count = limit in ms);
 * 12 unit [count] has finished its route (escaped); 21 unit [from - 1] destroyed; 25 unit [count]
 * reached its destination; 22 every hostile unit destroyed (an enemy MiningUnit, or Fighter.hostile:
 * neutral units, such as the miners of stage 14, don't count); all others every unit in [from, to)
 * destroyed (the count forms cover [0, count), kind 1 covers only unit [count]).
 */
public final class WaveSpawner {
    private final int kind;
    private final int from;
    private final int to;
    private final SpaceLevel level;
    /** Set once check has reported the goal. */
    public boolean goalMet;

    public WaveSpawner(int kind, int count, SpaceLevel level) {
        this(kind, kind == 1 ? count : 0, kind == 1 ? count + 1 : count, level);
    }

    public WaveSpawner(int kind, int from, int to, SpaceLevel level) {
        this.kind = kind;
        this.from = from;
        this.to = to;
        this.level = level;
    }

    /** True when the goal is met; time is the mission time for kind 3. */
    public final boolean check(int time) {
        boolean met;
        if (kind == 3) {
            met = time >= to;
        } else if (kind == 12 || kind == 25) {
            Entity e = unit(to);
            met = e != null && (kind == 12 ? e.getController() != null && e.getController().getCurrent() == null
                    : e instanceof MiningUnit && ((MiningUnit) e).hasArrived());
        } else if (kind == 21) {
            met = destroyed(unit(from - 1));
        } else {
            met = isEmpty();
        }
        if (met) {
            goalMet = true;
        }
        return met;
    }

    /** True when no unit the goal counts is left alive. */
    public final boolean isEmpty() {
        Entity[] units = level == null ? null : level.getUnits();
        if (units == null) {
            return true;
        }
        int end = kind == 22 ? units.length : Math.min(to, units.length);
        for (int i = kind == 22 ? 0 : from; i < end; i++) {
            if (!destroyed(units[i]) && (kind != 22 || units[i].part.isHostile || Fighter.hostile(units[i].part, units[i].kind))) {
                return false;
            }
        }
        return true;
    }

    private Entity unit(int i) {
        Entity[] units = level == null ? null : level.getUnits();
        return units != null && i >= 0 && i < units.length ? units[i] : null;
    }

    private static boolean destroyed(Entity e) {
        return e == null || e.part == null || e.part.isDestroyed();
    }
}
