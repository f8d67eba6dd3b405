package TelviNex;

/**
 * Two virtual axes, each clamped to -100..100. They count as deflected only past ±60. Directions 0
 * and 1 drive axis 0, and 2 and 3 drive axis 1.
 */
public final class Joystick {
    private int[] axes;

    public Joystick() {
        this.axes = new int[2];
        this.axes[0] = 30;
        this.axes[1] = 0;
    }

    public final void setAxes(final int[] axes) {
        this.axes = axes;
    }

    public final int[] getAxes() {
        return this.axes;
    }

    public final int getAxis(final int n) {
        return this.axes[n];
    }

    /**
     * Sets an axis to ±35, which stays below the deflection threshold of 60.
     */
    public final void pushAxis(final int n) {
        if (n == 1) {
            this.axes[0] = 35;
            return;
        }
        if (n == 0) {
            this.axes[0] = -35;
            return;
        }
        if (n == 3) {
            this.axes[1] = 35;
            return;
        }
        if (n == 2) {
            this.axes[1] = -35;
        }
    }

    public final boolean isDeflected() {
        final int n;
        final int n2;
        return (n = this.axes[0]) > 60 || n < -60 || (n2 = this.axes[1]) > 60 || n2 < -60;
    }

    public final boolean isDeflectedPositive(final int n) {
        if (n == 1) {
            return this.axes[0] > 60;
        }
        if (n == 0) {
            return this.axes[0] < -60;
        }
        if (n == 3) {
            return this.axes[1] > 60;
        }
        return n == 2 && this.axes[1] < -60;
    }

    public final boolean isDeflectedNegative(final int n) {
        if (n == 1) {
            return this.axes[0] < -60;
        }
        if (n == 0) {
            return this.axes[0] > 60;
        }
        if (n == 3) {
            return this.axes[1] < -60;
        }
        return n == 2 && this.axes[1] > 60;
    }

    public static int oppositeDirection(final int n) {
        switch (n) {
            case 0: {
                return 1;
            }
            case 1: {
                return 0;
            }
            case 2: {
                return 3;
            }
            case 3: {
                return 2;
            }
            default: {
                // Any direction other than 0..3 gives 8, which onKeyPressed treats specially.
                return 8;
            }
        }
    }

    /**
     * Adds to the axis and clamps it to -100..100.
     */
    private void moveAxis(final int n, final int n2) {
        this.axes[n] += n2;
        if (this.axes[n] > 100) {
            this.axes[n] = 100;
            return;
        }
        if (this.axes[n] < -100) {
            this.axes[n] = -100;
        }
    }

    /**
     * Direction 8 becomes the opposite of the current location's direction and moves by 1 instead
     * of 5. When the hero is ready, 8 stays 8 and moves nothing.
     */
    public final void onKeyPressed(final int n) {
        int n2;
        if (GameState.isHeroReady()) {
            n2 = 9;
        } else {
            n2 = GameState.getCurrentLocation().getDirection();
        }
        int n4;
        final int n3 = n4 = n;
        int n5 = 5;
        if (n3 == 8) {
            n4 = n;
            switch (n2) {
                default: {
                    n4 = n;
                    break;
                }
                case 0: {
                    n4 = 1;
                    break;
                }
                case 1: {
                    n4 = 0;
                    break;
                }
                case 2: {
                    n4 = 3;
                    break;
                }
                case 3: {
                    n4 = 2;
                    break;
                }
            }
            n5 = 1;
        }
        this.moveAxisByDirection(n4, n5);
    }

    public final void nudgeUp(final int n) {
        this.moveAxisByDirection(n, 2);
    }

    /**
     * Backward nudges are stronger than forward ones: 7 against 2.
     */
    public final void nudgeBack(final int n) {
        this.moveAxisByDirection(n, -7);
    }

    public final void nudgeForward(final int n) {
        this.moveAxisByDirection(n, 2);
    }

    /**
     * Directions 1 and 3 push positive, 0 and 2 push negative. Other values do nothing.
     */
    private void moveAxisByDirection(final int n, final int n2) {
        if (n == 1) {
            this.moveAxis(0, n2);
            return;
        }
        if (n == 0) {
            this.moveAxis(0, -n2);
            return;
        }
        if (n == 3) {
            this.moveAxis(1, n2);
            return;
        }
        if (n == 2) {
            this.moveAxis(1, -n2);
        }
    }
}
