/*
 * Runs a destructible unit. When its hit points reach zero, update puts it in state 3, starts its
 * effect and moves it to state 4 once the effect is missing or finished. One drone in ten becomes
 * lootable. The rest deactivate their world and drop the player's lock if it points at them.
 * render draws the model only before state 3 and advances the effect during state 3.
 */
package TelviNex;

public final class Drone extends Entity {
    private long lastTime;

    public Drone(int id, Part part, Renderable renderable, int x, int y, int z) {
        // The id argument is not passed on; the base class receives 9996.
        super(9996, -1, part, renderable, x, y, z);
        world.transform = renderable.getTransform();
        // Uniform size between 4096 and 12191.
        final int size = 4096 + Globals.random.nextInt(8096);
        renderable.setSize(size, size, size);
        this.dead = true;
    }

    @Override
    public final void update(final long lastTime) {
        this.lastTime = lastTime;
        // States 3 and 4 block re-entry, so destruction is handled once.
        if (world.getHitPoints() <= 0 && this.state != 3 && this.state != 4) {
            spaceLevel.onUnitDestroyed();
            this.state = 3;
            if (Globals.random.nextInt(100) < 10) {
                this.lootable = true;
                this.spawnTable = new int[2];
                // The loot is 1 to 10 of item 99.
                this.spawnTable[1] = 1 + Globals.random.nextInt(10);
                this.spawnTable[0] = 99;
                buildShadow(2);
                this.lootable = true;
            } else {
                this.world.setActive(false);
                if (this.spaceLevel.getWorld().lockedTarget == this) {
                    this.spaceLevel.getWorld().lockedTarget = null;
                }
            }
            if (this.effect != null) {
                this.target = this.node.transformGlobal(this.target);
                this.effect.startAt(this.target.x, this.target.y, this.target.z);
            }
        }
        switch (this.state) {
            case 3: {
                if (this.effect == null || this.effect.isFinished()) {
                    this.state = 4;
                    return;
                }
                break;
            }
        }
    }

    @Override
    public final void render() {
        if (this.shadowNode != null) {
            Globals.renderer.render(this.shadowNode);
        }
        if (this.state != 4 && this.state != 3) {
            super.render();
        }
        if (this.state == 3 && this.effect != null) {
            // The effect advances here with the tick value stored by the last update.
            this.effect.update(this.lastTime);
        }
    }

    @Override
    public final boolean contains(final int x, final int y, final int z) {
        // Never reports a hit.
        return false;
    }
}
