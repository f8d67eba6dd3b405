/*
 * Eases an integer from a start value to an end value as step advances a phase from 3072 up to a
 * cap of 5120; getValue reads the current result.
 */
package TelviNex;

public final class SmoothValue {
    private int startValue;
    private int range;
    private int phase;
    private int currentValue;

    public SmoothValue(int start, int end) {
        this.startValue = start;
        this.range = end - start;
        // getValue returns 0 until step has been called once, because currentValue is only set
        // there.
        this.phase = 3072;
    }

    public final void step(int amount) {
        this.phase += amount;
        this.phase = this.phase > 5120 ? 5120 : this.phase;
        // eases from start to end along a sine curve, fixed point with 12 fractional bits
        this.currentValue = (((MathUtil.sin(this.phase) >> 1) + 2048) * this.range >> 12) + this.startValue;
    }

    public final void reset(int start, int end) {
        this.startValue = start;
        this.range = end - start;
        this.phase = 3072;
    }

    public final int getValue() {
        return this.currentValue;
    }

    public final boolean isMaxed(boolean flag) {
        // This is true from the step that reaches the 5120 cap until reset lowers the phase again.
        return this.phase == 5120;
    }
}
