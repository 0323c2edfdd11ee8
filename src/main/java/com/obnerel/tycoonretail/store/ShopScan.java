package com.obnerel.tycoonretail.store;

import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import it.unimi.dsi.fastutil.longs.LongSets;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.ScaffoldingBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.SlabType;

/**
 * The result of reading a storefront's enclosed space by flood-fill — the
 * blocks reachable from the sign without crossing a wall — plus the fixtures
 * found in and on that space.
 *
 * <p>{@link DoorBlock Doors} and {@link FenceGateBlock fence gates} bound the
 * space and are recorded as doors. Ladders and scaffolding are open. Stairs
 * and single slabs belong to the space, but the fill does not spread past
 * them.</p>
 *
 * <p>Floor is every enclosed block with a wall block under it; open floor with
 * free head room is a standing spot, and the block light on those spots is
 * recorded (see {@link Fixtures}).</p>
 */
public record ShopScan(
        Status status,
        /** Encoded {@link BlockPos} of every enclosed block. */
        LongSet interior,
        /** Blocks holding a {@link Stock} of this store, inside the space or in its walls. */
        List<BlockPos> shelves,
        List<BlockPos> registers,
        /** Store manager blocks in the walls — see {@link StoreManagerBlock}. */
        List<BlockPos> managers,
        /** Reachable doors, one entry each even for two-block doors. */
        List<BlockPos> doors,
        /** Enclosed blocks standing on a wall block. */
        int floor,
        Fixtures fixtures) {

    /**
     * What the blocks in and around the space say about the shop.
     *
     * @param darkSpot  the standing spot with the least block light
     * @param darkLight its brightness
     */
    public record Fixtures(
            List<BlockPos> terminals,
            List<BlockPos> storages,
            List<BlockPos> containers,
            int deko,
            int dekoKinds,
            /** Standing spots: open floor cells with free head room above. */
            int spots,
            /** Standing spots with less than the minimum light. */
            int dark,
            @Nullable BlockPos darkSpot,
            /** Block light of {@code darkSpot}, or 15 with none counted. */
            int darkLight,
            /** Sum of the block light over every standing spot — divided by {@code spots}, the average light. */
            long lightSum) {

        /**
         * 15 matches the Scanner's starting darkLight, so any counted spot below full light
         * replaces it.
         */
        public static final Fixtures NONE =
                new Fixtures(List.of(), List.of(), List.of(), 0, 0, 0, 0, null, 15, 0);

        /** Average block light on the standing spots, 0..15; 0 with none counted. */
        public double averageLight() {
            // Guards the division when no standing spot was counted.
            return spots <= 0 ? 0 : (double) lightSum / spots;
        }
    }

    public enum Status {
        OK("ok"),
        /** Too big, reaching past the radius, or running into unloaded blocks. */
        OPEN_ROOM("open_room"),
        NO_DOOR("no_door"),
        NO_REGISTER("no_register");

        private final String key;

        Status(String key) {
            this.key = key;
        }

        /** The status's string key. */
        public String key() {
            return key;
        }
    }

    /**
     * The shared result for a scan that ran past the radius, into unloaded blocks, or over
     * maxBlocks.
     */
    public static final ShopScan NONE =
            new ShopScan(Status.OPEN_ROOM, LongSets.EMPTY_SET, List.of(), List.of(), List.of(), List.of(), 0, Fixtures.NONE);

    public boolean ok() {
        return status == Status.OK;
    }

    public int size() {
        return interior.size();
    }

    // ─── scan ───────────────────────────────────────────────────────

    /** The block types counted as decoration, from the {@code tycoonretail:decoration} block tag. */
    public static final TagKey<Block> DECORATION =
            TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("tycoonretail", "decoration"));

    /** Block budget for one incremental {@link Scanner#step} call. */
    public static final int STEP_BLOCKS = 4096;

    /**
     * Scan the enclosed area around {@code sign} in one go; see
     * {@link Scanner} for the incremental form.
     */
    public static ShopScan scan(Level level, BlockPos sign, int maxBlocks, int radius) {
        Scanner scanner = new Scanner(level, sign, maxBlocks, radius);
        // With an unbounded budget the first step drains the queue and returns true.
        while (!scanner.step(Integer.MAX_VALUE)) {
            // an unbounded budget finishes in one call
        }
        return scanner.result();
    }

    /**
     * Whether {@code be} belongs to a store other than {@code store}.
     *
     * <p>Ownerless pieces, or a missing store to compare against, are never
     * foreign.</p>
     */
    public static boolean foreign(@Nullable UUID store, @Nullable BlockEntity be) {
        if (store == null || be == null) return false;
        UUID piece = Stocks.owner(be);
        return piece != null && !piece.equals(store);
    }

    /**
     * An incremental flood-fill: the queue and everything found so far carry
     * over between {@link #step} calls.
     */
    public static final class Scanner {

        private final Level level;
        private final BlockPos sign;
        private final int maxBlocks;
        private final int radius;
        private final LongOpenHashSet interior = new LongOpenHashSet();
        private final LongOpenHashSet seen = new LongOpenHashSet();
        private final LongArrayFIFOQueue queue = new LongArrayFIFOQueue();
        private final List<BlockPos> shelves = new ArrayList<>();
        private final List<BlockPos> registers = new ArrayList<>();
        private final List<BlockPos> managers = new ArrayList<>();
        private final List<BlockPos> terminals = new ArrayList<>();
        private final List<BlockPos> storages = new ArrayList<>();
        private final List<BlockPos> containers = new ArrayList<>();
        private final List<BlockPos> doors = new ArrayList<>();
        private int floor;
        private int deko;
        private final Set<Block> dekoKinds = new HashSet<>();
        private int spots;
        private int dark;
        @Nullable
        private BlockPos darkSpot;
        private int darkLight = 15;
        private long lightSum;
        private final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        @Nullable
        private final UUID owner;
        /** Set once the scan is finished; null before. */
        @Nullable
        private ShopScan result;

        public Scanner(Level level, BlockPos sign, int maxBlocks, int radius) {
            this.level = level;
            // Kept as an immutable copy so a mutable caller position can't shift the scan's
            // centre.
            this.sign = sign.immutable();
            this.maxBlocks = maxBlocks;
            this.radius = radius;
            // Without an Owned sign the owner is null, so foreign() never excludes anything.
            owner = level.getBlockEntity(sign) instanceof Owned s ? s.owner() : null;
            // The sign is marked seen so the fill never enters its block; only its six neighbours
            // seed the queue.
            seen.add(sign.asLong());
            for (Direction d : Direction.values()) {
                offer(BlockPos.offset(sign.asLong(), d));
            }
        }

        /** True once the scan has a result — the {@link #result} is then final. */
        public boolean done() {
            return result != null;
        }

        /** The final scan once {@link #done} is true; null while the flood-fill runs. */
        @Nullable
        public ShopScan result() {
            return result;
        }

        private void offer(long pos) {
            // seen.add is false for known blocks, so each block is queued and examined at most
            // once.
            if (seen.add(pos)) queue.enqueue(pos);
        }

        /**
         * Expand up to {@code budget} blocks of the flood-fill.
         *
         * @return true when the scan is complete — read the result via {@link #result()}
         */
        public boolean step(int budget) {
            // Further calls after completion do no work.
            if (result != null) return true;
            // The budget counts dequeued blocks of every kind, not only enclosed ones.
            for (int n = 0; n < budget && !queue.isEmpty(); n++) {
                long packed = queue.dequeueLong();
                cursor.set(packed);
                // Past the radius or into unloaded chunks: the space is open,
                // not a room.
                if (Math.abs(cursor.getX() - sign.getX()) > radius
                        || Math.abs(cursor.getY() - sign.getY()) > radius
                        || Math.abs(cursor.getZ() - sign.getZ()) > radius
                        || !level.isLoaded(cursor)) {
                    result = NONE;
                    return true;
                }
                BlockState state = level.getBlockState(cursor);
                // Counted for every examined block of any kind, walls and doors included. Each
                // block is examined once, since seen blocks are never re-queued.
                if (!state.isAir() && state.is(DECORATION)) {
                    deko++;
                    dekoKinds.add(state.getBlock());
                }
                switch (kind(level, cursor, state)) {
                    case OPEN -> {
                        looseFixture(state);
                        interior.add(packed);
                        countFloor(packed, true);
                        // Checked after adding, so exactly maxBlocks enclosed blocks pass and one
                        // more fails.
                        if (interior.size() > maxBlocks) {
                            result = NONE;
                            return true;
                        }
                        // Only open blocks spread; steps, doors and walls are recorded but never
                        // expand the fill.
                        for (Direction d : Direction.values()) offer(BlockPos.offset(packed, d));
                    }
                    case STEP -> {
                        // Part of the space, but the fill does not spread past it.
                        looseFixture(state);
                        interior.add(packed);
                        // Steps can be floor but never standing spots.
                        countFloor(packed, false);
                        if (interior.size() > maxBlocks) {
                            result = NONE;
                            return true;
                        }
                    }
                    case DOOR -> {
                        // The upper half maps to the block below it, so a two-block door records
                        // one position. Fence gates and lower halves are recorded where they are.
                        BlockPos door = state.getBlock() instanceof DoorBlock
                                && state.getValue(DoorBlock.HALF) == DoubleBlockHalf.UPPER
                                ? cursor.below().immutable()
                                : cursor.immutable();
                        // Needed because both halves of one door can be reached.
                        if (!doors.contains(door)) doors.add(door);
                    }
                    case WALL -> {
                        // The first match wins: a block with a Stock is a shelf even if it is also
                        // something else. Registers are taken whatever their owner.
                        if (state.hasBlockEntity()) {
                            BlockEntity be = level.getBlockEntity(cursor);
                            if (Stocks.of(be) != null) {
                                // A shelf in the wall counts unless another store owns it.
                                if (!foreign(owner, be) && !shelves.contains(cursor)) {
                                    shelves.add(cursor.immutable());
                                }
                            } else if (be instanceof RegisterBlockEntity) {
                                registers.add(cursor.immutable());
                            } else if (be instanceof StorageRackBlockEntity) {
                                if (!foreign(owner, be)) storages.add(cursor.immutable());
                            } else if (StockRoom.isContainer(be) && !StockRoom.foreignStorage(owner, be)) {
                                containers.add(cursor.immutable());
                            }
                        }
                        // Managers and rating terminals are recognized by block type, independent
                        // of any block entity.
                        if (state.getBlock() instanceof StoreManagerBlock) {
                            managers.add(cursor.immutable());
                        } else if (state.getBlock() instanceof StoreRatingBlock) {
                            terminals.add(cursor.immutable());
                        }
                    }
                }
            }
            // Budget ran out with work left; the queue and counts carry over to the next step.
            if (!queue.isEmpty()) return false;
            finish();
            return true;
        }

        /**
         * A stocked block the fill passes through (open or a step) still
         * counts as a shelf (see {@link #shelves}).
         */
        private void looseFixture(BlockState state) {
            if (!state.hasBlockEntity()) return;
            BlockEntity be = level.getBlockEntity(cursor);
            if (Stocks.of(be) == null || foreign(owner, be) || shelves.contains(cursor)) return;
            shelves.add(cursor.immutable());
        }

        /**
         * A block counts as floor when a wall block lies under it.
         *
         * <p>Open floor whose head space is free too is a standing spot; its
         * block light is added up, and the darkest one is kept (see
         * {@link #darkSpot}).</p>
         */
        private void countFloor(long packed, boolean open) {
            BlockPos below = BlockPos.of(BlockPos.offset(packed, Direction.DOWN));
            // Only a WALL below makes floor; a slab or stair beneath does not count.
            if (!level.isLoaded(below) || kind(level, below, level.getBlockState(below)) != Kind.WALL) return;
            floor++;
            BlockPos here = BlockPos.of(packed);
            BlockPos head = here.above();
            // Head room needs no collision here, but unlike standSpot it need not be enclosed.
            if (open && level.isLoaded(head)
                    && level.getBlockState(head).getCollisionShape(level, head).isEmpty()) {
                spots++;
                int light = level.getBrightness(LightLayer.BLOCK, here);
                lightSum += light;
                // Strictly below the minimum counts as dark.
                if (light < StoreRating.minLight()) dark++;
                // Strict comparison: ties keep the first spot found, and with every spot at light
                // 15 darkSpot stays null.
                if (light < darkLight) {
                    darkLight = light;
                    darkSpot = here;
                }
            }
        }

        /**
         * Freeze the accumulated scan into a {@link ShopScan} result.
         *
         * <p>A space with doors but no register with a queue line is
         * {@link Status#NO_REGISTER}, and one without a reachable entrance
         * {@link Status#NO_DOOR}, rather than a fully {@link Status#OK} shop.</p>
         */
        private void finish() {
            // Shrinks the set's storage before it is frozen into the result.
            interior.trim();
            Status status = doors.isEmpty() ? Status.NO_DOOR : Status.OK;
            Fixtures fixtures = new Fixtures(List.copyOf(terminals), List.copyOf(storages),
                    List.copyOf(containers), deko, dekoKinds.size(), spots, dark, darkSpot, darkLight, lightSum);
            // Built first because queueSpots and entrance read the interior through this scan.
            ShopScan scan = new ShopScan(status, LongSets.unmodifiable(interior), List.copyOf(shelves),
                    List.copyOf(registers), List.copyOf(managers), List.copyOf(doors), floor, fixtures);
            // The register check runs before the entrance check, so a shop failing both reports
            // NO_REGISTER. With no registers at all, allMatch on an empty stream is true, also
            // giving NO_REGISTER.
            if (status == Status.OK && registers.stream().allMatch(r -> scan.queueSpots(level, r).isEmpty())) {
                result = new ShopScan(Status.NO_REGISTER, scan.interior, scan.shelves, scan.registers,
                        scan.managers, scan.doors, scan.floor, fixtures);
            } else if (status == Status.OK && scan.entrance(level, sign) == null) {
                result = new ShopScan(Status.NO_DOOR, scan.interior, scan.shelves, scan.registers,
                        scan.managers, scan.doors, scan.floor, fixtures);
            } else {
                result = scan;
            }
        }
    }

    enum Kind {
        OPEN,
        STEP,
        DOOR,
        WALL
    }

    static Kind kind(Level level, BlockPos pos, BlockState state) {
        // Order matters: doors and gates first; then ladders and scaffolding, open whatever their
        // shape; then steps.
        if (state.getBlock() instanceof DoorBlock || state.getBlock() instanceof FenceGateBlock) return Kind.DOOR;
        if (state.getBlock() instanceof LadderBlock || state.getBlock() instanceof ScaffoldingBlock) return Kind.OPEN;
        // Stairs and single slabs are steps; a double slab is judged by its
        // shape like any other block.
        if (state.getBlock() instanceof StairBlock
                || (state.getBlock() instanceof SlabBlock && state.getValue(SlabBlock.TYPE) != SlabType.DOUBLE))
            return Kind.STEP;
        // A block without collision (flowers, grass) walls nothing in.
        return state.getCollisionShape(level, pos).isEmpty() ? Kind.OPEN : Kind.WALL;
    }

    // ─── spots ──────────────────────────────────────────────────────

    /**
     * Where a customer can stand to reach {@code pos}: an enclosed block with
     * free enclosed head room above a solid surface — the block itself, or up
     * to three blocks below it.
     */
    @Nullable
    public BlockPos standSpot(Level level, BlockPos pos) {
        // Tries pos itself, then up to three blocks down, stopping at the first block outside the
        // interior.
        for (int dy = 0; dy <= 3; dy++) {
            BlockPos p = pos.below(dy);
            // A customer never drops through a block that isn't enclosed.
            if (!contains(p)) return null;
            BlockPos head = p.above();
            if (contains(head)
                    && level.getBlockState(head).getCollisionShape(level, head).isEmpty()
                    && !level.getBlockState(p.below()).getCollisionShape(level, p.below()).isEmpty()) return p;
        }
        return null;
    }

    /**
     * Where a customer stands to take goods from {@code shelf}: in front of
     * it, or on any side for stock that allows it. Locked stock is taken at
     * the counter of the nearest register when there is one.
     */
    @Nullable
    public BlockPos shelfSpot(Level level, BlockPos shelf) {
        BlockState state = level.getBlockState(shelf);
        Stock stock = Stocks.at(level, shelf);
        boolean hasFront = state.hasProperty(HorizontalDirectionalBlock.FACING);
        // A block with no facing and no anySide stock has no place to stand.
        if (stock == null || (!hasFront && !stock.anySide())) return null;
        if (stock.locked()) {
            BlockPos nearest = null;
            for (BlockPos r : registers) {
                // Squared distance; ties keep the earlier register in the list.
                if (nearest == null || r.distSqr(shelf) < nearest.distSqr(shelf)) nearest = r;
            }
            BlockPos atCounter = nearest == null ? null : counterSpot(level, nearest);
            // With no counter spot, locked stock falls back to the shelf's own front or sides.
            if (atCounter != null) return atCounter;
        }
        BlockPos spot = hasFront
                ? standSpot(level, shelf.relative(state.getValue(HorizontalDirectionalBlock.FACING)))
                : null;
        // The front is tried first, then horizontal sides in Plane order.
        if (spot == null && stock.anySide()) {
            for (Direction side : Direction.Plane.HORIZONTAL) {
                spot = standSpot(level, shelf.relative(side));
                if (spot != null) return spot;
            }
        }
        return spot;
    }

    /**
     * A foothold for a cashier beside the register, never on the customer
     * queue.
     */
    @Nullable
    public BlockPos counterSpot(Level level, BlockPos register) {
        BlockState state = level.getBlockState(register);
        if (!(state.getBlock() instanceof RegisterBlock)) return null;
        List<BlockPos> queueSpots = queueSpots(level, register);
        Direction facing = state.getValue(RegisterBlock.FACING);
        // Beside the front of the line (or the register's front without one),
        // never on the line itself.
        BlockPos base = queueSpots.isEmpty() ? register.relative(facing) : queueSpots.get(0);
        // Clockwise first, then counter-clockwise.
        for (Direction side : new Direction[]{facing.getClockWise(), facing.getCounterClockWise()}) {
            BlockPos spot = standSpot(level, base.relative(side));
            if (spot != null && !queueSpots.contains(spot)) return spot;
        }
        // Nothing beside the counter — take the stand spot in the shop nearest
        // the register that is not on the queue
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        // The fallback walks the whole interior, calling standSpot for each block.
        for (var it = interior.iterator(); it.hasNext(); ) {
            long packed = it.nextLong();
            BlockPos spot = standSpot(level, BlockPos.of(packed));
            if (spot == null || queueSpots.contains(spot)) continue;
            // Ties go to whichever spot comes first in the set's iteration.
            double dist = spot.distSqr(register);
            if (dist < bestDist) {
                bestDist = dist;
                best = spot;
            }
        }
        return best;
    }

    /**
     * The queue line in front of the register's facing side: slot 0 is the
     * foothold at the counter, every later slot one block further back for the
     * next shopper waiting.
     */
    public List<BlockPos> queueSpots(Level level, BlockPos register) {
        BlockState state = level.getBlockState(register);
        if (!(state.getBlock() instanceof RegisterBlock)) return List.of();
        Direction facing = state.getValue(RegisterBlock.FACING);
        List<BlockPos> spots = new ArrayList<>();
        // Slot 0 is one block out from the register. The line stops at the first gap, so it is
        // always contiguous. A maxQueue of 0 or less yields no spots.
        for (int i = 1; i <= RegisterBlockEntity.maxQueue(); i++) {
            BlockPos spot = standSpot(level, register.relative(facing, i));
            if (spot == null) break; // the line ends where standing room does
            spots.add(spot);
        }
        return spots;
    }

    /** The interior spot to stand at inside the reachable door nearest to {@code from}. */
    @Nullable
    public BlockPos entrance(Level level, BlockPos from) {
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (BlockPos door : doors) {
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos inside = standSpot(level, door.relative(d));
                if (inside == null) continue;
                // Distance is measured from the door itself, so the first side with a spot wins
                // for that door.
                double dist = door.distSqr(from);
                if (dist < bestDist) {
                    bestDist = dist;
                    best = inside;
                }
            }
        }
        return best;
    }

    public boolean contains(BlockPos pos) {
        // Uses the same asLong packing as the interior set.
        return interior.contains(pos.asLong());
    }
}
