package com.obnerel.tycoonretail.store;

import com.obnerel.tycoonretail.Config;
import com.obnerel.tycoonretail.registry.ModBlockEntities;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Customer Spawn — once a second, spawns customers for the nearest shop sign in range while that
 * shop is trading during the day, up to the shop's customer capacity.
 */
public class CustomerSpawnBlockEntity extends BlockEntity {
    public static final String TAG_OWNER = "Owner";

    /** Spawn-to-shop association radius, in blocks. */
    public static int range() { return Config.BUS_STOP_RANGE.get(); }

    @Nullable private UUID owner;
    /** The shop this block currently serves. */
    @Nullable private BlockPos shop;
    /** Game time of the next nearest-shop rescan. */
    private long nextLookup;
    /** Counts server ticks; the work runs once every 20. */
    private int ticker;

    public CustomerSpawnBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CUSTOMER_SPAWN.get(), pos, state);
    }

    @Nullable
    public UUID owner() { return this.owner; }

    public void setOwner(@Nullable UUID owner) {
        this.owner = owner;
        this.nextLookup = 0L;
        setChanged();
    }

    void serverTick() {
        // The ticker advances every server tick, so the work runs once per 20 ticks.
        if (!(this.level instanceof ServerLevel s) || ++this.ticker % 20 != 0) return;
        final long now = s.getGameTime();
        // A nextLookup of 0, set by setOwner and on load, forces a rescan on the next work tick.
        if (now >= this.nextLookup) {
            this.shop = findShop(s);
            this.nextLookup = now + ShopSignBlockEntity.rescanTicks();
        }
        // The sign is looked up again on every run, so a removed sign yields null and spawning
        // stops.
        final ShopSignBlockEntity sign = this.shop == null ? null : ShopSignBlockEntity.at(s, this.shop);
        if (sign == null || !sign.trading() || !s.isDay()) return;

        // Spawn chance and the customer cap come from the store's traffic profile.
        final StoreTraffic traffic = StoreTraffic.of(s, sign);
        // A rate of zero or less disables spawning. Otherwise each run rolls once against the
        // per-second chance.
        if (traffic.perMinute() <= 0.0 || s.getRandom().nextDouble() >= traffic.chancePerSecond()) return;
        // The cap counts customers of this shop position, whichever spawn block produced them.
        if (Customer.countFor(s, this.shop) >= traffic.capacity()) return;

        final BlockPos spot = spawnSpot(s);
        final int stars = sign.rating();
        // A share of spawns are patrons; if none spawns, an ordinary customer comes instead.
        if (s.getRandom().nextDouble() < Config.PATRON_SHARE.get()
                && Patron.spawn(s, spot, this.shop, sign) != null) return;

        // The store rating gates which shopper kinds may appear.
        final Shopper.Kind kind = StoreRating.unlock(Shopper.Kind.roll(s.getRandom()), stars);
        Customer.spawn(s, spot, this.shop, kind, StoreRating.collectorsCome(stars));
    }

    /**
     * The nearest shop sign within range of {@code stop}, skipping signs owned by someone other
     * than {@code owner} (when both are set).
     */
    @Nullable
    public static BlockPos nearestShop(ServerLevel level, BlockPos stop, @Nullable UUID owner) {
        BlockPos best = null;
        // The search starts at range², so only signs within range count. For example, a range of
        // 24 gives 576.
        double bestDist = (double) range() * range();
        final int cx = stop.getX() >> 4;
        final int cz = stop.getZ() >> 4;
        // The extra chunk ring covers the stop's offset inside its own chunk. For example, a range
        // of 24 gives r = 2, a 5 × 5 chunk scan.
        final int r = (range() >> 4) + 1;
        for (int x = cx - r; x <= cx + r; x++) {
            for (int z = cz - r; z <= cz + r; z++) {
                // Only chunks already loaded are scanned. This lookup never loads a chunk.
                final LevelChunk chunk = level.getChunkSource().getChunkNow(x, z);
                if (chunk == null) continue;
                for (BlockEntity be : chunk.getBlockEntities().values()) {
                    if (!(be instanceof ShopSignBlockEntity sign) || be.isRemoved()) continue;
                    // An unowned stop or an unowned sign matches any owner.
                    if (owner != null && sign.owner() != null && !owner.equals(sign.owner())) continue;
                    final double dist = be.getBlockPos().distSqr(stop);
                    // With <=, a later sign at an equal distance replaces the earlier one.
                    if (dist <= bestDist) {
                        bestDist = dist;
                        best = be.getBlockPos();
                    }
                }
            }
        }
        return best;
    }

    /** The free horizontal neighbor nearest the shop, else the block above. */
    private BlockPos spawnSpot(ServerLevel level) {
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            final BlockPos p = this.worldPosition.relative(d);
            // A spot needs room for feet and head, and a floor with a collision shape beneath it.
            if (level.getBlockState(p).getCollisionShape(level, p).isEmpty()
                    && level.getBlockState(p.above()).getCollisionShape(level, p.above()).isEmpty()
                    && !level.getBlockState(p.below()).getCollisionShape(level, p.below()).isEmpty()) {
                // Without a shop every distance is 0, so the first free direction wins under the
                // strict <.
                final double dist = this.shop == null ? 0.0 : p.distSqr(this.shop);
                if (dist < bestDist) { best = p; bestDist = dist; }
            }
        }
        // The block above is used even when it is obstructed.
        return best != null ? best : this.worldPosition.above();
    }

    /**
     * The nearest eligible shop. An unowned block adopts that shop's owner.
     */
    @Nullable
    BlockPos findShop(ServerLevel level) {
        final BlockPos found = nearestShop(level, this.worldPosition, this.owner);
        // The owner is adopted only once. After that, nearestShop filters by this owner.
        if (this.owner == null && found != null
                && ShopSignBlockEntity.at(level, found) instanceof ShopSignBlockEntity sign
                && sign.owner() != null) {
            this.owner = sign.owner();
            setChanged();
        }
        return found;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (this.owner != null) tag.putUUID(TAG_OWNER, this.owner);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.owner = tag.hasUUID(TAG_OWNER) ? tag.getUUID(TAG_OWNER) : null;
        // The rescan time is not saved, so loading forces an immediate rescan.
        this.nextLookup = 0L;
    }

    /** Status line for this block (null = no sign in range). */
    @Nullable
    Component status() {
        if (!(this.level instanceof ServerLevel s)) return null;
        // The status forces a rescan, which may adopt an owner and replace the cached shop.
        this.shop = findShop(s);
        final ShopSignBlockEntity sign = this.shop == null ? null : ShopSignBlockEntity.at(s, this.shop);
        if (sign == null) return null;
        // The status reads isOpen rather than trading(), so "open" does not by itself mean
        // customers will spawn.
        final String state = !sign.isOpen() ? "closed" : !s.isDay() ? "night" : "open";
        return Component.translatable("tycoonretail.store.stop." + state,
                this.shop.getX(), this.shop.getY(), this.shop.getZ(),
                Customer.countFor(s, this.shop),
                StoreTraffic.capacity(sign.scan().floor()));
    }

}
