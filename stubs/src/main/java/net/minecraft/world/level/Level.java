// Stand-in for Minecraft's net.minecraft.world.level.Level (the game can't be had here).
package net.minecraft.world.level;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.BlockCapability;

/**
 * A world: chunks of 16 x 16 columns holding block states and block entities, the entities in it,
 * game time and day time. A chunk is loaded once something was set in it or it was asked for with
 * {@link #getChunk}; blocks never set are air.
 */
public abstract class Level implements LevelAccessor {
    /** Every level here is the server's; the client is shown the same one. */
    public final boolean isClientSide = false;
    protected final Long2ObjectMap<LevelChunk> chunks = new Long2ObjectOpenHashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;
    protected long dayTime;
    private final RandomSource random = RandomSource.create(0L);

    @Nullable
    public MinecraftServer getServer() {
        return null;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.EMPTY;
    }

    public DamageSources damageSources() {
        return new DamageSources();
    }

    public RandomSource getRandom() {
        return random;
    }

    public long getGameTime() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    /** The sun is up for the first half of each day. */
    public boolean isDay() {
        return Math.floorMod(dayTime, 24000L) < 12000L;
    }

    // ---- chunks and blocks

    private static long chunkKey(int chunkX, int chunkZ) {
        return (chunkX & 0xFFFFFFFFL) | ((long) chunkZ << 32);
    }

    public boolean hasChunk(int chunkX, int chunkZ) {
        return chunks.containsKey(chunkKey(chunkX, chunkZ));
    }

    /** The chunk, loaded (made) if it was not. */
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(chunkKey(chunkX, chunkZ), k -> new LevelChunk());
    }

    /** Forgets the chunk, its blocks and its block entities (marked removed), as if never set. */
    public void unloadChunk(int chunkX, int chunkZ) {
        LevelChunk chunk = chunks.remove(chunkKey(chunkX, chunkZ));
        if (chunk != null) {
            chunk.getBlockEntities().values().forEach(BlockEntity::setRemoved);
        }
    }

    @Nullable
    private LevelChunk chunkAt(BlockPos pos) {
        return chunks.get(chunkKey(pos.getX() >> 4, pos.getZ() >> 4));
    }

    public boolean isLoaded(BlockPos pos) {
        return chunkAt(pos) != null;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        LevelChunk chunk = chunkAt(pos);
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        LevelChunk chunk = chunkAt(pos);
        return chunk == null ? null : chunk.getBlockEntities().get(pos);
    }

    /**
     * Sets the state. When the block changes, the old state's {@code onRemove} runs and its block
     * entity goes; a block with a block entity gets a new one (or keeps its own, given the new
     * state). Each neighbour then updates its shape against the new state; one that turns to air is
     * destroyed with its drops.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        pos = pos.immutable();
        LevelChunk chunk = getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        BlockState old = chunk.setBlockState(pos, state);
        if (old == state) {
            return false;
        }
        old.onRemove(this, pos, state, false);
        BlockEntity gone = old.getBlock() != state.getBlock() ? chunk.getBlockEntities().remove(pos) : null;
        if (gone != null) {
            gone.setRemoved();
        }
        if (state.hasBlockEntity()) {
            BlockEntity be = chunk.getBlockEntities().get(pos);
            if (be != null) {
                be.setBlockState(state);
            } else if ((be = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state)) != null) {
                be.setLevel(this);
                chunk.getBlockEntities().put(pos, be);
            }
        }
        for (Direction d : Direction.values()) {
            BlockPos at = pos.relative(d);
            BlockState neighbour = getBlockState(at);
            BlockState updated = neighbour.updateShape(d.getOpposite(), state, this, at, pos);
            if (updated == neighbour) {
                continue;
            }
            if (updated.isAir() && !neighbour.isAir()) {
                destroyBlock(at, true);
            } else {
                setBlock(at, updated, flags);
            }
        }
        return true;
    }

    /** Drops what the block's loot table names, when asked, then sets air. */
    public boolean destroyBlock(BlockPos pos, boolean drop) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        if (drop) {
            dropLoot(pos, state);
        }
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** One item entity for each {@code minecraft:item} entry of {@code data/<ns>/loot_table/blocks/<path>.json}. */
    private void dropLoot(BlockPos pos, BlockState state) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (id == null) {
            return;
        }
        String path = "/data/" + id.getNamespace() + "/loot_table/blocks/" + id.getPath() + ".json";
        try (InputStream in = Level.class.getResourceAsStream(path)) {
            if (in == null) {
                return;
            }
            JsonObject table = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement pool : table.getAsJsonArray("pools")) {
                for (JsonElement e : pool.getAsJsonObject().getAsJsonArray("entries")) {
                    JsonObject entry = e.getAsJsonObject();
                    if (entry.get("type").getAsString().equals("minecraft:item")) {
                        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(
                                ResourceLocation.tryParse(entry.get("name").getAsString())));
                        addFreshEntity(new ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Nothing to tell: no client watches this level. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** No one hears it. */
    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
    }

    @Nullable
    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, @Nullable C context) {
        return capability.getCapability(this, pos, getBlockState(pos), getBlockEntity(pos), context);
    }

    // ---- light

    private boolean blocksLight(BlockPos pos, BlockState state) {
        return state.getCollisionShape(this, pos).isFullBlock();
    }

    /**
     * Block light: the brightest of (emission - steps) over the emitting blocks, a step being a move
     * to a face neighbour through blocks that let light pass. Found by a breadth-first search out
     * from {@code pos}, which stops once no farther block could give more.
     */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        BlockState here = getBlockState(pos);
        int best = here.getLightEmission();
        if (blocksLight(pos, here)) {
            return best;
        }
        LongSet seen = new LongOpenHashSet();
        seen.add(pos.asLong());
        ArrayDeque<BlockPos> open = new ArrayDeque<>();
        open.add(pos);
        for (int steps = 1; steps < 15 - best && !open.isEmpty(); steps++) {
            ArrayDeque<BlockPos> next = new ArrayDeque<>();
            for (BlockPos at : open) {
                for (Direction d : Direction.values()) {
                    BlockPos n = at.relative(d);
                    if (!seen.add(n.asLong())) {
                        continue;
                    }
                    BlockState state = getBlockState(n);
                    best = Math.max(best, state.getLightEmission() - steps);
                    if (!blocksLight(n, state)) {
                        next.add(n);
                    }
                }
            }
            open = next;
        }
        return best;
    }

    // ---- entities

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    /** The entities of the class standing in the box and not removed. */
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && !e.isRemoved() && box.contains(e.position()) && filter.test(type.cast(e))) {
                found.add(type.cast(e));
            }
        }
        return found;
    }

    /** The nearest player in this level within {@code maxDistance} of the entity. */
    @Nullable
    public Player getNearestPlayer(Entity entity, double maxDistance) {
        Player nearest = null;
        double best = maxDistance * maxDistance;
        for (Entity e : entities) {
            double d = e.distanceToSqr(entity.position());
            if (e instanceof Player p && !p.isRemoved() && d < best) {
                best = d;
                nearest = p;
            }
        }
        return nearest;
    }
}
