package TelviNex;

/**
 * One radio line of a level. It fires once, when its trigger holds: 5 after params[0] ms of
 * mission time, 6 once line params[0] has been shown, 9 once every line in params has been shown;
 * any other trigger is a level event the player's controller reports (Clock.isTriggered).
 * Firing makes the owning popup show the line.
 */
public final class DialogueLine {
    private final String text;
    private final int speaker;
    private final int trigger;
    private final int[] params;
    private MessagePopup owner;
    private boolean fired;
    private boolean shown;

    public DialogueLine(String text, int speaker, int trigger, int param) {
        this(text, speaker, trigger, new int[] { param });
    }

    public DialogueLine(String text, int speaker, int trigger, int[] params) {
        this.text = text;
        this.speaker = speaker;
        this.trigger = trigger;
        this.params = params;
    }

    public final void setOwner(MessagePopup owner) {
        this.owner = owner;
    }

    /** Speaker: below 21 a fixed face, from 21 a face of the current location. */
    public final int getSpeaker() {
        return speaker;
    }

    public final String getText() {
        return text;
    }

    /** Makes the line fire again (the intro's restart). */
    public final void rewind() {
        fired = shown = false;
    }

    /** Called when the popup has finished showing the line. */
    public final void markShown() {
        shown = true;
    }

    public final boolean check(long time, Clock clock) {
        if (fired) {
            return false;
        }
        boolean ready;
        switch (trigger) {
            case 5:
                ready = time >= params[0];
                break;
            case 6:
            case 9:
                ready = true;
                for (int i = 0; i < params.length; i++) {
                    ready &= owner.getItem(params[i]).shown;
                }
                break;
            default:
                ready = clock.isTriggered(trigger, params[0]);
                break;
        }
        if (ready) {
            fired = true;
            owner.setActiveItem(this);
        }
        return ready;
    }
}
