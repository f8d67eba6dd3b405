/*
 * Tracks how many of each component an item from GameData still needs, copying the required
 * amounts into counts at construction. consume lowers the slot matching a delivered item and adds
 * its price times the amount to totalCost. isComplete and getFillRatio read progress from counts,
 * and reset refills counts from the item data and clears cost and target for the next round. Every
 * lookup goes through GameData by unitIndex, so the item table must be loaded before any of these
 * calls.
 */
package TelviNex;

public final class ArmyUnit {
    int unitIndex;
    private int defaultCount;
    public int[] counts;
    public int totalCost;
    public boolean finished;
    public int resets;
    public int targetId;
    public String label;
    int currentCount;

    public ArmyUnit(int index) {
        this.unitIndex = index;
        // Items of type 1 start with a count of 10 and all others with 1; reset restores
        // currentCount to this value.
        this.defaultCount = GameData.getItems()[index].getType() == 1 ? 10 : 1;
        this.targetId = -1;
        Item item = GameData.getItems()[index];
        int[] amounts = GameData.getItems()[index].getComponentAmounts();
        // With no component ids, counts stays null, so the methods that loop over counts need an
        // item that has components.
        if (item.getComponentIds() != null) {
            this.counts = new int[item.getComponentIds().length];
            for (int slot = 0; slot < this.counts.length; slot++) {
                this.counts[slot] = amounts[slot];
            }
        }

        this.finished = false;
        this.resets = 0;
        this.currentCount = this.defaultCount;
    }

    public final void consume(Item item, int amount, int target) {
        // Only the first non-negative target is kept, together with the hero's name at that
        // moment; later targets are ignored until reset sets targetId back to -1.
        if (this.targetId < 0 && target >= 0) {
            this.targetId = target;
            this.label = GameState.getHero().getName();
        }
        // The item's amount is set to zero even when none of the unit's slots matches it.
        item.setAmount(0);
        int[] slots;
        if ((slots = this.getUnitSlots()) != null) {
            for (int slot = 0; slot < slots.length; slot++) {
                // Only the first slot whose id matches is charged, because the method returns
                // right after it.
                if (slots[slot] == item.getId()) {
                    this.counts[slot] -= amount;
                    this.totalCost += item.getPrice() * amount;
                    return;
                }
            }
        }
    }

    public final boolean isComplete() {
        for (int slot = 0; slot < this.counts.length; slot++) {
            // A slot driven below zero by over-delivery still counts as satisfied.
            if (this.counts[slot] > 0) {
                return false;
            }
        }

        return true;
    }

    public final int getUnitIndex() {
        return this.unitIndex;
    }

    public final int[] getUnitSlots() {
        return GameData.getItems()[this.unitIndex].getComponentIds();
    }

    private int[] getComponentAmounts() {
        return GameData.getItems()[this.unitIndex].getComponentAmounts();
    }

    public final int getRequiredAmount(int itemId) {
        int[] slots = this.getUnitSlots();
        int[] amounts = this.getComponentAmounts();
        for (int slot = 0; slot < amounts.length; slot++) {
            if (slots[slot] == itemId) {
                return amounts[slot];
            }
        }

        return 0;
    }

    public final int getDeliveredAmount(int itemId) {
        // For example, a required amount of 5 with 2 still outstanding gives 3 delivered.
        return this.getRequiredAmount(itemId) - this.getCountOf(itemId);
    }

    public final int getCountOf(int itemId) {
        int[] slots = this.getUnitSlots();
        for (int slot = 0; slot < this.counts.length; slot++) {
            if (slots[slot] == itemId) {
                return this.counts[slot];
            }
        }

        return 0;
    }

    public final float getFillRatio() {
        float ratio = 0.0F;
        int[] amounts = this.getComponentAmounts();
        for (int slot = 0; slot < amounts.length; slot++) {
            // Each slot adds its delivered fraction divided by the slot count, so amounts {4, 2}
            // with counts {1, 2} give 3/4/2 + 0/2 = 0.375.
            ratio += (float) (amounts[slot] - this.counts[slot]) / (float) amounts[slot] / (float) this.counts.length;
        }

        return ratio;
    }

    public final int getTargetId() {
        return this.targetId;
    }

    public final String getLabel() {
        return this.label;
    }

    public final int getDefaultCount() {
        return this.defaultCount;
    }

    public final int getCurrentCount() {
        return this.currentCount;
    }

    public final void markFinished() {
        this.finished = true;
    }

    public final boolean isUnpaid() {
        // This is also true for a fresh unit, since totalCost starts at zero.
        return this.totalCost == 0;
    }

    public final void reset() {
        ++this.resets;
        // Each reset counts one more built item in GameState, as well as adding to the local
        // resets counter.
        GameState.incrementItemsBuilt(1);
        int[] amounts = this.getComponentAmounts();
        for (int slot = 0; slot < this.counts.length; slot++) {
            this.counts[slot] = amounts[slot];
        }

        this.totalCost = 0;
        this.targetId = -1;
        this.currentCount = this.defaultCount;
    }
}
