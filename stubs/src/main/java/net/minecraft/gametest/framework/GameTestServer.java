// Stand-in for Minecraft's net.minecraft.gametest.framework.GameTestServer (the game can't be had here).
package net.minecraft.gametest.framework;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.gametest.GameTestHolder;

/**
 * Loads the mods and runs their GameTests one after another, each in its own area of the one level:
 * a stone floor at relative y 0..1 over x 0..15, z 0..15, {@link #SPACING} blocks from the last area,
 * cleared when its test ends.
 */
public class GameTestServer extends MinecraftServer {
    private static final int SPACING = 512;
    @Nullable
    private static GameTestServer instance;
    private int areas;

    public static void main(String[] args) {
        int passed = 0;
        int failed = 0;
        for (Method test : tests()) {
            String failure = run(test);
            String name = test.getDeclaringClass().getSimpleName() + "." + test.getName();
            if (failure == null) {
                passed++;
                System.out.println("PASS " + name);
            } else {
                failed++;
                System.out.println("FAIL " + name + ": " + failure);
            }
        }
        System.out.println(passed + " passed, " + failed + " failed");
        if (failed > 0) {
            System.exit(1);
        }
    }

    /** The one server, made (and the mods loaded) on first use. */
    public static synchronized GameTestServer get() {
        if (instance == null) {
            ModLoader.load();
            instance = new GameTestServer();
        }
        return instance;
    }

    /** Every @GameTest method of the @GameTestHolder classes, by class name, then method name. */
    public static List<Method> tests() {
        List<Method> tests = new ArrayList<>();
        for (Class<?> c : ModLoader.classes()) {
            if (c.isAnnotationPresent(GameTestHolder.class)) {
                for (Method m : c.getMethods()) {
                    if (m.isAnnotationPresent(GameTest.class)) {
                        tests.add(m);
                    }
                }
            }
        }
        tests.sort(Comparator.comparing((Method m) -> m.getDeclaringClass().getName()).thenComparing(Method::getName));
        return tests;
    }

    /** Runs the test on the one server; its failure's message, or null when it passed. */
    @Nullable
    public static String run(Method test) {
        return get().runTest(test);
    }

    private synchronized String runTest(Method test) {
        ServerLevel level = overworld();
        BlockPos origin = new BlockPos(areas++ * SPACING, 0, 0);
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = 0; y < 2; y++) {
                    level.setBlock(new BlockPos(origin.getX() + x, y, z), Blocks.STONE.defaultBlockState(), 3);
                }
            }
        }
        GameTestHelper helper = new GameTestHelper(level, origin);
        int timeout = test.getAnnotation(GameTest.class).timeoutTicks();
        try {
            test.invoke(null, helper);
            while (!helper.succeeded && helper.getTick() < timeout) {
                tickServer();
                helper.tick();
            }
            return helper.succeeded ? null
                    : "timed out after " + timeout + " ticks" + (helper.notYet == null ? "" : ": " + helper.notYet);
        } catch (InvocationTargetException e) {
            return message(e.getCause());
        } catch (Throwable e) {
            return message(e);
        } finally {
            clear(level, origin);
        }
    }

    private static String message(Throwable e) {
        if (e instanceof GameTestAssertException) {
            return e.getMessage();
        }
        StackTraceElement[] trace = e.getStackTrace();
        return e + (trace.length == 0 ? "" : " at " + trace[0]);
    }

    /** Discards the area's entities and drops its chunks, with their blocks and block entities. */
    private static void clear(ServerLevel level, BlockPos origin) {
        int r = SPACING / 2;
        AABB area = new AABB(origin.getX() - r, -r, -r, origin.getX() + r, r, r);
        level.getEntitiesOfClass(Entity.class, area).forEach(Entity::discard);
        for (int cx = (origin.getX() - r) >> 4; cx < (origin.getX() + r) >> 4; cx++) {
            for (int cz = -r >> 4; cz < r >> 4; cz++) {
                level.unloadChunk(cx, cz);
            }
        }
    }
}
