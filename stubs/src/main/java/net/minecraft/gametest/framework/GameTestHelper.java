// Stand-in for Minecraft's net.minecraft.gametest.framework.GameTestHelper (the game can't be had here).
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** One running test's view of its area (positions relative to the origin) and its ticks. */
public class GameTestHelper {
    private record Delayed(long tick, Runnable task) {
    }

    private final ServerLevel level;
    private final BlockPos origin;
    private final List<Delayed> delayed = new ArrayList<>();
    private final List<Runnable> criteria = new ArrayList<>();
    private long tick;
    boolean succeeded;
    /** The message of the last GameTestAssertException a succeedWhen criterion threw. */
    String notYet;

    GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    /** One tick passed: due delayed tasks run, then each criterion is tried. */
    void tick() {
        tick++;
        for (Delayed d : new ArrayList<>(delayed)) {
            if (d.tick() <= tick) {
                delayed.remove(d);
                d.task().run();
            }
        }
        for (Runnable criterion : new ArrayList<>(criteria)) {
            try {
                criterion.run();
                succeed();
            } catch (GameTestAssertException e) {
                notYet = e.getMessage();
            }
        }
    }

    public ServerLevel getLevel() {
        return level;
    }

    public BlockPos absolutePos(BlockPos relative) {
        return new BlockPos(origin.getX() + relative.getX(), origin.getY() + relative.getY(),
                origin.getZ() + relative.getZ());
    }

    public void setBlock(BlockPos relative, BlockState state) {
        level.setBlock(absolutePos(relative), state, 3);
    }

    public void setBlock(int x, int y, int z, BlockState state) {
        setBlock(new BlockPos(x, y, z), state);
    }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> T getBlockEntity(BlockPos relative) {
        return (T) level.getBlockEntity(absolutePos(relative));
    }

    public BlockState getBlockState(BlockPos relative) {
        return level.getBlockState(absolutePos(relative));
    }

    public void succeed() {
        succeeded = true;
    }

    /** Succeeds on the first tick the criterion runs through without a GameTestAssertException. */
    public void succeedWhen(Runnable criterion) {
        criteria.add(criterion);
    }

    public void runAfterDelay(long ticks, Runnable task) {
        delayed.add(new Delayed(tick + ticks, task));
    }

    public long getTick() {
        return tick;
    }

    /** A player who is not in the level, with a new id (so a new money account). */
    public Player makeMockPlayer(GameType gameType) {
        return new Player(level, new GameProfile(UUID.randomUUID(), "test-mock-player")) {
            @Override
            public boolean isCreative() {
                return gameType == GameType.CREATIVE;
            }
        };
    }

    public void assertItemEntityPresent(Item item, BlockPos relative, double radius) {
        AABB box = new AABB(absolutePos(relative)).inflate(radius);
        if (level.getEntitiesOfClass(ItemEntity.class, box, e -> e.getItem().getItem() == item).isEmpty()) {
            throw new GameTestAssertException("Expected " + item + " item near " + relative);
        }
    }
}
