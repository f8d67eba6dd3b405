/*
 * Moves one projectile along the first element of a Material, drags a Shadow trail behind it and,
 * when allowed, steers its heading toward a target. update advances the path and copies element
 * 0's position and direction onto the node. It then either follows the target locked by an
 * attached TargetHud or searches the Material's targets for the nearest one that is active, not
 * destroyed and not friendly. render draws the trail and the node only while the path is active.
 * Several scratch vectors and deltas are static and shared by all instances, so updates of
 * different projectiles reuse the same storage.
 */
package TelviNex;

public final class HomingNode extends GroupNode {
    private Shadow trail;
    private static Vector3 scratchPos;
    private static Vector3 projectilePos;
    private static Vector3 scratchDirection;
    private static int deltaX;
    private static int deltaY;
    private static int deltaZ;
    private boolean canTrack;
    private TargetHud aimSource;

    public HomingNode(Material path, Renderable node, boolean canTrack) {
        // No template is passed, so the inherited children array stays null and only the single
        // node is drawn.
        super(path, null);
        this.trail = new Shadow(1);
        this.trail.setHalfWidth(100);
        this.node = node;
        this.canTrack = canTrack;
        // This constructor is the only place that creates scratchPos.
        scratchPos = new Vector3();
    }

    public final void release() {
        super.release();
        if (this.trail != null) {
            this.trail.dispose();
        }

        this.trail = null;
    }

    public final void render() {
        this.path.refresh();
        if (this.path.active) {
            this.trail.render();
            this.node.setVisible(true);
            Globals.renderer.enqueue(this.node);
        }
    }

    public final void syncPosition() {
        if (this.path.active) {
            // The projected position is left in the shared scratchPos.
            Globals.renderer.getCamera().project(this.node.getWorldPosition(scratchPos));
        }
    }

    public final void setAimSource(TargetHud source) {
        this.aimSource = source;
    }

    public final void update(long delta) {
        this.path.update(delta);
        scratchPos.set(this.path.positions[0]);
        // The restart flag is consumed here, so the trail resets once per restart.
        if (this.path.restarted) {
            this.trail.reset(scratchPos);
            this.path.restarted = false;
        }

        this.node.setPosition(scratchPos);
        scratchVector.set(this.path.directions[0]);
        scratchVector.normalize();
        this.node.getTransform().setDirection(scratchVector);
        if (this.path.active) {
            tracking:
            {
                // steering only starts once 1500 of the lifetime has passed
                if (this.canTrack && this.path.lifeLeft[0] < this.path.lifetime - 1500) {
                    int elapsed = (int) delta;
                    Part[] targets = this.path.getTargets();
                    if (targets != null) {
                        if (this.aimSource == null) {
                            // pick the nearest valid target inside a 15000 box
                            int nearest = -1;
                            int nearestDistSq = Integer.MAX_VALUE;

                            for (int idx = 0; idx < targets.length; idx++) {
                                if (targets[idx].isActive() && !targets[idx].isDestroyed() && !targets[idx].isFriendly()) {
                                    // projectilePos refers to the path's own position, not a copy.
                                    projectilePos = this.path.positions[0];
                                    scratchPos = targets[idx].getPosition(scratchPos);
                                    deltaX = projectilePos.x - scratchPos.x;
                                    deltaY = projectilePos.y - scratchPos.y;
                                    deltaZ = projectilePos.z - scratchPos.z;
                                    int distSq;
                                    // The box test keeps each delta under 15000 in size, so the
                                    // squared distance stays below 3 * 15000 * 15000 = 675000000
                                    // and cannot overflow an int.
                                    if (deltaX < 15000 && deltaX > -15000 && deltaY < 15000 && deltaY > -15000 && deltaZ < 15000 && deltaZ > -15000 && (distSq = deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) < nearestDistSq) {
                                        nearest = idx;
                                        nearestDistSq = distSq;
                                    }
                                }
                            }

                            if (nearest < 0) {
                                // With no target in range the heading stays unchanged, but the
                                // trail is still updated below.
                                break tracking;
                            }

                            scratchPos = targets[nearest].getPosition(scratchPos);
                        } else if (this.aimSource.getLockedTarget() != null) {
                            // The locked target's position replaces the nearest-target search
                            // entirely.
                            scratchPos = this.aimSource.getLockedTarget().transformPosition(scratchPos);
                        }

                        // turn the heading toward the target, then rescale it to the travel speed
                        scratchVector.x = scratchPos.x - this.path.positions[0].x;
                        scratchVector.y = scratchPos.y - this.path.positions[0].y;
                        scratchVector.z = scratchPos.z - this.path.positions[0].z;
                        scratchDirection.set(this.path.directions[0]);
                        scratchVector.subtract(scratchDirection);
                        // The difference between the target vector and the old heading is
                        // multiplied by the elapsed time, so longer frames turn the projectile
                        // harder.
                        scratchVector.scale(elapsed);
                        this.path.directions[0] = scratchDirection.sum(scratchVector, this.path.directions[0]);
                        this.path.directions[0].normalize();
                        // The scale factor is (int)(speed * elapsed) shifted left 12; for example,
                        // speed 0.5 and a delta of 40 give 20 << 12. The three right shifts that
                        // follow drop those 12 fractional bits again.
                        this.path.directions[0].scale((int) (this.path.speed * (float) elapsed) << 12);
                        this.path.directions[0].x >>= 12;
                        this.path.directions[0].y >>= 12;
                        this.path.directions[0].z >>= 12;
                    }
                }
            }

            scratchPos.set(this.path.positions[0]);
            this.trail.update(scratchPos);
            // A z of 50000 ends the projectile here, just as an x of 50000 marks a spent element
            // in GroupNode.
            if (scratchPos.z == 50000) {
                this.path.active = false;
            }
        }
    }

    static {
        Static.regClass(49);
        initStatics();
    }

    /**
     * clearStatics also nulls scratchPos, which only the next constructor rebuilds.
     */
    public static void initStatics() {
        scratchDirection = new Vector3();
    }

    public static void clearStatics() {
        scratchPos = null;
        projectilePos = null;
        scratchDirection = null;
        deltaX = 0;
        deltaY = 0;
        deltaZ = 0;
    }
}
