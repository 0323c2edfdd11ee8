package com.obnerel.tycoonretail.store;

import com.obnerel.tycoonretail.Config;
import com.obnerel.tycoonretail.api.RetailAPI;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The stock-room engine: how much a shop holds in storage, refilling its shelves and fixtures from
 * it, and the overview and refill-toggle payloads.
 *
 * <p>"Storage" is a storage rack, a storage exposed through {@link RetailAPI#storage}, or a vanilla
 * {@link RandomizableContainerBlockEntity} (chest, barrel, shulker box, ...) other than a hopper.
 * Shop fixtures are left out: shelf stock is drained from storage and never counted as it.</p>
 */
public final class StockRoom {

    /** Most rows a stock-room overview ships; the panel says "N more" for the rest. */
    static final int MAX_ROWS = 200;

    /** Candidate goods considered per fixture, so a heterogeneous storage cannot blow up the scan. */
    private static final int MAX_CANDIDATES = 32;

    /**
     * Squared so it compares directly with distanceToSqr in apply; 8 * 8 = 64 means a reach of 8
     * blocks.
     */
    private static final double REACH_SQR = 8.0 * 8.0;

    private StockRoom() {}

    // -- reading a container ---------------------------------------------------------------

    /** Whether {@code be} is stock-room storage: a storage or vanilla container that is not already a fixture. */
    static boolean isContainer(@Nullable BlockEntity be) {
        // A fixture is never storage, even when it is also a vanilla container or exposes a
        // storage; hoppers are left out because they are not storage.
        return be != null && Stocks.of(be) == null && (RetailAPI.storage(be) != null
                || be instanceof RandomizableContainerBlockEntity && !(be instanceof HopperBlockEntity));
    }

    /** Whether {@code be} is storage claimed by a player other than {@code owner}. */
    static boolean foreignStorage(@Nullable UUID owner, BlockEntity be) {
        // Only storages exposed through RetailAPI carry an owner, so a vanilla container or a rack
        // never reads as foreign.
        RetailAPI.Storage storage = RetailAPI.storage(be);
        UUID storageOwner = storage == null ? null : storage.owner(be);
        // False when either owner is unknown, so unclaimed storage and ownerless callers are
        // always allowed.
        return owner != null && storageOwner != null && !storageOwner.equals(owner);
    }

    /** The countable view of {@code be}, or null when it is not stock-room storage. */
    @Nullable
    static Source source(@Nullable BlockEntity be) {
        if (be == null || be.isRemoved()) return null;
        // Racks are matched before the fixture check below, so a rack counts as storage here even
        // where isContainer would reject it.
        if (be instanceof StorageRackBlockEntity rack) {
            return new ContainerSource(be.getBlockPos(), rack.container()) {
                @Override
                public ItemStack putBack(ItemStack stack) {
                    // The same stack object is returned as the rest, so whatever insert leaves in
                    // it is treated by giveBack as not fitted.
                    rack.insert(stack);
                    return stack;
                }
            };
        }
        // Fixtures are never read as storage, so shelf stock is not counted or drained.
        if (Stocks.of(be) != null) return null;
        RetailAPI.Storage storage = RetailAPI.storage(be);
        if (storage != null) {
            return new Source() {
                @Override
                public BlockPos pos() {
                    return be.getBlockPos();
                }

                @Override
                public List<ItemStack> goods() {
                    // A null list from the storage reads as empty. Copies keep callers from
                    // changing the stored stacks through this list.
                    List<ItemStack> all = storage.goods(be);
                    List<ItemStack> out = new ArrayList<>();
                    if (all != null) {
                        for (ItemStack stack : all) {
                            if (!stack.isEmpty()) out.add(stack.copy());
                        }
                    }
                    return out;
                }

                @Override
                public ItemStack take(ItemStack like, int count) {
                    ItemStack taken = storage.take(be, like, count);
                    // Null is turned into EMPTY so callers can test isEmpty without a null check.
                    return taken == null ? ItemStack.EMPTY : taken;
                }

                @Override
                public ItemStack putBack(ItemStack stack) {
                    ItemStack rest = storage.putBack(be, stack);
                    // Null means everything fitted.
                    return rest == null ? ItemStack.EMPTY : rest;
                }
            };
        }
        if (be instanceof RandomizableContainerBlockEntity container && !(be instanceof HopperBlockEntity)) {
            return new ContainerSource(be.getBlockPos(), container);
        }
        return null;
    }

    /** One countable storage block the stock room reads and draws from. */
    interface Source {
        BlockPos pos();

        /** A copy of every non-empty stack inside. */
        List<ItemStack> goods();

        /** Withdraw up to {@code count} of an item like {@code like}; EMPTY when none. */
        ItemStack take(ItemStack like, int count);

        /** Offer {@code stack} back; whatever did not fit. */
        ItemStack putBack(ItemStack stack);
    }

    private static class ContainerSource implements Source {
        private final BlockPos pos;
        private final Container container;

        ContainerSource(BlockPos pos, Container container) {
            this.pos = pos;
            this.container = container;
        }

        public BlockPos pos() {
            return pos;
        }

        public List<ItemStack> goods() {
            List<ItemStack> out = new ArrayList<>();
            for (int i = 0; i < container.getContainerSize(); i++) {
                if (!container.getItem(i).isEmpty()) out.add(container.getItem(i).copy());
            }
            return out;
        }

        public ItemStack take(ItemStack like, int count) {
            ItemStack out = ItemStack.EMPTY;
            // Returns at most one full stack, however large count is. For example, with a max
            // stack of 64, count 100 and two slots of 40, it takes 40 and then 24, and stops at
            // 64.
            for (int i = 0; i < container.getContainerSize() && count > 0; i++) {
                ItemStack here = container.getItem(i);
                if (here.isEmpty() || !ItemStack.isSameItemSameComponents(here, like)) continue;
                ItemStack part = container.removeItem(i,
                        Math.min(count, out.isEmpty() ? count : out.getMaxStackSize() - out.getCount()));
                count -= part.getCount();
                if (out.isEmpty()) out = part;
                else out.grow(part.getCount());
                if (out.getCount() >= out.getMaxStackSize()) break;
            }
            return out;
        }

        public ItemStack putBack(ItemStack stack) {
            // Top up the same goods first, so a half stack does not turn into two in the same container.
            for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
                for (int i = 0; i < container.getContainerSize() && !stack.isEmpty(); i++) {
                    ItemStack here = container.getItem(i);
                    // The smaller of the container's and the item's limit. For example, a
                    // container limit of 64 and an item max of 16 give 16 per slot.
                    int limit = Math.min(container.getMaxStackSize(), stack.getMaxStackSize());
                    if (pass == 0) {
                        if (here.isEmpty() || !ItemStack.isSameItemSameComponents(here, stack)
                                || here.getCount() >= limit) continue;
                        int n = Math.min(stack.getCount(), limit - here.getCount());
                        here.grow(n);
                        stack.shrink(n);
                        container.setChanged();
                    } else {
                        if (!here.isEmpty() || !container.canPlaceItem(i, stack)) continue;
                        // split shrinks stack in place, so the loop conditions see what is left.
                        container.setItem(i, stack.split(Math.min(stack.getCount(), limit)));
                    }
                }
            }
            // Whatever is still in stack did not fit; it is EMPTY when all of it went in.
            return stack;
        }
    }

    /** Every countable source in a scan's storages and containers, in scan order. */
    static List<Source> sources(ServerLevel level, ShopScan scan) {
        List<Source> out = new ArrayList<>();
        // Storages come before containers. This order decides which sources refill draws from
        // first and where giveBack tries to put things.
        for (List<BlockPos> list : List.of(scan.fixtures().storages(), scan.fixtures().containers())) {
            for (BlockPos pos : list) {
                // An unloaded position reads as no block entity rather than being fetched.
                BlockEntity be = level.isLoaded(pos) ? level.getBlockEntity(pos) : null;
                Source s = source(be);
                if (s != null) out.add(s);
            }
        }
        return out;
    }

    /** Storage blocks among {@code sources}, a double chest counted as the one storage it is. */
    static int blocks(ServerLevel level, List<Source> sources) {
        int n = 0;
        for (Source s : sources) {
            BlockState state = level.getBlockState(s.pos());
            // Both halves of a double chest are sources, but only the non-RIGHT half is counted.
            // For example, a double chest plus a barrel gives 3 sources and 2 blocks.
            if (!(state.getBlock() instanceof ChestBlock && state.getValue(ChestBlock.TYPE) == ChestType.RIGHT)) n++;
        }
        return n;
    }

    // -- values and payloads ---------------------------------------------------------------

    /** Why the stock room reads the way it does, spelled out on the dashboard. */
    public enum Status {
        OK("ok"),
        NO_ROOM("no_room"),
        NO_STORAGE("no_storage");

        private final String key;

        Status(String key) {
            this.key = key;
        }

        /** Lang key for the dashboard line. */
        public String key() {
            return key;
        }

    }

    /**
     * What the storage holds, in two buckets: per-{@link Product} pieces and {@code other} pieces
     * that are no product.
     */
    public record Contents(Map<Product, Long> pieces, long other, int blocks) {
        /** Nothing in stock, no storage counted. */
        public static final Contents NONE = new Contents(Map.of(), 0L, 0);

        /**
         * Counts only product pieces; the other bucket is not included.
         */
        public long total() {
            long n = 0L;
            for (long c : pieces.values()) n = add(n, c);
            return n;
        }

        /** Market value of every stocked {@link Product}; unpriced products add nothing. */
        public long value(ServerLevel level) {
            long sum = 0L;
            for (Map.Entry<Product, Long> e : pieces.entrySet()) {
                long market = e.getKey().market(level);
                // Unpriced or non-positive market prices contribute nothing.
                if (market > 0L) sum = add(sum, times(market, e.getValue()));
            }
            return sum;
        }

    }

    /** Saturating add: huge totals clamp at {@code Long.MAX_VALUE} instead of wrapping. */
    static long add(long a, long b) {
        // Callers here pass only counts and values that are not negative. For example,
        // add(Long.MAX_VALUE - 1, 5) gives Long.MAX_VALUE.
        return a > Long.MAX_VALUE - b ? Long.MAX_VALUE : a + b;
    }

    /** Saturating multiply for market value times piece count; non-positive factors give 0. */
    static long times(long a, long b) {
        if (a <= 0L || b <= 0L) return 0L;
        // For example, times(Long.MAX_VALUE / 2 + 1, 2) clamps to Long.MAX_VALUE instead of
        // turning negative.
        return a > Long.MAX_VALUE / b ? Long.MAX_VALUE : a * b;
    }

    // -- status and contents ---------------------------------------------------------------

    /** Why {@code scan}'s stock room reads the way it does right now. */
    static Status status(ServerLevel level, ShopScan scan) {
        // A room problem wins over having no storage, so an open room with chests still reads
        // NO_ROOM.
        if (scan.status() == ShopScan.Status.OPEN_ROOM || scan.status() == ShopScan.Status.NO_DOOR) {
            return Status.NO_ROOM;
        }
        return sources(level, scan).isEmpty() ? Status.NO_STORAGE : Status.OK;
    }

    /**
     * Storage contents of {@code scan}; {@link Contents#NONE} when the room is open or has no door.
     */
    static Contents contents(ServerLevel level, ShopScan scan) {
        if (scan.status() == ShopScan.Status.OPEN_ROOM || scan.status() == ShopScan.Status.NO_DOOR) {
            return Contents.NONE;
        }
        List<Source> sources = sources(level, scan);
        Map<Product, Long> pieces = new LinkedHashMap<>();
        long other = 0L;
        // count fills pieces as a side effect and returns only the non-product pieces.
        for (Source s : sources) other = add(other, count(s, pieces));
        return new Contents(pieces, other, blocks(level, sources));
    }

    /** Adds {@code s}'s products into {@code pieces}; returns the count of pieces that are no product. */
    private static long count(Source s, Map<Product, Long> pieces) {
        long other = 0L;
        for (ItemStack stack : s.goods()) {
            Product p = Product.of(stack);
            // Goods with no Product fall into the other bucket.
            if (p == null) other = add(other, stack.getCount());
            else pieces.merge(p, (long) stack.getCount(), StockRoom::add);
        }
        return other;
    }

    // -- the room walk ---------------------------------------------------------------------

    /**
     * The nearest {@link ShopSignBlockEntity} belonging to {@code owner} within the customer spawn
     * range, or null when there is none.
     */
    @Nullable
    static BlockPos nearestShop(ServerLevel level, BlockPos from, @Nullable UUID owner) {
        BlockPos best = null;
        int range = CustomerSpawnBlockEntity.range();
        // Starts at range squared, so signs farther than the range are never picked.
        double bestDist = (double) range * range;
        // Chunk radius that covers the range plus one chunk; for example, a range of 48 gives r =
        // 4, a 9 x 9 chunk square. Only chunks already loaded are looked at.
        int r = (range >> 4) + 1;
        int cx = from.getX() >> 4;
        int cz = from.getZ() >> 4;
        for (int x = cx - r; x <= cx + r; x++) {
            for (int z = cz - r; z <= cz + r; z++) {
                LevelChunk chunk = level.getChunkSource().getChunkNow(x, z);
                if (chunk == null) continue;
                for (BlockEntity be : chunk.getBlockEntities().values()) {
                    // Objects.equals lets a null owner match signs whose owner is also null.
                    if (!(be instanceof ShopSignBlockEntity sign)
                            || be.isRemoved() || !Objects.equals(owner, sign.owner())) continue;
                    // "nearest" is nearest, not first scanned.
                    double dist = be.getBlockPos().distSqr(from);
                    // The distance is 3D. With <=, of two signs at equal distance, the one scanned
                    // later wins.
                    if (dist <= bestDist) {
                        bestDist = dist;
                        best = be.getBlockPos();
                    }
                }
            }
        }
        return best;
    }

    /** Stock-room signs in range whose shop is {@code shop}. */
    static List<StockRoomSignBlockEntity> roomsOf(ServerLevel level, ShopSignBlockEntity shop) {
        List<StockRoomSignBlockEntity> out = new ArrayList<>();
        BlockPos at = shop.getBlockPos();
        int range = CustomerSpawnBlockEntity.range();
        int r = (range >> 4) + 1;
        int cx = at.getX() >> 4;
        int cz = at.getZ() >> 4;
        for (int x = cx - r; x <= cx + r; x++) {
            for (int z = cz - r; z <= cz + r; z++) {
                LevelChunk chunk = level.getChunkSource().getChunkNow(x, z);
                if (chunk == null) continue;
                for (BlockEntity be : chunk.getBlockEntities().values()) {
                    if (be instanceof StockRoomSignBlockEntity room
                            && !be.isRemoved()
                            && at.equals(room.findShop(level))) out.add(room);
                }
            }
        }
        return out;
    }

    /**
     * Pieces per {@link Product} the shop holds right now, across its own storages and its working
     * stock rooms, each block counted once. Counts clamp at {@code Integer.MAX_VALUE}.
     */
    public static Map<Product, Integer> storedFor(ServerLevel level, ShopSignBlockEntity shop) {
        Map<Product, Long> pieces = new LinkedHashMap<>();
        // Keyed by position, so a block that is both shop storage and part of a room, or part of
        // two rooms, is counted once.
        Set<BlockPos> seen = new HashSet<>();
        // The shop's own storages count whatever its scan status is, but only its storages list is
        // read, not its containers.
        for (BlockPos pos : shop.scan().fixtures().storages()) {
            BlockEntity be = level.isLoaded(pos) ? level.getBlockEntity(pos) : null;
            Source s = source(be);
            if (s != null && seen.add(pos)) count(s, pieces);
        }
        for (StockRoomSignBlockEntity room : roomsOf(level, shop)) {
            ShopScan scan = room.scan();
            // Only rooms that read OK contribute.
            if (status(level, scan) != Status.OK) continue;
            for (Source s : sources(level, scan)) {
                if (seen.add(s.pos())) count(s, pieces);
            }
        }
        Map<Product, Integer> out = new LinkedHashMap<>();
        for (Map.Entry<Product, Long> e : pieces.entrySet()) {
            // Clamps to Integer.MAX_VALUE instead of wrapping when narrowing from long.
            out.put(e.getKey(), (int) Math.min(Integer.MAX_VALUE, e.getValue()));
        }
        return out;
    }

    // -- refill ----------------------------------------------------------------------------

    /** A source with its products grouped by kind, read lazily once per refill round. */
    private static final class Pool {
        final Source source;
        @Nullable
        private Map<Product, List<ItemStack>> byKind;

        Pool(Source source) {
            this.source = source;
        }

        /**
         * Built on first use and then kept, so it shows the goods as they were before this round's
         * takes. A drained entry just yields an EMPTY take later.
         */
        Map<Product, List<ItemStack>> byKind() {
            if (byKind == null) {
                byKind = new LinkedHashMap<>();
                for (ItemStack stack : source.goods()) {
                    Product p = Product.of(stack);
                    if (p != null) byKind.computeIfAbsent(p, k -> new ArrayList<>()).add(stack);
                }
            }
            return byKind;
        }
    }

    /**
     * One refill round from {@code room} onto {@code shop}'s shelves, within the configured
     * per-round budget; returns how many pieces moved.
     */
    static int refill(ServerLevel level, StockRoomSignBlockEntity room, ShopSignBlockEntity shop) {
        List<Source> sources = sources(level, room.scan());
        if (sources.isEmpty()) return 0;
        List<Pool> pools = new ArrayList<>();
        for (Source s : sources) pools.add(new Pool(s));
        // One budget is shared by all shelves in scan order, so earlier shelves may use it all up.
        int budget = Config.REFILL_PER_ROUND.get();
        int moved = 0;
        for (BlockPos pos : shop.scan().shelves()) {
            if (budget <= 0) break;
            BlockEntity be = level.isLoaded(pos) ? level.getBlockEntity(pos) : null;
            int n = 0;
            if (be instanceof CompartmentBlockEntity shelf) {
                n = fillCompartments(level, room, sources, pools, shelf, budget);
            } else {
                RetailAPI.Fixture fixture = RetailAPI.fixture(be);
                if (fixture != null) n = fillFixture(level, room, sources, pools, fixture, be, budget);
            }
            budget -= n;
            moved += n;
        }
        return moved;
    }

    /** Tops up each labelled compartment of {@code shelf} with its product; returns pieces moved. */
    private static int fillCompartments(ServerLevel level, StockRoomSignBlockEntity room, List<Source> sources,
                                        List<Pool> pools, CompartmentBlockEntity shelf, int budget) {
        int moved = 0;
        for (int i = 0; i < shelf.compartments() && moved < budget; i++) {
            Product label = shelf.label(i);
            if (label == null) continue;
            // Capped by the remaining budget. If a compartment holds more than its capacity this
            // goes negative, and nothing is taken.
            int need = Math.min(shelf.capacity(i) - shelf.item(i).getCount(), budget - moved);
            for (Pool pool : pools) {
                if (need <= 0) break;
                List<ItemStack> stacks = pool.byKind().get(label);
                if (stacks == null) continue;
                for (ItemStack like : stacks) {
                    while (need > 0) {
                        ItemStack taken = pool.source.take(like, need);
                        if (taken.isEmpty()) break;
                        // insertInto is expected to leave in taken whatever did not go in; that
                        // rest is returned to storage, and this stack kind is dropped for the
                        // compartment.
                        int in = shelf.insertInto(i, taken);
                        moved += in;
                        need -= in;
                        // The compartment is full, or it refused part of the stack.
                        if (!taken.isEmpty()) {
                            giveBack(level, room, pool.source, sources, taken);
                            break;
                        }
                    }
                    if (need <= 0) break;
                }
            }
        }
        return moved;
    }

    /** Fills a fixture's free places one piece at a time; returns pieces placed. */
    private static int fillFixture(ServerLevel level, StockRoomSignBlockEntity room, List<Source> sources,
                                   List<Pool> pools, RetailAPI.Fixture fixture, BlockEntity be, int budget) {
        // Each non-empty stack on the fixture counts as one used place, whatever its size.
        int places = fixture.places(be);
        if (places <= 0) return 0;
        List<ItemStack> there = fixture.goods(be);
        int used = 0;
        Set<Product> carried = new HashSet<>();
        if (there != null) {
            for (ItemStack stack : there) {
                if (stack.isEmpty()) continue;
                used++;
                Product p = Product.of(stack);
                if (p != null) carried.add(p);
            }
        }
        // For example, 9 places with 7 used and a budget of 5 gives 2 free.
        int free = Math.min(places - used, budget);
        if (free <= 0) return 0;
        List<ItemStack> candidates = new ArrayList<>();
        List<Pool> holders = new ArrayList<>();
        // carried kinds first: topping up a line already on display comes before starting a new one.
        for (int pass = 0; pass < 2; pass++) {
            for (Pool pool : pools) {
                for (Map.Entry<Product, List<ItemStack>> e : pool.byKind().entrySet()) {
                    // Once the cap is reached, later entries are skipped. The same kind held in
                    // two pools gives two candidates, one per pool.
                    if (candidates.size() >= MAX_CANDIDATES) break;
                    if (carried.contains(e.getKey()) == (pass == 0)) {
                        // One sample stack per kind and pool serves as the take pattern.
                        candidates.add(e.getValue().get(0));
                        holders.add(pool);
                    }
                }
            }
        }
        int moved = 0;
        // Each place tries candidates in order until one is placed. If no candidate can be placed,
        // the remaining places are left empty.
        for (int place = 0; place < free; place++) {
            boolean placed = false;
            for (int k = 0; k < candidates.size() && !placed; k++) {
                Source source = holders.get(k).source;
                ItemStack piece = source.take(candidates.get(k), 1);
                if (piece.isEmpty()) continue;
                // the take may return more than one; a place takes one, the rest goes back now.
                if (piece.getCount() > 1) {
                    ItemStack extra = piece.split(piece.getCount() - 1);
                    giveBack(level, room, source, sources, extra);
                }
                // The fixture gets a copy; if it refuses, the original piece goes back to storage
                // and the next candidate is tried.
                if (fixture.put(be, piece.copy())) {
                    placed = true;
                    moved++;
                } else {
                    giveBack(level, room, source, sources, piece);
                }
            }
            if (!placed) break;
        }
        return moved;
    }

    /** Rest put back means somewhere: dropping beats voiding, when the room is jammed solid. */
    private static void giveBack(ServerLevel level, StockRoomSignBlockEntity room, Source origin,
                                 List<Source> sources, ItemStack stack) {
        if (stack.isEmpty()) return;
        // Tries the source it came from first, then every other source in scan order. Anything
        // still left is dropped at the centre of the room sign.
        ItemStack rest = origin.putBack(stack);
        for (Source other : sources) {
            if (rest.isEmpty()) return;
            if (other != origin) rest = other.putBack(rest);
        }
        if (!rest.isEmpty()) {
            BlockPos at = room.getBlockPos();
            Containers.dropItemStack(level, at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5, rest);
        }
    }

    // -- overview and toggle ---------------------------------------------------------------

    /** One stored product's slice of the stock-room overview. */
    public record Row(Component name, String category, long pieces, long value) {

        /**
         * The item name goes through the trusted component codec in both directions.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Row> STREAM_CODEC = StreamCodec.composite(
                ComponentSerialization.TRUSTED_STREAM_CODEC, Row::name,
                ByteBufCodecs.STRING_UTF8, Row::category,
                ByteBufCodecs.VAR_LONG, Row::pieces,
                ByteBufCodecs.VAR_LONG, Row::value, Row::new);
    }

    /**
     * Stock-room overview, server to client: priced goods as rows (at most {@link #MAX_ROWS}),
     * everything else in the {@code other} count, and {@link #status} as a {@link Status} ordinal.
     */
    public record Open(BlockPos pos, int status, long value, long pieces, int kinds,
                       int blocks, List<Row> rows, long other, boolean refill, boolean hasShop,
                       BlockPos shop, int refilled)
            implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<Open> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("tycoonretail", "stockroom_open"));

        /**
         * The writer and the reader must keep the same field order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Open> STREAM_CODEC = StreamCodec.of(
                (buf, o) -> {
                    buf.writeBlockPos(o.pos());
                    buf.writeVarInt(o.status());
                    buf.writeVarLong(o.value());
                    buf.writeVarLong(o.pieces());
                    buf.writeVarInt(o.kinds());
                    buf.writeVarInt(o.blocks());
                    // The list codec is capped at MAX_ROWS. open trims rows to that length first,
                    // so encoding stays within the cap.
                    Row.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_ROWS)).encode(buf, o.rows());
                    buf.writeVarLong(o.other());
                    buf.writeBoolean(o.refill());
                    buf.writeBoolean(o.hasShop());
                    // Always written, even without a shop; open then sends the room's own
                    // position, and hasShop tells the client to ignore it.
                    buf.writeBlockPos(o.shop());
                    buf.writeVarInt(o.refilled());
                },
                buf -> new Open(buf.readBlockPos(), buf.readVarInt(), buf.readVarLong(),
                        buf.readVarLong(), buf.readVarInt(), buf.readVarInt(),
                        Row.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_ROWS)).decode(buf),
                        buf.readVarLong(), buf.readBoolean(), buf.readBoolean(),
                        buf.readBlockPos(), buf.readVarInt()));

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /** Kinds left out of {@link #rows}; the panel says "N more". */
        public int moreKinds() {
            // kinds is counted before the rows are trimmed, so this is how many priced kinds were
            // cut off.
            return Math.max(0, kinds - rows.size());
        }

        /** Value of the kinds not listed in {@link #rows}. */
        public long moreValue() {
            long listed = 0L;
            for (Row r : rows) listed = add(listed, r.value());
            // Floored at 0; a saturated value can make the listed sum come close to or reach it.
            return Math.max(0L, value - listed);
        }

        public Status roomStatus() {
            // The ordinal comes off the wire, so it is clamped into range instead of throwing.
            return Status.values()[Math.max(0, Math.min(Status.values().length - 1, status))];
        }
    }

    /** Client request to turn a stock room's refill on or off. */
    public record Switch(BlockPos pos, boolean refill) implements CustomPacketPayload {

        public static final CustomPacketPayload.Type<Switch> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("tycoonretail", "stockroom_switch"));

        public static final StreamCodec<RegistryFriendlyByteBuf, Switch> STREAM_CODEC = StreamCodec.composite(
                BlockPos.STREAM_CODEC, Switch::pos,
                ByteBufCodecs.BOOL, Switch::refill,
                Switch::new);

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /** Builds the overview of {@code room}. */
    public static Open open(ServerLevel level, StockRoomSignBlockEntity room) {
        ShopScan scan = room.scan();
        Contents contents = contents(level, scan);
        List<Row> rows = new ArrayList<>();
        long other = contents.other();
        long value = 0L;
        long pieces = 0L;
        for (Map.Entry<Product, Long> e : contents.pieces().entrySet()) {
            long market = e.getKey().market(level);
            if (market <= 0L) {
                // unpriced products fold into the "other" bucket.
                other = add(other, e.getValue());
                continue;
            }
            long worth = times(market, e.getValue());
            value = add(value, worth);
            pieces = add(pieces, e.getValue());
            rows.add(new Row(e.getKey().name(), e.getKey().category(), e.getValue(), worth));
        }
        // Sorted before trimming, so the highest-value rows are the ones kept.
        rows.sort(Comparator.comparingLong(Row::value).reversed());
        int kinds = rows.size();
        if (rows.size() > MAX_ROWS) rows = new ArrayList<>(rows.subList(0, MAX_ROWS));
        BlockPos shop = room.findShop(level);
        return new Open(room.getBlockPos(), status(level, scan).ordinal(), value, pieces, kinds,
                contents.blocks(), rows, other, room.refill(), shop != null,
                shop == null ? room.getBlockPos() : shop, room.refilledToday(level));
    }

    static void handleSwitch(Switch payload, IPayloadContext context) {
        // The toggle runs as queued work, not directly on the packet thread. Anything that is not
        // a ServerPlayer is ignored.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) apply(player, payload);
        });
    }

    /** Reach- and permission-gated refill toggle. */
    static boolean apply(ServerPlayer player, Switch payload) {
        // The reach check comes first, so far positions are never looked up. The loaded check
        // keeps an unloaded position from being fetched. Only the owner side, as decided by
        // mayManage, may change the toggle.
        if (!(player.level() instanceof ServerLevel level)
                || player.distanceToSqr(payload.pos().getCenter()) > REACH_SQR
                || !level.isLoaded(payload.pos())
                || !(level.getBlockEntity(payload.pos()) instanceof StockRoomSignBlockEntity room)
                || !room.mayManage(player)) return false;
        room.setRefill(payload.refill());
        return true;
    }
}
