/*
 * Holds one game session in static fields that screens read and write directly: counters, a
 * three-slot party, a primary and a secondary task, loot entries, NPCs and the current location's
 * station lists. resetState zeroes the counters, builds one NPC per catalogue item with
 * components, opens the start systems, sets tutorial stage 0 with its first task and builds the
 * player ship before setHero makes unit 78 the hero. switchHero stocks newcomers with items, ships
 * and people, then picks the current task from the two slots. advanceTutorial moves the stage and
 * swaps the primary task, and findReadyTask reports which slot's condition holds. The static
 * initializer runs initStatics at class load.
 */
package TelviNex;

import java.util.Vector;

/**
 * Process-wide game state held entirely in static fields. resetState builds a new run, clearStatics
 * releases everything, and initStatics reallocates the arrays.
 */
public final class GameState
{
    /**
     * Raised by addExperience; tutorial stage 45 adds 40000 in one step.
     */
    private static int experience;
    private static int barTalks;
    private static long elapsedTime;
    /**
     * Compared with the threshold of kind-14 tasks in findReadyTask, and counted once in
     * updateLevelThreshold.
     */
    private static int battlesWon;
    /**
     * Compared with the threshold of kind-13 tasks, and counted twice in updateLevelThreshold.
     */
    private static int missionsDone;
    private static int level;
    /**
     * Starts at 15 in resetState and is replaced only by updateLevelThreshold.
     */
    private static int nextLevelThreshold;
    /**
     * Compared with the threshold of kind-16 tasks.
     */
    private static int stationsVisited;
    /**
     * Compared with the threshold of kind-19 tasks.
     */
    private static int itemsBuilt;
    private static int questsDone;
    private static int actionCount;
    private static int cargoPickedUp;
    private static int mapDepth;
    /**
     * 0 on a new game and raised only by advanceTutorial or setTutorialStage. Values above 44
     * count as a finished tutorial, and several other checks compare against fixed stages.
     */
    private static int tutorialStage;

    public static Joystick world;
    private static Creature player;
    /**
     * Chosen by switchHero. It may be Loot.EMPTY, and removeTask sets it to null.
     */
    private static Loot currentTask;
    /**
     * Slot 0 is the primary task and is always stored through setPrimaryTask, which activates it.
     * Slot 1 is the secondary task. findReadyTask scans them in that order.
     */
    private static Loot[] tasks;
    /**
     * Its system id decides currentLocation, the station lists and the prices in refreshItemStats.
     */
    private static Upgrade hero;
    /**
     * Newcomers fill the empty slots from index 2 downward. Once slot 0 is taken, each newcomer
     * pushes the others one slot right and goes into slot 0.
     */
    private static Upgrade[] party;
    /**
     * One unit per catalogue item that has component ids, in catalogue order. Stage 34 finds some
     * of them by unit index.
     */
    public static ArmyUnit[] npcs;
    private static ArenaInfo currentLocation;
    /**
     * Indexed by spawn position in currentLocation and rebuilt by setHero. Entries are blank while
     * the tutorial stage is 0.
     */
    private static String[] stationNames;
    /**
     * Parallel to stationNames, holding each matched unit's slot.
     */
    private static int[] stationSlots;
    /**
     * Grows one entry at a time and may hold null slots. resetState sets it to null, so the first
     * addLootItem creates it.
     */
    public static LootEntry[] loot;
    public static ItemData[] storyPeople;
    /**
     * setWingmen also sets wingmenCaller to the first of these lines.
     */
    public static String[] wingmen;
    /** The hired wingmen's caller (their leader's name) while their contract runs, else null. */
    public static String[] wingmenCaller;
    public static byte[] wingmenFace;
    public static int wingmenRace;
    public static int wingmenTimeLeft;
    public static int lastTarget;
    /**
     * Thirty flags. resetState sets each flag from the matching system's isOpen, and stage 23
     * opens location 6.
     */
    public static boolean[] unlockedLocations;
    /**
     * resetState replaces this and the three arrays below with 176 zeroed entries.
     */
    public static int[] lowestPrices;
    public static int[] highestPrices;

    public static byte[] lowestPriceStations;

    public static byte[] highestPriceStations;
    /**
     * This field and the two below copy the player's values at the end of resetState.
     */
    public static int maxHp;
    public static int currentMp;
    public static int currentHp;
    /**
     * Set to elapsedTime each time switchHero handles an actor other than emptyActor.
     */
    public static long lastTimeStamp;
    /**
     * An Upgrade with no data. switchHero skips stocking for it, and isHeroReady compares the
     * hero's name against it.
     */
    public static Upgrade emptyActor;
    /**
     * -1 on a new game and -10 once the tutorial is done. Stages 24, 26, 28 and 42 set fixed
     * values, and switchHero may draw random ones.
     */
    public static int targetLocation;
    public static int targetStation;
    public static int launchStation;
    /**
     * Counts switchHero calls that qualify for a random target. It wraps to 0 on the eleventh.
     */
    public static int idleCounter;
    public static long bonusTime;
    public static long bonusScore;
    /**
     * Eleven entries each, cleared in resetState.
     */
    public static boolean[] skillUnlocked;
    public static boolean[] skillLearned;
    public static int attackBonus;
    public static int defenseBonus;
    public static int speedBonus;
    public static int luckBonus;
    /**
     * Twenty-two entries, cleared in resetState.
     */
    public static boolean[] achievementFlags;
    public static int questProgress;
    /**
     * Indexed by the hero's system id and set in setHero.
     */
    public static boolean[] visitedSystems;
    public static int encounterCount;
    public static long totalDistance;
    public static int mapX;
    public static int mapY;
    public static int spawnCount;
    /**
     * Counts half, by integer division, in updateLevelThreshold.
     */
    public static int wingmenHired;
    public static int asteroidsMined;
    public static int bonusPoints;
    public static int penaltyPoints;
    public static int rewardPoints;
    public static int healPoints;
    public static int trapCount;

    /**
     * Merges loot by item id (paint()) and targetId, adding getTabIndex() to the existing amount.
     * Otherwise it fills the first null slot, and if there is none it grows the array by one. A
     * null array becomes a single slot filled at index 0.
     */
    public static void addLootItem(final ArmyUnit unit)
    {
        // index stays 0 when the array is created fresh. After the copy loop it equals the old
        // length, which is the new last slot. Example: a full array of 3 is copied into 4 slots,
        // and the entry goes to index 3.
        int index = 0;

        if (GameState.loot == null) {
            GameState.loot = new LootEntry[1];
        } else {
            // First pass, merge: an entry matches only when both the unit index and targetId
            // agree.
            for (int i = 0; i < GameState.loot.length; i++) {
                if (GameState.loot[i] != null && GameState.loot[i].itemId == unit.getUnitIndex()) {
                    if (GameState.loot[i].targetId == unit.targetId) {
                        GameState.loot[i].amount += unit.getCurrentCount();
                        return;
                    }
                }
            }

            // Second pass, reuse: a freed null slot is filled before the array grows.
            for (int i = 0; i < GameState.loot.length; i++) {
                if (GameState.loot[i] == null) {
                    GameState.loot[i] = new LootEntry(unit);
                    return;
                }
            }

            final LootEntry[] arr = new LootEntry[GameState.loot.length + 1];
            for (int i = 0; i < GameState.loot.length; i++) {
                arr[index++] = GameState.loot[i];
            }
            GameState.loot = null;
            GameState.loot = arr;
        }

        // Reached in the fresh-array case and the grown-array case, since both earlier passes
        // return.
        GameState.loot[index] = new LootEntry(unit);
    }

    public static LootEntry[] getLoot()
    {
        return GameState.loot;
    }

    /**
     * The same shared instance is returned every time nothing is found.
     */
    private static final LootEntry NOTHING_WAITING = new LootEntry();

    /** A finished product waiting at a station (hint F asks isReady), else an entry of nothing. */
    public static LootEntry getWaitingProduct()
    {
        // Returns the first non-null entry in array order. A null array or an array of only null
        // slots yields NOTHING_WAITING.
        for (int i = 0; GameState.loot != null && i < GameState.loot.length; i++) {
            if (GameState.loot[i] != null) {
                return GameState.loot[i];
            }
        }
        return NOTHING_WAITING;
    }

    public static boolean[] getUnlockedLocations()
    {
        return GameState.unlockedLocations;
    }

    public static void unlockLocation(final int index, final boolean state)
    {
        GameState.unlockedLocations[index] = true;
    }

    public static Upgrade[] getParty()
    {
        return GameState.party;
    }

    public static void setParty(final Upgrade[] party)
    {
        GameState.party = party;
    }

    private static Upgrade findPartyMember(final Upgrade actor)
    {
        // Scans exactly three slots, matching the party size from initStatics. Members are matched
        // by name through sameNameAs, not by identity.
        for (int i = 0; i < 3; i++) {
            if ((GameState.party[i] != null) && GameState.party[i].sameNameAs(actor)) {
                return GameState.party[i];
            }
        }

        return null;
    }

    /**
     * Makes actor the hero. A party member with the same name is reused. Otherwise the actor joins
     * the party, and a newcomer gets freshly generated stock, ships and people. The current
     * task is then re-chosen, and before the tutorial ends a random target may be picked.
     */
    public static void switchHero(final Upgrade actor)
    {
        // emptyActor skips the party and stock work, but the task selection below still runs.
        if (actor != GameState.emptyActor) {
            // A null result marks a newcomer, and only newcomers are stocked below.
            final Upgrade previous = findPartyMember(actor);
            final Upgrade member = findPartyMember(actor);

            if (member != null) {
                setHero(member);
            } else if (GameState.party[0] == null) {
                for (int i = (3 - 1); i >= 0; i--) {
                    if (GameState.party[i] == null) {
                        GameState.party[i] = actor;
                        setHero(actor);
                        break;
                    }
                }
            } else {
                // Example: [A, B, C] plus D gives [D, A, B], and C leaves the party.
                for (int i = (3 - 1); i > 0; i--) {
                    GameState.party[i] = GameState.party[i - 1];
                }

                GameState.party[0] = actor;
                setHero(actor);
            }

            if (previous == null) {
                final ItemFactory factory = new ItemFactory();
                Item[] items;

                // Unit 78 gets a fixed stock from catalogue entries 26, 55, 75 and 85 while the
                // tutorial stage is below 7.
                if ((actor.getIndex() == 78) && (GameState.tutorialStage < 7)) {
                    items = new Item[4];
                    items[0] = GameData.getItems()[26].spawn(2, 0);
                    items[1] = GameData.getItems()[55].spawn(1, 0);
                    items[2] = GameData.getItems()[75].spawn(1, 0);
                    items[3] = GameData.getItems()[85].spawn(1, 0);
                } else {
                    final Vector vector = new Vector();
                    final Item[] itemDb = GameData.getItems();
                    final ArenaInfo[] locations = Loader2.loadArenas();
                    final int rank = actor.getRank();
                    // Lower rank bound for stock: rank 3 gives 1, rank 10 gives 5.
                    final int minRank = (rank < 4) ? 1 : (rank / 2);

                    // During stages 17 to 24 there is a 40% chance of adding a copy of catalogue
                    // entry 68. This draw happens before the reseed below.
                    if ((GameState.tutorialStage > 16) && (GameState.tutorialStage < 25)) {
                        if (Globals.random.nextInt(100) < 40) {
                            vector.addElement(itemDb[68].createCopy());
                        }
                    }

                    // Reseeding from the clock makes each newcomer's stock differ between calls.
                    Globals.random.setSeed(System.currentTimeMillis());

                    for (int i = 0; i < itemDb.length; i++) {
                        final Item item = itemDb[i];
                        boolean importantItem = false;

                        // An item whose property 36 equals the actor's index is always stocked and
                        // bypasses every filter and roll.
                        if (actor.getIndex() == item.getProperty(36)) {
                            importantItem = true;
                        }

                        final int requiredRank = item.getRequiredRank();
                        // Ids 132 to 153 are tied to one location each. Only id 132 + the hero's
                        // system passes the filter: a hero in system 3 can get only id 135.
                        final boolean locationBound = (item.getId() >= 132) && (item.getId() < 154);

                        // A unit shows up in the stock only if it passes every filter here. It
                        // must have no components (those units become NPCs in resetState), must
                        // not be catalogue index 175 or 164, must need a rank no higher than the
                        // hero's, and must have non-zero chance and price. Property 35 equal to 1
                        // is allowed only when the hero's location flag is 1. A location-bound id
                        // must match the hero's system. importantItem skips all of these checks.
                        if (importantItem || ((item.getComponentIds() == null) && (i != 175) && (i != 164) && (requiredRank <= actor.getRank()) && (item.getChance() != 0) && (item.getPrice() != 0) && ((item.getProperty(35) != 1) || (locations[actor.getSystemId()].getFlag() == 1)) && ((!locationBound) || (item.getId() == (132 + actor.getSystemId()))))) {
                            final int chance = item.getChance();
                            // A second gate. Location-bound items skip the rank window, and all
                            // other items need a required rank between minRank and rank. Then the
                            // item's chance is rolled against 0 to 99, so a chance of 30 passes on
                            // 30 of the 100 values.
                            if ((importantItem || ((locationBound || ((requiredRank <= rank) && (requiredRank >= minRank))) && (Globals.random.nextInt(100) < chance)))) {
                                // The distance runs from the item's home location to the actor's
                                // system.
                                final int itemX = locations[item.getLocationIndex()].getX();
                                final int itemY = locations[item.getLocationIndex()].getY();
                                final int distance = SpatialUtil.distance(locations[actor.getSystemId()].getX(), locations[actor.getSystemId()].getY(), itemX, itemY);
                                // Base count is 5 to 19.
                                int count = 5 + Globals.random.nextInt(15);

                                // Type 4 stock grows with the distance from the item's origin
                                if ((item.getType() == 4) || (item.getType() == 1)) {
                                    if ((item.getType() == 4) && (distance > 50)) {
                                        // The multiplier is (distance - 50) / 50 * 20. At distance
                                        // 150 the raw factor is 40, and it passes through
                                        // MathUtil.clampMin with a bound of 1.
                                        count *= MathUtil.clampMin(1, (int) ((distance - 50) / 50.0f * 20.0f));
                                    }
                                } else {
                                    // Types other than 1 and 4 get a fifth of the base, at least
                                    // 1. A base of 12 gives 2, and a base of 5 to 9 gives 1.
                                    count = MathUtil.clampMin(1, count / 5);
                                }

                                vector.addElement(item.copyWithCount(count));
                            }
                        }
                    }

                    items = new Item[vector.size()];

                    for (int i = 0; i < items.length; i++) {
                        items[i] = (Item) vector.elementAt(i);
                    }
                }

                // Replaces the actor's whole item list. Ships and people are then generated from
                // the same actor.
                actor.setItems(items);
                actor.setShips(ItemFactory.rollDrops(actor));

                actor.setPeople(factory.buildOffers(actor));
            }

            GameState.lastTimeStamp = GameState.elapsedTime;
        }

        // Reset before the scan, so an actor with no matching task keeps Loot.EMPTY.
        GameState.currentTask = Loot.EMPTY;

        // Slots are scanned primary first, and the first match ends the scan.
        for (int i = 0; i < GameState.tasks.length; i++) {
            if (GameState.tasks[i] != null) {
                // A repeatable kind-25 task is matched by the actor being the current
                // targetStation, not by its hero id.
                if (GameState.tasks[i].isRepeatable() && (GameState.tasks[i].getKind() == 25) && (actor.getIndex() == GameState.targetStation)) {
                    GameState.currentTask = GameState.tasks[i];
                    break;
                }

                // Kinds 8, 13, 14, 16 and 19 are never made current by hero id.
                if ((GameState.tasks[i].getHeroId() == actor.getIndex()) && (GameState.tasks[i].getKind() != 8) && (GameState.tasks[i].getKind() != 19) && (GameState.tasks[i].getKind() != 16) && (GameState.tasks[i].getKind() != 14) && (GameState.tasks[i].getKind() != 13)) {
                    // A non-repeatable kind-11 task ends the scan with currentTask still EMPTY, so
                    // the secondary slot is not checked.
                    if (!GameState.tasks[i].isRepeatable() && (GameState.tasks[i].getKind() == 11)) {
                        break;
                    }

                    GameState.currentTask = GameState.tasks[i];
                    break;
                }
            }
        }

        // Before the tutorial ends, every 11th switch to a hero other than the primary task's hero
        // picks a new random targetLocation and targetStation. tasks[0] must be non-null here.
        if (!isTutorialDone() && (GameState.tutorialStage >= 0) && (actor.getIndex() != GameState.tasks[0].getHeroId())) {
            if (++GameState.idleCounter > 10) {
                GameState.idleCounter = 0;
                boolean picked = false;

                while (!picked) {
                    // Draws locations 0 to 22 until one is unlocked and is not 10 or 15, and whose
                    // drawn target is not a repeatable current task's hero. The loop only ends if
                    // such a location exists.
                    GameState.targetLocation = Globals.random.nextInt(23);
                    if (GameState.unlockedLocations[GameState.targetLocation] && (GameState.targetLocation != 10) && (GameState.targetLocation != 15)) {
                        final ArenaInfo location = SpatialUtil.getSystem(GameState.targetLocation);
                        // Picks one of the location's spawn ids at random.
                        GameState.targetStation = location.getSpawnIds()[Globals.random.nextInt(location.getSpawnIds().length)];
                        picked = !GameState.currentTask.isRepeatable() || (GameState.currentTask.getHeroId() != GameState.targetStation);
                    }
                }
            }
        } else if (isTutorialDone()) {
            // After the tutorial, both targets are set to -10 on every call.
            GameState.targetStation = -10;
            GameState.targetLocation = -10;
        }
    }

    public static void setLastTarget(final int index)
    {
        GameState.lastTarget = index;
    }

    public static Loot getCurrentTask()
    {
        return GameState.currentTask;
    }

    public static void setCurrentTask(final Loot task)
    {
        GameState.currentTask = task;
    }

    public static Loot getSecondaryTask()
    {
        return GameState.tasks[1];
    }

    public static void setSecondaryTask(final Loot task)
    {
        GameState.tasks[1] = task;
    }

    public static Loot getPrimaryTask()
    {
        return GameState.tasks[0];
    }

    public static void setPrimaryTask(final Loot task)
    {
        task.activate(true);
        GameState.tasks[0] = task;
    }

    public static void incrementMissionsDone()
    {
        ++GameState.missionsDone;
    }

    public static void setTutorialStage(final int count)
    {
        GameState.tutorialStage = count;
    }

    public static int getTutorialStage()
    {
        return GameState.tutorialStage;
    }

    public static void advanceTutorial()
    {
        // Pre-increment, so a stage of 0 runs case 1. Stages past 45 match no case and change
        // nothing else.
        switch (++GameState.tutorialStage) {
            case 1:
                setPrimaryTask(new Loot(18, 0, 78));
                break;

            case 2:
                setPrimaryTask(new Loot(18, 0, 78));
                // Kind-18 tasks complete in findReadyTask once the player's cargo used reaches the
                // threshold: 10 here, and 25 at stage 4.
                GameState.tasks[0].setThreshold(10);
                break;

            case 3:
                setPrimaryTask(new Loot(11, 0, 78));
                break;

            case 4:
                // Cargo is emptied before the kind-18 threshold of 25 is set.
                getPlayer().setCargo(null);
                setPrimaryTask(new Loot(18, 0, 78));
                GameState.tasks[0].setThreshold(25);
                break;

            case 5:
                setPrimaryTask(new Loot(11, 0, 78));
                break;

            case 6:
                getPlayer().resetStats();
                setPrimaryTask(new Loot(22, 0, 78));
                break;

            case 7:
                setPrimaryTask(new Loot(4, 0, 78));
                break;

            case 8: {
                // Stage 8 resets every installed and cargo item's value to its catalogue price and
                // unequips cargo items.
                final Item[] installed = getPlayer().getInstalledItems();
                if (installed != null) {
                    for (int i = 0; i < installed.length; i++) {
                        if (installed[i] != null) {
                            installed[i].setValue(GameData.getItems()[installed[i].getId()].getPrice());
                        }
                    }
                }

                final Item[] cargo = getPlayer().getCargo();
                if (cargo != null) {
                    for (int i = 0; i < cargo.length; i++) {
                        if (cargo[i] != null) {
                            cargo[i].setEquipped(false);
                            cargo[i].setValue(GameData.getItems()[cargo[i].getId()].getPrice());
                        }
                    }
                }

                setPrimaryTask(new Loot(11, 0, 78));
                break;
            }

            case 9:
                setPrimaryTask(new Loot(11, 0, 78));
                break;

            case 10: {
                // The item with id 19 is looked up on the player and added back through addItem.
                final Item found = getPlayer().findItem(19);
                getPlayer().addItem(found);
                setPrimaryTask(new Loot(11, 0, 79));
                break;
            }

            case 11:
                setPrimaryTask(new Loot(11, 0, 76));
                break;

            case 12:
                setPrimaryTask(new Loot(11, 0, 79));
                break;

            case 13:
                setPrimaryTask(new Loot(13, 0, 0));
                // A kind-13 task completes once missionsDone reaches its threshold, so this one
                // becomes due 0 to 4 missions from now.
                GameState.tasks[0].setThreshold(GameState.missionsDone + Globals.random.nextInt(5));
                // Disabled right after creation, like the kind-24 task at stage 37.
                GameState.tasks[0].setEnabled(false);
                break;

            case 14:
                setPrimaryTask(new Loot(4, 0, 79));
                break;

            case 15:
                setPrimaryTask(new Loot(11, 0, 98));
                break;

            case 16:
                setPrimaryTask(new Loot(4, 0, 98));
                break;

            case 17:
                setPrimaryTask(new Loot(11, 0, 98));
                break;

            case 18:
                GameState.getPlayer().setColor(0);
                setPrimaryTask(new Loot(20, 0, 56));
                break;

            case 19:
                setPrimaryTask(new Loot(20, 0, 55));
                break;

            case 20:
                setPrimaryTask(new Loot(23, 0, 55));
                // A kind-23 task completes when docked with an installed item whose subtype equals
                // this threshold of 6.
                GameState.tasks[0].setThreshold(6);
                break;

            case 21:
                setPrimaryTask(new Loot(4, 0, 55));
                break;

            case 22:
                setPrimaryTask(new Loot(11, 0, 55));
                break;

            case 23: {
                // Opens location 6 before the stage-23 task is set.
                GameState.unlockedLocations[6] = true;
                setPrimaryTask(new Loot(11, 10000000, 10));
                break;
            }

            case 24:
                // Stage 24 fixes the target to station 48 in location 9.
                GameState.targetStation = 48;
                GameState.targetLocation = 9;
                setPrimaryTask(new Loot(4, 0, 48));
                break;

            case 25: {
                final Item[] cargo = getPlayer().getCargo();
                if (cargo != null) {
                    for (int i = 0; i < cargo.length; i++) {
                        // Only the first cargo item with id 131 is equipped.
                        if (cargo[i].getId() == 131) {
                            cargo[i].setEquipped(true);
                            break;
                        }
                    }
                }

                setPrimaryTask(new Loot(20, 0, -1));
                break;
            }

            case 26:
                // -1 clears the fixed target set at stage 24.
                GameState.targetStation = -1;
                GameState.targetLocation = -1;
                setPrimaryTask(new Loot(4, 0, 48));
                break;

            case 27:
                setPrimaryTask(new Loot(11, 0, 10));
                break;

            case 28:
                GameState.targetStation = 91;
                GameState.targetLocation = 18;
                setPrimaryTask(new Loot(4, 0, 91));
                break;

            case 29:
                setPrimaryTask(new Loot(4, 0, -1));
                break;

            case 30:
                setPrimaryTask(new Loot(20, 0, 91));
                break;

            case 31:
                setPrimaryTask(new Loot(11, 30000, 98));
                break;

            case 32:
                setPrimaryTask(new Loot(11, 0, 10));
                break;

            case 33:
                setPrimaryTask(new Loot(8, 0, 10));
                // Kind-8 tasks complete in findReadyTask when docked at the matching hero and the
                // cargo holds this item and amount pair: 50 of id 164.
                GameState.tasks[0].setGoods(164, 50);
                break;

            case 34: {
                // The 50 delivered units leave the cargo. Each NPC with unit index 85 is marked
                // finished, takes 50 copies of item 164, and has its total cost reset to 0.
                getPlayer().removeFromCargo(164, 50);

                for (int i = 0; i < GameState.npcs.length; i++) {
                    if (GameState.npcs[i].getUnitIndex() == 85) {
                        GameState.npcs[i].finished = true;
                        GameState.npcs[i].consume(GameData.getItems()[164].createCopy(), 50, -1);
                        GameState.npcs[i].totalCost = 0;
                    }
                }

                setPrimaryTask(new Loot(11, 0, 30));
                break;
            }

            case 35:
                setPrimaryTask(new Loot(11, 0, 29));
                break;

            case 36:
                setPrimaryTask(new Loot(12, 0, 27));
                break;

            case 37:
                setPrimaryTask(new Loot(24, 0, 27));
                GameState.tasks[0].setEnabled(false);
                break;

            case 38:
                setPrimaryTask(new Loot(4, 0, 22));
                break;

            case 39:
                setPrimaryTask(new Loot(11, 0, 30));
                break;

            case 40:
                setPrimaryTask(new Loot(25, 0, -1));
                break;

            case 41:
                setPrimaryTask(new Loot(4, 0, -1));
                break;

            case 42:
                GameState.targetStation = -10;
                GameState.targetLocation = -10;
                setPrimaryTask(new Loot(24, 0, -1));
                break;

            case 43:
                setPrimaryTask(new Loot(11, 0, 98));
                break;

            case 44:
                setPrimaryTask(new Loot(11, 0, 98));
                break;

            case 45:
                GameState.targetStation = -10;
                GameState.targetLocation = -10;
                // Stage 45 leaves a disabled EMPTY primary task. From here on isTutorialDone is
                // true, so switchHero keeps the targets at -10.
                setPrimaryTask(Loot.EMPTY);
                GameState.tasks[0].setEnabled(false);
                addExperience(40000);
                break;
        }
    }

    public static boolean isTutorialDone()
    {
        if (GameState.tutorialStage > 44) {
            return true;
        }

        return false;
    }

    public static boolean isHeroIdle()
    {
        // True before stage 2 when the hero is unit 78 or 123, and true after stage 42 when the
        // hero has emptyActor's name.
        if ((((GameState.tutorialStage < 2)) && ((GameState.hero.getIndex() == 78) || (GameState.hero.getIndex() == 123))) || (isHeroReady() && (GameState.tutorialStage > 42))) {
            return true;
        }

        // Units 103 and 104 always count as idle, whatever the stage.
        if ((GameState.hero.getIndex() == 103) || (GameState.hero.getIndex() == 104)) {
            return true;
        }

        return false;
    }

    public static boolean isHeroReady()
    {
        // Compares names through sameNameAs, not references.
        return GameState.hero.sameNameAs(GameState.emptyActor);
    }

    /**
     * Returns the first task whose condition is met, scanning the primary slot before the
     * secondary one. A failed task ends the scan with null, so a failed tasks[0] also hides
     * tasks[1]. The counter-based kinds 13, 14, 16, 18 and 19 are marked complete before they are
     * returned; the other kinds are returned without being marked.
     */
    public static Loot findReadyTask(final boolean docked, final long currentTime)
    {
        for (int i = 0; i < GameState.tasks.length; i++) {

            if (GameState.tasks[i].isFailed()) {
                return null;
            }

            if (GameState.tasks[i] != null) {
                switch (GameState.tasks[i].getKind()) {
                    case 0:
                    case 11:
                        // Kinds 0 and 11 need the player docked at the hero whose index matches
                        // the task's hero id.
                        if (docked && (GameState.hero.getIndex() == GameState.tasks[i].getHeroId())) {
                            return GameState.tasks[i];
                        }

                        break;

                    case 13:
                        if (GameState.missionsDone >= GameState.tasks[i].getThreshold()) {
                            GameState.tasks[i].markComplete(true);
                            return GameState.tasks[i];
                        }

                        break;

                    case 14:
                        if (GameState.battlesWon >= GameState.tasks[i].getThreshold()) {
                            GameState.tasks[i].markComplete(true);
                            return GameState.tasks[i];
                        }

                        break;

                    case 20:
                        // Kind 20 is the opposite case: undocked at the matching hero, with
                        // currentTime above 10000.
                        if (!docked && (GameState.hero.getIndex() == GameState.tasks[i].getHeroId()) && (currentTime > 10000)) {
                            return GameState.tasks[i];
                        }


                        break;

                    case 8:
                        if (docked && (GameState.hero.getIndex() == GameState.tasks[i].getHeroId()) && Item.containsPair(GameState.tasks[i].getItemId(), GameState.tasks[i].getAmount(), GameState.getPlayer().getCargo())) {
                            return GameState.tasks[i];
                        }

                        break;

                    case 15: {
                        // For kind 15, the threshold holds an item id to look for among the
                        // installed items.
                        final Item[] items = GameState.player.getInstalledItems();

                        for (int x = 0; x < items.length; x++) {
                            if ((items[x] != null) && (items[x].getId() == GameState.tasks[i].getThreshold())) {
                                return GameState.tasks[i];
                            }
                        }

                        break;
                    }

                    case 18:
                        if (GameState.player.getCargoUsed() >= GameState.tasks[i].getThreshold()) {
                            GameState.tasks[i].markComplete(true);
                            return GameState.tasks[i];
                        }

                        break;

                    case 19:
                        if (GameState.itemsBuilt >= GameState.tasks[i].getThreshold()) {
                            GameState.tasks[i].markComplete(true);
                            return GameState.tasks[i];
                        }

                        break;

                    case 16:
                        if (GameState.stationsVisited >= GameState.tasks[i].getThreshold()) {
                            GameState.tasks[i].markComplete(true);
                            return GameState.tasks[i];
                        }

                        break;

                    case 21: {
                        final Item[] items = GameState.player.getInstalledItems();

                        for (int x = 0; x < items.length; x++) {
                            // For kind 21, the threshold holds an item type instead.
                            if ((items[x] != null) && (items[x].getType() == GameState.tasks[i].getThreshold())) {
                                return GameState.tasks[i];
                            }
                        }

                        break;
                    }

                    case 22: {
                        final Item[] items = GameState.player.getInstalledItems();
                        boolean hasWeapon = false;
                        boolean hasArmor = false;

                        // Because of the else-if, an item of type 0 can only set the first flag.
                        // The second flag needs a different installed item with subtype 10.
                        for (int x = 0; x < items.length; x++) {
                            if ((items[x] != null) && (items[x].getType() == 0)) {
                                hasWeapon = true;
                            } else if ((items[x] != null) && (items[x].getSubtype() == 10)) {
                                hasArmor = true;
                            }
                        }

                        if (hasWeapon && hasArmor) {
                            return GameState.tasks[i];
                        }

                        break;
                    }

                    case 23:
                        if (docked) {
                            final Item[] items = GameState.player.getInstalledItems();

                            for (int x = 0; x < items.length; x++) {
                                if ((items[x] != null) && (items[x].getSubtype() == GameState.tasks[i].getThreshold())) {
                                    return GameState.tasks[i];
                                }
                            }
                        }

                        break;

                    case 24:
                        // Kind 24 is met when docked, or when away from the task's hero with
                        // currentTime above 10000.
                        if (docked || ((GameState.hero.getIndex() != GameState.tasks[i].getHeroId()) && (currentTime > 10000))) {
                            return GameState.tasks[i];
                        }

                        break;
                }
            }
        }

        return null;
    }

    public static void setActionCount(final int count)
    {
        GameState.actionCount = count;
    }

    public static void incrementActionCount()
    {
        ++GameState.actionCount;
    }

    public static int getActionCount()
    {
        return GameState.actionCount;
    }

    public static void addCargoPickedUp(final int amount)
    {
        GameState.cargoPickedUp += amount;
    }

    public static void setCargoPickedUp(final int count)
    {
        GameState.cargoPickedUp = count;
    }

    public static int getCargoPickedUp()
    {
        return GameState.cargoPickedUp;
    }

    public static void setMapDepth(final int depth)
    {
        GameState.mapDepth = depth;
    }

    public static int getMapDepth()
    {
        return GameState.mapDepth;
    }

    /**
     * Matches tasks by identity and puts EMPTY, not null, in the slot, because findReadyTask calls
     * isFailed on slots without a null check. A removed current task becomes null.
     */
    public static void removeTask(final Loot task)
    {
        // Every slot holding this exact object is emptied, so a task stored in both slots is
        // removed from both.
        for (int i = 0; i < GameState.tasks.length; i++) {
            if (GameState.tasks[i] == task) {
                GameState.tasks[i] = Loot.EMPTY;
            }
        }

        if (GameState.currentTask == task) {
            GameState.currentTask = null;
        }
    }

    public static void incrementStationsVisited()
    {
        ++GameState.stationsVisited;
    }

    public static int getStationsVisited()
    {
        return GameState.stationsVisited;
    }

    public static Creature getPlayer()
    {
        return GameState.player;
    }

    public static void setPlayer(final Creature player)
    {
        GameState.player = player;
    }

    public static Upgrade getHero()
    {
        return GameState.hero;
    }

    /**
     * If the hero's location cannot be found, the hero is still stored but stationNames and
     * stationSlots keep the previous location's data. visitedSystems is indexed by the hero's system, so the
     * system must be below 30.
     */
    public static void setHero(final Upgrade hero)
    {
        GameState.hero = hero;

        // The location is looked up by the hero's system id, and every later step depends on it.
        GameState.currentLocation = SpatialUtil.getSystem(hero.getSystemId());

        if (GameState.currentLocation == null) {
            return;
        }

        // The hero's system is marked visited only when its location was found.
        GameState.visitedSystems[hero.getSystemId()] = true;

        // Units are loaded for the current location, and each of its spawn ids is matched to a
        // unit by index.
        final Upgrade[] units = Loader2.loadUpgrades(GameState.currentLocation);
        GameState.stationNames = null;
        // Both arrays are indexed by spawn position, so the location must have no more spawn ids
        // than loaded units. A spawn id with no matching unit leaves a null name and a slot of 0.
        GameState.stationNames = new String[units.length];
        GameState.stationSlots = new int[units.length];

        for (int i = 0; i < GameState.currentLocation.getSpawnIds().length; i++) {
            for (int j = 0; j < units.length; j++) {
                if (GameState.currentLocation.getSpawnIds()[i] == units[j].getIndex()) {
                    // At tutorial stage 0, names are blank; resetState calls setHero at that
                    // stage.
                    if (GameState.tutorialStage == 0) {
                        GameState.stationNames[i] = "";
                    } else {
                        GameState.stationNames[i] = units[j].getName();
                    }

                    GameState.stationSlots[i] = units[j].getSlot();
                    break;
                }
            }
        }
    }

    public static String[] getStationNames()
    {
        return GameState.stationNames;
    }

    public static int[] getStationSlots()
    {
        return GameState.stationSlots;
    }

    public static ArenaInfo getCurrentLocation()
    {
        return GameState.currentLocation;
    }

    public static int getExperience()
    {
        return GameState.experience;
    }

    public static void setBarTalks(final int count)
    {
        GameState.barTalks = count;
    }

    public static void setElapsedTime(final long time)
    {
        GameState.elapsedTime = time;
    }

    public static void setBattlesWon(final int count)
    {
        GameState.battlesWon = count;
    }

    public static void setMissionsDone(final int count)
    {
        GameState.missionsDone = count;
    }

    public static void setLevel(final int level)
    {
        GameState.level = level;
    }

    public static void setNextLevelThreshold(final int count)
    {
        GameState.nextLevelThreshold = count;
    }

    public static void setItemsBuilt(final int count)
    {
        GameState.itemsBuilt = count;
    }

    public static int getItemsBuilt()
    {
        return GameState.itemsBuilt;
    }

    public static int getBarTalks()
    {
        return GameState.barTalks;
    }

    /** A bar person's text shown (ItemActionScreen). */
    public static void incrementBarTalks()
    {
        GameState.barTalks++;
    }

    public static void incrementItemsBuilt(final int i)
    {
        ++GameState.itemsBuilt;
    }

    public static void setStationsVisited(final int count)
    {
        GameState.stationsVisited = count;
    }

    public static void addExperience(final int amount)
    {
        GameState.experience += amount;
    }

    public static void setExperience(final int count)
    {
        GameState.experience = count;
    }

    /**
     * Raises the level by at most one per call, and only when the new score exceeds 1.3 times the
     * current threshold. For example, battles 10, wingmen 20, defense 100, speed 3 and missions 5 give
     * 10 + 10 + 2 + 3 + 10 = 35. That beats 15 * 1.3 = 19.5, so the threshold becomes 35.
     */
    public static void updateLevelThreshold()
    {
        // Integer division drops remainders: 3 wingmen add 1, and a defense bonus of 49 adds 0.
        final int newThreshold = GameState.battlesWon + (GameState.wingmenHired / 2) + (GameState.defenseBonus / 50) + (GameState.speedBonus) + (2 * GameState.missionsDone);

        // After clearStatics the threshold is 0, so any positive score raises the level.
        if ((GameState.nextLevelThreshold * 1.3f) < newThreshold) {
            GameState.nextLevelThreshold = newThreshold;
            ++GameState.level;
        }
    }

    public static int getBattlesWon()
    {
        return GameState.battlesWon;
    }

    public static int getNextLevelThreshold()
    {
        return GameState.nextLevelThreshold;
    }

    public static int getMissionsDone()
    {
        return GameState.missionsDone;
    }

    public static void incrementBattlesWon()
    {
        ++GameState.battlesWon;
        // The medal registry is told only after the count has risen.
        MedalRegistry.onBattleWon();
    }

    public static void setQuestsDone(final int count)
    {
        GameState.questsDone = count;
    }

    public static int getQuestsDone()
    {
        return GameState.questsDone;
    }

    public static void incrementQuestsDone()
    {
        ++GameState.questsDone;
        MedalRegistry.onQuestDone();
    }

    public static int getLevelValue()
    {
        return GameState.level;
    }

    public static Joystick getWorld()
    {
        return GameState.world;
    }

    public static ArmyUnit[] getNpcs()
    {
        return GameState.npcs;
    }

    public static ItemData[] getStoryPeople()
    {
        return GameState.storyPeople;
    }

    public static void addElapsedTime(final long amount)
    {
        GameState.elapsedTime += amount;
    }

    public static long getElapsedTime()
    {
        return GameState.elapsedTime;
    }

    public static String[] getWingmen()
    {
        return GameState.wingmen;
    }

    public static void setWingmen(final String[] lines)
    {
        GameState.wingmen = lines;
        // The caller array keeps only the first line. Passing null clears both arrays.
        GameState.wingmenCaller = (lines == null) ? null : new String[] {lines[0]};
    }

    public static String replaceFirstPlaceholder(final String text, final String value)
    {
        // Only the first '#' is replaced: "a#b#" with "X" gives "aXb#".
        final int pos = text.indexOf('#');

        if (pos >= 0) {
            return text.substring(0, pos) + value + text.substring(pos + 1);
        }

        return text;
    }

    public static String replaceSubstring(final String text, final String value, final String marker)
    {
        // Only the first occurrence is replaced: "Hi %n" with marker "%n" and value "Bo" gives "Hi
        // Bo".
        final int pos = text.indexOf(marker);

        if (pos >= 0) {
            return text.substring(0, pos) + value + text.substring(pos + marker.length());
        }

        return text;
    }

    /**
     * Map travel chosen but not yet made: system, station and gate, -1 for none.
     */
    public static int pendingSystem = -1;
    public static int pendingStation = -1;
    public static int pendingGate = -1;

    /**
     * Makes a pending travel: the pending station becomes the hero station, then nothing is
     * pending any more.
     */
    public static void commitTravel()
    {
        // A negative pending station skips the switch, but all three pending values are still
        // cleared.
        if (GameState.pendingStation >= 0) {
            switchHero(SpatialUtil.getCell(GameState.pendingStation));
        }
        GameState.pendingSystem = -1;
        GameState.pendingStation = -1;
        GameState.pendingGate = -1;
    }

    public static void setMode(final int mode)
    {
        // Writes the shared mode in Globals; nothing in GameState keeps a copy.
        Globals.gameMode = mode;
    }

    /**
     * Alias of setHero (RaceScreen).
     */
    public static void setCurrentStation(final Upgrade station)
    {
        setHero(station);
    }

    /**
     * Kills of the current flight; cleared when the flight ends through a gate.
     */
    public static int kills;

    public static void clearKills()
    {
        GameState.kills = 0;
    }

    /**
     * Recomputes values for the player's cargo, installed items and the hero's items. Each value lies
     * between min and max price, scaled by distToHero / distToTarget: distances of 100 and 200
     * give a raw ratio of 0.5 before MathUtil.clampRange. Only items with a positive price are
     * updated.
     */
    public static void refreshItemStats()
    {
        final ArenaInfo[] locations = Loader2.loadArenas();

        // Three passes: i = 0 is the player's cargo, 1 the installed items, and 2 the hero's
        // stock.
        for (int i = 0; i < 3; i++) {
            final Item[] items = (i == 0) ? getPlayer().getCargo() : (i == 1) ? getPlayer().getInstalledItems() : getHero().getItems();

            if (items != null) {
                for (int j = 0; j < items.length; j++) {
                    if (items[j] != null) {
                        final int distToTarget = SpatialUtil.distance(locations[items[j].getLocationIndex()].getX(), locations[items[j].getLocationIndex()].getY(), locations[items[j].getTargetLocation()].getX(), locations[items[j].getTargetLocation()].getY());
                        final int distToHero = SpatialUtil.distance(locations[items[j].getLocationIndex()].getX(), locations[items[j].getLocationIndex()].getY(), locations[GameState.hero.getSystemId()].getX(), locations[GameState.hero.getSystemId()].getY());

                        // Example: min 100, max 300 and a ratio of 0.5 that clampRange leaves as
                        // is give 100 + 0.5 * 200 = 200.
                        int newPrice = items[j].getMinPrice() + (int) (MathUtil.clampRange(1.0f, 100.0f / distToTarget * distToHero / 100.0f) * (items[j].getMaxPrice() - items[j].getMinPrice()));

                        if (items[j].getPrice() > 0) {
                            // Variance of about 5%, seeded by the hero so it stays stable per location
                            Globals.random.setSeed(GameState.hero.getIndex());
                            // A price of 200 gives a variance of 10, so the final value lies
                            // between 190 and 210.
                            final int variance = MathUtil.clampMin(1, (int) (newPrice * 0.05f));
                            newPrice += -variance + Globals.random.nextInt(1 + (variance << 1));

                            items[j].setValue(newPrice);
                        }
                    }
                }

                // Reseeds from the clock so that random use after this method is no longer fixed
                // by the hero seed.
                Globals.random.setSeed(System.currentTimeMillis());
            }
        }
    }

    /**
     * Starts a new game. The arrays from initStatics must exist, so after clearStatics initStatics has to
     * run first. Tasks are set before setHero, and the player is built before equipment is added.
     */
    public static void resetState()
    {
        GameState.experience = 0;
        GameState.barTalks = 0;
        GameState.battlesWon = 0;
        GameState.missionsDone = 0;
        GameState.itemsBuilt = 0;
        GameState.questsDone = 0;
        GameState.actionCount = 0;
        GameState.cargoPickedUp = 0;
        GameState.mapDepth = 0;
        GameState.level = 1;
        // A new run starts at level 1 with a threshold of 15, which updateLevelThreshold must
        // exceed by 30% before the level rises.
        GameState.nextLevelThreshold = 15;
        GameState.stationsVisited = 0;
        GameState.elapsedTime = 0L;

        GameState.wingmenFace = null;
        GameState.wingmen = null;
        GameState.wingmenCaller = null;
        GameState.wingmenTimeLeft = 0;

        for (int i = 0; i < skillUnlocked.length; i++) {
            GameState.skillUnlocked[i] = false;
        }

        for (int i = 0; i < skillLearned.length; i++) {
            GameState.skillLearned[i] = false;
        }

        GameState.attackBonus = 0;
        GameState.defenseBonus = 0;
        GameState.speedBonus = 0;
        GameState.luckBonus = 0;

        for (int i = 0; i < achievementFlags.length; i++) {
            GameState.achievementFlags[i] = false;
        }

        GameState.questProgress = 0;

        for (int i = 0; i < visitedSystems.length; i++) {
            GameState.visitedSystems[i] = false;
        }

        GameState.encounterCount = 0;
        GameState.totalDistance = 0l;
        GameState.mapX = 0;
        GameState.mapY = 0;
        GameState.spawnCount = 0;
        GameState.wingmenHired = 0;
        GameState.asteroidsMined = 0;
        GameState.bonusPoints = 0;
        GameState.penaltyPoints = 0;
        GameState.rewardPoints = 0;
        GameState.healPoints = 0;
        GameState.trapCount = 0;

        // Medals are reset together with the counters they track.
        MedalRegistry.reset();

        GameState.highestPrices = new int[176];
        GameState.lowestPrices = new int[176];

        GameState.highestPriceStations = new byte[176];
        GameState.lowestPriceStations = new byte[176];
        // The visited-station flags are cleared in place and then stored back.
        final boolean[] visited = SpatialUtil.getVisitedStations();

        for (int i = 0; i < visited.length; i++) {
            visited[i] = false;
        }

        SpatialUtil.setVisitedStations(visited);

        int spawnCount = 0;

        final Item[] items = GameData.getItems();

        // Each catalogue item with components becomes one NPC. If there are none, npcs keeps
        // its previous array.
        for (int i = 0; i < items.length; i++) {
            // The first pass only counts, so the NPC array can be sized exactly.
            if (items[i].getComponentIds() != null) {
                ++spawnCount;
            }
        }

        if (spawnCount > 0) {
            GameState.npcs = new ArmyUnit[spawnCount];
            int count = 0;

            for (int i = 0; i < items.length; i++) {
                if (items[i].getComponentIds() != null) {
                    GameState.npcs[count++] = new ArmyUnit(i);
                }
            }
        }

        // Null so that the first addLootItem creates a one-slot array.
        GameState.loot = null;

        GameState.storyPeople = Loader2.loadStoryPeople();
        // A new game sees only the systems open at the start.
        final ArenaInfo[] systems = Loader2.loadArenas();
        for (int i = 0; i < GameState.unlockedLocations.length; i++) {
            // Flags past the number of loaded systems stay false.
            GameState.unlockedLocations[i] = (i < systems.length) && systems[i].isOpen();
        }
        GameState.world = new Joystick();
        GameState.targetStation = -1;
        GameState.targetLocation = -1;
        GameState.launchStation = 0;

        Globals.init();

        // The secondary slot gets the shared EMPTY task, and its failed flag is cleared, because
        // findReadyTask returns null as soon as any slot reports failed.
        GameState.tasks[1] = Loot.EMPTY;
        Loot.EMPTY.setFailed(false);
        // The stage is set before setPrimaryTask and setHero, so the first task starts at stage 0
        // and setHero leaves the station names blank.
        GameState.tutorialStage = 0;
        setPrimaryTask(new Loot(4, 0, 78));
        GameState.currentTask = GameState.tasks[0];

        // The player's ship is built from ship template 10, then recolored and given its stats.
        GameState.player = GameData.getShipTemplates()[10].instantiate();
        GameState.player.setColor(0);
        GameState.player.loadStats();

        final Upgrade upgrade = SpatialUtil.getCell(78);
        setHero(upgrade);

        // Cargo is emptied before the starting equipment goes on.
        GameState.player.setCargo(null);

        // Two copies of catalogue item 5 go in with second arguments 0 and 1, followed by items
        // 54, 59 and 82.
        Item startingItem = GameData.getItems()[5].createCopy();

        GameState.player.equipItem(startingItem, 0);

        startingItem = GameData.getItems()[5].createCopy();

        GameState.player.equipItem(startingItem, 1);

        startingItem = GameData.getItems()[54].createCopy();

        GameState.player.equipItem(startingItem, 0);

        startingItem = GameData.getItems()[59].createCopy();

        GameState.player.equipItem(startingItem, 0);

        startingItem = GameData.getItems()[82].createCopy();

        GameState.player.equipItem(startingItem, 0);

        // Copies the player's hit points and mp into the public fields after the equipment is in
        // place.
        GameState.currentHp = GameState.player.getCurrentHp();
        GameState.maxHp = GameState.player.getMaxHp();
        GameState.currentMp = GameState.player.getCurrentMp();

    }

    static
    {

        // Registration happens before initStatics, so the arrays exist from class load onward.
        Static.regClass(22);
        initStatics();
    }

    /**
     * Fixed sizes: two task slots (0 primary, 1 secondary), three party slots, 30 locations and
     * visited flags, 11 skills and 22 achievement flags.
     */
    public static void initStatics()
    {
        GameState.level = 1;
        // Both task slots start null, and resetState fills them before any task scan.
        GameState.tasks = new Loot[2];
        GameState.party = new Upgrade[3];
        GameState.unlockedLocations = new boolean[30];
        GameState.emptyActor = new Upgrade();
        GameState.skillUnlocked = new boolean[11];
        GameState.skillLearned = new boolean[11];
        GameState.achievementFlags = new boolean[22];
        GameState.visitedSystems = new boolean[30];
    }

    /**
     * Nulls every array, including tasks, party and emptyActor, and sets level to 0 rather than 1.
     * Until initStatics runs again, resetState, switchHero and the task methods throw on the null
     * arrays.
     */
    public static void clearStatics()

    {
        // Every counter returns to 0, including level, which resetState later sets back to 1.
        GameState.experience = 0;
        GameState.barTalks = 0;
        GameState.elapsedTime = 0L;
        GameState.battlesWon = 0;
        GameState.missionsDone = 0;
        GameState.level = 0;
        GameState.nextLevelThreshold = 0;
        GameState.stationsVisited = 0;
        GameState.itemsBuilt = 0;
        GameState.questsDone = 0;
        GameState.actionCount = 0;
        GameState.cargoPickedUp = 0;
        GameState.mapDepth = 0;
        GameState.tutorialStage = 0;
        GameState.world = null;
        GameState.player = null;
        GameState.currentTask = null;
        GameState.tasks = null;
        GameState.hero = null;
        GameState.party = null;
        GameState.npcs = null;
        GameState.currentLocation = null;
        GameState.stationNames = null;
        GameState.stationSlots = null;
        GameState.loot = null;
        GameState.storyPeople = null;
        GameState.wingmen = null;
        GameState.wingmenFace = null;
        GameState.wingmenRace = 0;
        GameState.wingmenTimeLeft = 0;
        GameState.lastTarget = 0;
        GameState.unlockedLocations = null;
        GameState.lowestPrices = null;
        GameState.highestPrices = null;

        GameState.lowestPriceStations = null;
        GameState.highestPriceStations = null;
        GameState.maxHp = 0;
        GameState.currentMp = 0;
        GameState.currentHp = 0;
        GameState.lastTimeStamp = 0L;
        GameState.emptyActor = null;
        GameState.targetLocation = 0;
        GameState.targetStation = 0;
        GameState.launchStation = 0;
        GameState.idleCounter = 0;
        GameState.bonusTime = 0L;
        GameState.bonusScore = 0L;
        GameState.skillUnlocked = null;
        GameState.skillLearned = null;
        GameState.attackBonus = 0;
        GameState.defenseBonus = 0;
        GameState.speedBonus = 0;
        GameState.luckBonus = 0;
        GameState.achievementFlags = null;
        GameState.questProgress = 0;
        GameState.visitedSystems = null;
        GameState.encounterCount = 0;
        GameState.totalDistance = 0L;
        GameState.mapX = 0;
        GameState.mapY = 0;
        GameState.spawnCount = 0;
        GameState.wingmenHired = 0;
        GameState.asteroidsMined = 0;
        GameState.bonusPoints = 0;
        GameState.penaltyPoints = 0;
        GameState.rewardPoints = 0;
        GameState.healPoints = 0;
        GameState.trapCount = 0;
    }
}
