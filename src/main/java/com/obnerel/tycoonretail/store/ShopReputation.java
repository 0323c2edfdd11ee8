package com.obnerel.tycoonretail.store;

import com.obnerel.tycoonretail.Config;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;

/**
 * A shop's reputation: the running measure of how the shop treats its
 * customers.
 *
 * <p>One number, clamped between the configured minimum and maximum. It rises
 * when a sale lands ({@link Config#REPUTATION_GAIN}) and falls when a customer
 * complains ({@link Config#REPUTATION_LOSS}).</p>
 */
public final class ShopReputation {

    /** Reputation string key used on the save side. */
    public static final String TAG = "Reputation";

    /** The value a fresh shop starts at. */
    public static final double START = 1.0;

    /** The floor value — never above {@value #START}. */
    public static double minValue() {
        // Taking the min keeps START inside the range. A configured minimum of 2.0 still gives a
        // floor of 1.0.
        return Math.min(START, Config.REPUTATION_MIN.get());
    }

    /** The ceiling value — never below {@value #START}. */
    public static double maxValue() {
        return Math.max(START, Config.REPUTATION_MAX.get());
    }

    private double value = START;

    /** The current reputation. */
    public double value() {
        return value;
    }

    /**
     * Move the reputation by {@code delta} (negative loses), clamped to
     * {@code [min, max]}.
     *
     * @return true when the value actually moved (false once pinned at a bound)
     */
    public boolean add(double delta) {
        // Bounds are read fresh on each call, so a narrowed config pulls the value back in on the
        // next change. At 1.0, adding 0.3 with a max of 1.2 lands on 1.2; a further gain then
        // returns false.
        double next = Mth.clamp(value + delta, minValue(), maxValue());
        // An exact comparison, so a delta of 0 also reports no move.
        if (next == value) return false;
        value = next;
        return true;
    }

    /** Overwrite the value outright — clamped to range, non-finite falls to {@value #START}. */
    public void set(double v) {
        // NaN or infinity, from a save or a caller, resets to START instead of being clamped.
        value = Double.isFinite(v) ? Mth.clamp(v, minValue(), maxValue()) : START;
    }

    /** A sale landed: gain {@link Config#REPUTATION_GAIN}. */
    public boolean sale() {
        return add(Config.REPUTATION_GAIN.get());
    }

    /** A customer complained: lose {@link Config#REPUTATION_LOSS}. */
    public boolean complaint() {
        // Negated, so a positive configured loss lowers the value.
        return add(-Config.REPUTATION_LOSS.get());
    }

    public void save(CompoundTag tag) {
        tag.putDouble(TAG, value);
    }

    /**
     * A missing tag starts at START; a saved value outside the current configured range is clamped
     * on load.
     */
    public void load(CompoundTag tag) {
        set(tag.contains(TAG) ? tag.getDouble(TAG) : START);
    }
}
