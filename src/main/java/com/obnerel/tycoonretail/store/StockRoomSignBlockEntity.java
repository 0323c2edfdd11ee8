package com.obnerel.tycoonretail.store;

import com.obnerel.tycoonretail.Config;
import com.obnerel.tycoonretail.registry.ModBlockEntities;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A stock room sign: it scans its room and refills the nearest shop of its
 * owner.
 *
 * <p>Scanning and the rounds run here: a rescan spans ticks
 * ({@link ShopScan.Scanner}) and the sign refills while nobody looks at it.
 */
public class StockRoomSignBlockEntity extends BlockEntity implements Owned {
    private static final String TAG_OWNER = "Owner";
    private static final String TAG_OWNER_NAME = "OwnerName";
    private static final String TAG_REFILL = "Refill";
    private static final String TAG_VALUE = "Value";
    private static final String TAG_STATUS = "Status";
    private static final String TAG_REFILLED_DAY = "RefilledDay";
    private static final String TAG_REFILLED = "Refilled";

    @Nullable
    private UUID owner;
    private String ownerName = "";
    private boolean refill = true;
    /** Synced copies, so right clicks on a client know what the server sees. */
    private long value;

    private StockRoom.Status status = StockRoom.Status.NO_ROOM;
    private long refilledDay = -1;
    private int refilled;

    /** The last scan of the room around this sign. */
    private ShopScan scan = ShopScan.NONE;
    private boolean scanned;
    /** Game time of the last scan a click caused. */
    private long lastClickScan = Long.MIN_VALUE / 2;
    private long nextScan;
    private long nextRound;
    @Nullable
    private ShopScan.Scanner scanner;

    public StockRoomSignBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.STOCK_ROOM_SIGN.get(), pos, state);
    }

    @Override
    @Nullable
    public UUID owner() {
        return owner;
    }

    /** The owner's name, kept so it can be shown while they are offline. */
    public String ownerName() {
        return ownerName;
    }

    public void setOwner(Player player) {
        owner = player.getUUID();
        ownerName = player.getGameProfile().getName();
        changed();
    }

    public boolean refill() {
        return refill;
    }

    public void setRefill(boolean on) {
        if (refill != on) {
            refill = on;
            changed();
        }
    }

    public long value() {
        return value;
    }

    public StockRoom.Status status() {
        return status;
    }

    /** Units restocked so far today. */
    public int refilledToday(ServerLevel level) {
        return refilledDay == Patron.today(level) ? refilled : 0;
    }

    /** The nearest shop this owner may restock, or null. */
    @Nullable
    public BlockPos findShop(ServerLevel level) {
        return StockRoom.nearestShop(level, worldPosition, owner);
    }

    /** The last scan; scans once if there is none yet. */
    public ShopScan scan() {
        if (!scanned && level instanceof ServerLevel server) {
            rescan(server);
        }
        return scan;
    }

    /** Rescans and updates status and value, both at once. */
    public ShopScan scanNow() {
        if (level instanceof ServerLevel server) {
            rescan(server);
            look(server);
        }
        return scan;
    }

    /** What a click sees of this room: rescanned at most once every 20 ticks. */
    public ShopScan scanForClick() {
        if (level instanceof ServerLevel server) {
            long now = server.getGameTime();
            // A game time behind the stamp also rescans, so a stale stamp cannot hold clicks off
            // for long. With last 90 and now 100 the difference is 10, which is under 20, so the
            // last scan is reused.
            if (!scanned || now - lastClickScan >= ShopSignBlockEntity.CLICK_SCAN_GAP || now < lastClickScan) {
                lastClickScan = now;
                scanNow();
            }
        }
        return scan;
    }

    /** Scans the whole room at once instead of spreading it over ticks. */
    private void rescan(ServerLevel server) {
        // A running tick scan is dropped so that its older result cannot later overwrite this
        // fresh one.
        scanner = null;
        scan = ShopScan.scan(server, worldPosition,
                Config.SCAN_BLOCKS.get(), Config.SCAN_RADIUS.get());
        scanned = true;
        // The next background scan is pushed back a full interval from now.
        nextScan = server.getGameTime() + ShopSignBlockEntity.rescanTicks();
    }

    private void look(ServerLevel server) {
        StockRoom.Status nowStatus = StockRoom.status(server, scan);
        // The value is only computed for a usable room; any other status shows 0.
        long nowValue = nowStatus == StockRoom.Status.OK ? StockRoom.contents(server, scan).value(server) : 0;
        // Clients are only updated when something they show has changed, not on every round.
        if (nowStatus != status || nowValue != value) {
            status = nowStatus;
            value = nowValue;
            changed();
        }
    }

    /** One refill round into the nearest shop; returns how many units moved. */
    int round(ServerLevel server) {
        // This scans once if there has never been a scan, then updates the status that the refill
        // check below depends on.
        scan();
        look(server);
        int moved = 0;
        if (refill && status == StockRoom.Status.OK) {
            BlockPos shopPos = findShop(server);
            ShopSignBlockEntity shop = shopPos == null ? null : ShopSignBlockEntity.at(server, shopPos);
            if (shop != null) {
                moved = StockRoom.refill(server, this, shop);
            }
        }
        if (moved > 0) {
            long today = Patron.today(server);
            // The first refill on a new day restarts the daily count instead of adding to
            // yesterday's.
            if (refilledDay != today) {
                refilledDay = today;
                refilled = 0;
            }
            refilled += moved;
            // setChanged without a block update, since the daily count is not part of the update
            // tag.
            setChanged();
            // The refill took goods out of the room, so the value is read again.
            look(server);
        }
        return moved;
    }

    /** Continues a running scan, starts a due one, or runs a due refill round. */
    void serverTick() {
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        long now = server.getGameTime();
        if (scanner != null) {
            // A true return means the scan has finished. Until then every tick goes to the scan,
            // and no refill round runs.
            if (scanner.step(ShopScan.STEP_BLOCKS)) {
                scan = scanner.result();
                scanner = null;
                scanned = true;
                nextScan = now + ShopSignBlockEntity.rescanTicks();
            }
            return;
        }
        if (now >= nextScan) {
            // The old scan stays in use as the result until this scanner finishes.
            scanner = new ShopScan.Scanner(server, worldPosition,
                    Config.SCAN_BLOCKS.get(), Config.SCAN_RADIUS.get());
            return;
        }
        // Rounds wait for a first scan. The next round is set before running this one, so rounds
        // stay spaced even when one moves nothing.
        if (scanned && now >= nextRound) {
            // The multiplication is done in long. For example, 30 seconds gives 600 ticks.
            nextRound = now + Config.REFILL_SECONDS.get() * 20L;
            round(server);
        }
    }

    private void changed() {
        setChanged();
        // Flag 2 sends the change to clients. On a client only the dirty mark is set.
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // With no owner the tag is left out, and loading reads a missing tag as no owner.
        if (owner != null) {
            tag.putUUID(TAG_OWNER, owner);
        }
        tag.putString(TAG_OWNER_NAME, ownerName);
        tag.putBoolean(TAG_REFILL, refill);
        tag.putLong(TAG_VALUE, value);
        tag.putInt(TAG_STATUS, status.ordinal());
        // The scan itself is not saved; it is made again after loading.
        if (refilledDay >= 0) {
            tag.putLong(TAG_REFILLED_DAY, refilledDay);
            tag.putInt(TAG_REFILLED, refilled);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        owner = tag.hasUUID(TAG_OWNER) ? tag.getUUID(TAG_OWNER) : null;
        ownerName = tag.getString(TAG_OWNER_NAME);
        // A tag without Refill loads as refilling on, the same as a new sign.
        refill = !tag.contains(TAG_REFILL) || tag.getBoolean(TAG_REFILL);
        // A negative stored value is read as 0.
        value = Math.max(0, tag.getLong(TAG_VALUE));
        int s = tag.contains(TAG_STATUS) ? tag.getInt(TAG_STATUS) : StockRoom.Status.NO_ROOM.ordinal();
        // The ordinal is clamped into range: -1 gives the first status, and a number past the end
        // gives the last.
        status = StockRoom.Status.values()[Math.max(0, Math.min(StockRoom.Status.values().length - 1, s))];
        // Without a saved day, nothing counts as refilled today.
        refilledDay = tag.contains(TAG_REFILLED_DAY) ? tag.getLong(TAG_REFILLED_DAY) : -1;
        refilled = tag.getInt(TAG_REFILLED);
        // With both times at 0, the first tick after loading starts a scan, and a round follows
        // once it is done.
        nextScan = 0;
        nextRound = 0;
        scanner = null;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients get only refill, value and status; owner and daily counts stay on the server.
        CompoundTag tag = new CompoundTag();
        tag.putBoolean(TAG_REFILL, refill);
        tag.putLong(TAG_VALUE, value);
        tag.putInt(TAG_STATUS, status.ordinal());
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the tag from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
