/*
 * Hands out the banner's ad units in turn by stepping an index over three slots. The constructor
 * leaves the slot fields and the step unset, so they must be filled before next is called.
 */
package app.ads;

import app.input.GameController;

/**
 * The banner's three ad units. Each time the banner is shown again it moves {@code rotationStep}
 * units on, so the units take turns.
 */
public final class AdBanner {

    public final GameController controller;
    public final AdManager manager;
    public AdSlot firstSlot;
    public AdSlot secondSlot;
    public AdSlot thirdSlot;
    public int rotationStep;
    /**
     * 0, 1 or 2: the unit the next call to {@link #next()} gives.
     */
    public int position;

    public AdBanner(final GameController controller, final AdManager manager) {
        this.controller = controller;
        this.manager = manager;
    }

    /**
     * @return The unit to show now; the following call gives the one rotationStep further on.
     */
    public AdSlot next() {
        final AdSlot slot = position == 0 ? firstSlot : position == 1 ? secondSlot : thirdSlot;
        // With rotationStep 1 the order is 0, 1, 2, 0; with 2 it is 0, 2, 1, 0; with 0 or a
        // multiple of 3 the same unit repeats.
        position = (position + rotationStep) % 3;
        return slot;
    }
}
