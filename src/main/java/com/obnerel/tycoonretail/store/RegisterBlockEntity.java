package com.obnerel.tycoonretail.store;

import com.obnerel.tycooncitizens.api.CitizenAPI;
import com.obnerel.tycooncitizens.citizen.CitizenEntity;
import com.obnerel.tycoonretail.Config;
import com.obnerel.tycoonretail.registry.ModBlockEntities;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A checkout counter — and, as a block entity, the {@link #queue live queue}
 * of customers waiting at it.
 *
 * <p>The queue holds customer <em>identities</em>, not entities. Everything
 * here is resolved through {@link CitizenAPI} at the moment it's needed.</p>
 */
public class RegisterBlockEntity extends BlockEntity {

    /** How many customers may wait at one counter. */
    public static int maxQueue() {
        // Read from config on every call, not cached.
        return Config.MAX_QUEUE.get();
    }

    private final List<UUID> queue = new ArrayList<>();

    /** Key of the cashier compound written in saveAdditional and read in loadAdditional. */
    static final String TAG_CASHIER = "Cashier";
    /** {@link #paidDay} when the cashier has never been paid. */
    static final long NOT_SET = Long.MIN_VALUE;

    /** The cashier NPC hired to scan at this register, if any. */
    @Nullable
    UUID cashier;
    /** The store this cashier was hired for. */
    @Nullable
    BlockPos cashierShop;

    /**
     * The last in-game day the cashier was paid, and the day {@link #served}
     * counts.
     */
    long paidDay;
    long servedDay;
    int served;

    /** The customer currently at the counter, being scanned; null when idle. */
    @Nullable
    UUID serving;
    long servingSince;
    int missing;

    public RegisterBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.REGISTER.get(), pos, state);
    }

    /**
     * Put a customer in line, returning their slot (0 = at the counter). A
     * customer already waiting here keeps their place. Stale waiters are dropped
     * first — one that moved off or despawned isn't really waiting.
     */
    public int join(ServerLevel level, UUID customer) {
        // Every other waiter is dropped unless Customer.queuingAt still places them here. The
        // joining customer is kept even if they haven't reached the line yet. Pruning first makes
        // the returned slot match the pruned line.
        queue.removeIf(id -> !id.equals(customer) && !Customer.queuingAt(level, id, worldPosition));
        int i = queue.indexOf(customer);
        // A repeat join returns the existing slot, so a UUID never appears twice.
        if (i >= 0) return i;
        queue.add(customer);
        return queue.size() - 1;
    }

    /** Take a customer out of line (checked out, or walked away). */
    public void leave(UUID customer) {
        queue.remove(customer);
    }

    public int size() {
        return queue.size();
    }

    /** The waiting line for display, pruning stale waiters against {@code level}. */
    public int waiting(ServerLevel level) {
        // Unlike join, this prunes every entry, with no exception.
        queue.removeIf(id -> !Customer.queuingAt(level, id, worldPosition));
        return queue.size();
    }

    /** The customer at the counter, if they're still in the world. */
    @Nullable
    public CitizenEntity front(ServerLevel level) {
        // Reads slot 0 without pruning, and CitizenAPI may not resolve that UUID.
        return queue.isEmpty() ? null : CitizenAPI.get(level, queue.get(0));
    }

    /**
     * The cashier scans the customer at the counter and takes their payment.
     * A no-op (beyond a hint on the cashier's action bar) when there is no one
     * at the front of the line.
     */
    public void serve(ServerPlayer cashier) {
        // The pattern variable shadows the field; off the server, or with no level, the call does
        // nothing.
        if (!(level instanceof ServerLevel level)) return;
        CitizenEntity customer = front(level);
        if (customer == null) {
            cashier.displayClientMessage(Component.translatable("tycoonretail.store.register.nobody"), true);
            return;
        }
        Checkout.serve(level, cashier, this, customer);
    }

    /** The hired cashier, if still on the books. */
    @Nullable
    public UUID cashier() {
        return cashier;
    }

    /** Customers the cashier has rung up on {@code mcDay}. */
    public int servedOn(long mcDay) {
        // The count belongs only to servedDay, so asking about any other day gives 0 without
        // resetting anything.
        return servedDay == mcDay ? served : 0;
    }

    /** The day the cashier was last paid — see {@link #NOT_SET}. */
    public long paidDay() {
        return paidDay;
    }

    /** Runs the hired cashier's tick on the server. */
    void serverTick() {
        if (cashier != null && level instanceof ServerLevel server) {
            Cashier.tick(server, this);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Only cashier data is written; the queue never is, so a reloaded register starts with an
        // empty line.
        if (cashier != null) {
            CompoundTag c = new CompoundTag();
            c.putUUID("Id", cashier);
            if (cashierShop != null) c.putLong("Shop", cashierShop.asLong());
            c.putLong("PaidMcDay", paidDay);
            c.putLong("McDay", servedDay);
            c.putInt("Served", served);
            tag.put(TAG_CASHIER, c);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing compound reads as empty. That leaves no cashier, paidDay NOT_SET, servedDay -1
        // and served 0.
        CompoundTag c = tag.getCompound(TAG_CASHIER);
        cashier = c.hasUUID("Id") ? c.getUUID("Id") : null;
        cashierShop = c.contains("Shop") ? BlockPos.of(c.getLong("Shop")) : null;
        paidDay = c.contains("PaidMcDay") ? c.getLong("PaidMcDay") : NOT_SET;
        servedDay = c.contains("McDay") ? c.getLong("McDay") : -1;
        served = c.getInt("Served");
    }
}
