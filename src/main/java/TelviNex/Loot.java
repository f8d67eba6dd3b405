package TelviNex;

/**
 * A mission. Story missions come from GameState.advanceTutorial, side missions from a bar person
 * (ItemFactory.createMission). EMPTY is the one "no mission" value; its
 * kind 0 is one that blocks no jump or station menu (HudPanel, GameScreen3).
 */
public final class Loot {
    public static final Loot EMPTY = new Loot(0, 0, -1);

    private int kind;
    private String name;
    private int category;
    private int race;
    private int value;
    private int stationId;
    private int grade;
    private int threshold;
    private int itemId;
    private int amount;
    private int duration;
    private String title;
    private ItemData agent;
    private boolean main;
    private boolean enabled = true;
    private boolean visible = true;
    private boolean complete;
    private boolean failed;

    /** A story mission: kind, reward in credits, station where it resolves (-1 none). */
    public Loot(int kind, int value, int stationId) {
        this.kind = kind;
        this.value = value;
        this.stationId = stationId;
        this.race = -1;
    }

    /** A side mission given by a client of the given race at category (the client's system). */
    public Loot(int kind, String clientName, int category, int clientRace, int reward, int stationId, int grade) {
        this(kind, reward, stationId);
        this.name = clientName;
        this.category = category;
        this.race = clientRace;
        this.grade = grade;
    }

    public final int getKind() { return kind; }

    public final void setKind(int kind) { this.kind = kind; }

    public final boolean isEmpty() { return this == EMPTY; }

    /** Marks a story mission; "no mission" stays none (stage 45 sets it as the story's last task). */
    public final void activate(boolean main) { this.main = main && this != EMPTY; }

    /** A story mission (SpaceLevel flies its stage's script). */
    public final boolean isStoryMission() { return main; }

    /** A story mission whose goal is reached (handing it in moves the story on); "no mission" is done. */
    public final boolean isDone() { return main ? complete : this == EMPTY; }

    public final int getHeroId() { return stationId; }

    /** Story task kinds with a text of their own, and their texts. */
    private static final int[] STORY_KINDS = { 4, 8, 11, 13, 18, 20, 22, 23, 24, 12, 25 };
    private static final int[] STORY_TEXTS = { 364, 365, 366, 367, 368, 369, 370, 371, 372, 282, 283 };

    /** Name of the station where the mission resolves. */
    private String getStationName() {
        return stationId >= 0 ? SpatialUtil.getCell(stationId).getName() : "";
    }

    /** A story mission says what it asks (its kind's text with the station and the target); others name their station. */
    public final String getDescription() {
        for (int i = 0; main && i < STORY_KINDS.length; i++) {
            if (STORY_KINDS[i] == kind) {
                String text = GameState.replaceSubstring(Globals.texts.getString(STORY_TEXTS[i]), getStationName(), "#S");
                return GameState.replaceSubstring(text, String.valueOf(threshold), "#N");
            }
        }
        return getStationName();
    }

    public final String getName() { return name != null ? name : getStationName(); }

    /** The station's name (#S). */
    public final String getExtra() { return getStationName(); }

    public final void setTitle(String title) { this.title = title; }

    /** The person a mission is about (#N), the client when there is none. */
    public final String getNote() { return title != null ? title : getName(); }

    /** Client's system. */
    public final int getCategory() { return category; }

    /** Client's race: the faction the mission works for. */
    public final int getRace() { return race; }

    public final int getValue() { return value; }

    /** Difficulty 0..10. */
    public final int getGrade() { return grade; }

    public final boolean isRare() { return grade > 7; }

    public final void setThreshold(int threshold) { this.threshold = threshold; }

    public final int getThreshold() { return threshold; }

    public final void setGoods(int itemId, int amount) {
        this.itemId = itemId;
        this.amount = amount;
    }

    /** Item the mission is about. */
    public final int getItemId() { return itemId; }

    public final int getAmount() { return amount; }

    /** Alias of getAmount. */
    public final int getCount() { return amount; }

    public final void setCount(int amount) { this.amount = amount; }

    public final void setDuration(int duration) { this.duration = duration; }

    public final void setEnabled(boolean enabled) { this.enabled = enabled || this == EMPTY; }

    public final boolean isActive() { return enabled; }

    /** Enabled and not yet finished. */
    public final boolean isReady() { return enabled && !complete; }

    public final void setVisible(boolean visible) { this.visible = visible; }

    /** "No mission" is never repeatable (GameState.switchHero would draw targets forever). */
    public final boolean isRepeatable() { return visible && this != EMPTY; }

    /** Marks the goal reached. */
    public final void markComplete(boolean complete) { this.complete = complete; }

    /** Failed: findReadyTask stops at it. */
    public final boolean isFailed() { return failed; }

    /** The goal was reached and is shown as done. */
    public final boolean isComplete() { return complete; }

    /**
     * Marks the mission failed (time out, lost escort). "No mission" fails only at stage 42, whose
     * timer ends the game (GameScreen3); a new game clears it (GameState.resetState).
     */
    public final void setFailed(boolean failed) { this.failed = failed && (this != EMPTY || GameState.getTutorialStage() == 42); }

    /** A story mission that ends the story: the last stage's mission. */
    public final boolean isFinishedTask() { return main && GameState.getTutorialStage() >= 44; }

    /** The person who gave the mission. */
    public final void setAgent(ItemData agent) { this.agent = agent; }

    public final ItemData getAgent() { return agent; }
}
