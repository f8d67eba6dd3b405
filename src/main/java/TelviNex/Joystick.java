/*
 * Holds two steering axes, each clamped to -100 to 100. Direction 1 raises axis 0 and direction 0
 * lowers it; direction 3 raises axis 1 and direction 2 lowers it. Key presses step an axis,
 * pushAxis snaps it to ±35, and an axis counts as deflected only beyond ±60. Direction 8 pushes
 * toward the opposite of the current location's faction value.
 */
package TelviNex;

public final class Joystick {
    private int[] axes;

    public Joystick() {
        this.axes = new int[2];
        // Axis 0 starts at 30, inside the ±60 band.
        this.axes[0] = 30;
        this.axes[1] = 0;
    }

    public final void setAxes(final int[] axes) {
        // The array is kept by reference, so later writes on either side are shared. It needs at
        // least two entries.
        this.axes = axes;
    }

    public final int[] getAxes() {
        return this.axes;
    }

    public final int getAxis(final int axis) {
        return this.axes[axis];
    }

    public final void pushAxis(final int direction) {
        if (direction == 1) {
            // 35 stays inside the ±60 band, so pushAxis never makes the pushed axis deflected.
            this.axes[0] = 35;
            return;
        }
        if (direction == 0) {
            this.axes[0] = -35;
            return;
        }
        if (direction == 3) {
            this.axes[1] = 35;
            return;
        }
        if (direction == 2) {
            this.axes[1] = -35;
        }
    }

    public final boolean isDeflected() {
        // Strictly beyond 60, so a value of exactly 60 is not deflected.
        return this.axes[0] > 60 || this.axes[0] < -60 || this.axes[1] > 60 || this.axes[1] < -60;
    }

    public final boolean isDeflectedPositive(final int direction) {
        if (direction == 1) {
            return this.axes[0] > 60;
        }
        if (direction == 0) {
            return this.axes[0] < -60;
        }
        if (direction == 3) {
            return this.axes[1] > 60;
        }
        return direction == 2 && this.axes[1] < -60;
    }

    /**
     * Mirrors isDeflectedPositive by testing the opposite side of the same axis.
     */
    public final boolean isDeflectedNegative(final int direction) {
        if (direction == 1) {
            return this.axes[0] < -60;
        }
        if (direction == 0) {
            return this.axes[0] > 60;
        }
        if (direction == 3) {
            return this.axes[1] < -60;
        }
        return direction == 2 && this.axes[1] > 60;
    }

    public static int oppositeDirection(final int direction) {
        switch (direction) {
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
                // Any code other than 0 to 3 maps to 8.
                return 8;
            }
        }
    }

    private void moveAxis(final int axis, final int amount) {
        this.axes[axis] += amount;
        // The clamp keeps each axis in -100 to 100, so 98 plus 5 stops at 100.
        if (this.axes[axis] > 100) {
            this.axes[axis] = 100;
            return;
        }
        if (this.axes[axis] < -100) {
            this.axes[axis] = -100;
        }
    }

    public final void onKeyPressed(final int direction) {
        int locationDirection;
        if (GameState.isHeroReady()) {
            // Code 9 falls to the default branch below, so direction 8 stays 8 and moves nothing.
            locationDirection = 9;
        } else {
            locationDirection = GameState.getCurrentLocation().getFaction();
        }
        int moveDirection = direction;
        int amount = 5;
        if (direction == 8) {
            // Uses the same pairing as oppositeDirection: faction 0 gives direction 1, which
            // raises axis 0.
            switch (locationDirection) {
                default: {
                    moveDirection = direction;
                    break;
                }
                case 0: {
                    moveDirection = 1;
                    break;
                }
                case 1: {
                    moveDirection = 0;
                    break;
                }
                case 2: {
                    moveDirection = 3;
                    break;
                }
                case 3: {
                    moveDirection = 2;
                    break;
                }
            }
            // Direction 8 moves by 1 and all others by 5. From 58, direction 1 reaches 63, past
            // the 60 threshold.
            amount = 1;
        }
        this.moveAxisByDirection(moveDirection, amount);
    }

    public final void nudgeUp(final int direction) {
        this.moveAxisByDirection(direction, 2);
    }

    public final void nudgeBack(final int direction) {
        // The negative amount moves the axis against the given direction, 7 per call.
        this.moveAxisByDirection(direction, -7);
    }

    public final void nudgeForward(final int direction) {
        this.moveAxisByDirection(direction, 2);
    }

    private void moveAxisByDirection(final int direction, final int amount) {
        if (direction == 1) {
            this.moveAxis(0, amount);
            return;
        }
        if (direction == 0) {
            this.moveAxis(0, -amount);
            return;
        }
        if (direction == 3) {
            this.moveAxis(1, amount);
            return;
        }
        if (direction == 2) {
            this.moveAxis(1, -amount);
        }
    }
}
