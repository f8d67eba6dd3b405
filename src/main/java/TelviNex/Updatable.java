package TelviNex;

/**
 * Implemented by IkSolver, whose apply does nothing while isEnabled is false.
 */
public interface Updatable {
    void apply();

    boolean isEnabled();
}
