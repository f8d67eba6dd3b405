package TelviNex;

/**
 * Implemented by IkSolver and SpringCamera, whose apply does nothing while isEnabled is false.
 */
public interface Updatable {
    void apply();

    boolean isEnabled();
}
