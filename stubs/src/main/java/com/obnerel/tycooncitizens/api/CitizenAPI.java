// Stand-in for the citizens mod's com.obnerel.tycooncitizens.api.CitizenAPI (the mod can't be had here).
package com.obnerel.tycooncitizens.api;

import com.obnerel.tycooncitizens.citizen.CitizenEntity;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** The citizens mod's face to other mods: spawning, lookup, errands, speech. */
public final class CitizenAPI {

    /** The citizens mod's own entries in a citizen's data. */
    private static final String OWN = "tycooncitizens";
    private static final AABB EVERYWHERE = new AABB(-3.0E7, -4096, -3.0E7, 3.0E7, 4096, 3.0E7);
    /** Cells a path search looks at, at most. */
    private static final int SEARCH = 4096;

    private CitizenAPI() {
    }

    /** A role exists when its data file is on the class path. */
    public static boolean knows(ResourceLocation role) {
        return CitizenAPI.class.getResource("/data/" + role.getNamespace() + "/citizen_role/"
                + role.getPath() + ".json") != null;
    }

    /** A citizen standing on the block at {@code at}, or null for an unknown role. */
    @Nullable
    public static CitizenEntity spawn(ServerLevel level, BlockPos at, ResourceLocation role) {
        if (!knows(role)) {
            return null;
        }
        CitizenEntity c = new CitizenEntity(CitizenEntity.TYPE, level);
        c.setRole(role);
        c.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0.0F, 0.0F);
        level.addFreshEntity(c);
        return c;
    }

    public static void setRole(CitizenEntity c, ResourceLocation role) {
        c.setRole(role);
    }

    @Nullable
    public static CitizenEntity get(ServerLevel level, @Nullable UUID id) {
        if (id == null) {
            return null;
        }
        List<CitizenEntity> found = level.getEntitiesOfClass(CitizenEntity.class, EVERYWHERE,
                c -> !c.isRemoved() && id.equals(c.getUUID()));
        return found.isEmpty() ? null : found.get(0);
    }

    /** Living citizens of this role in the box. */
    public static List<CitizenEntity> find(ServerLevel level, AABB box, ResourceLocation role) {
        return level.getEntitiesOfClass(CitizenEntity.class, box, c -> c.isAlive() && role.equals(c.roleId()));
    }

    public static CompoundTag data(CitizenEntity c, String namespace) {
        return c.data(namespace);
    }

    /** Walk over the block grid to stand on {@code target}, for at most {@code ticks}. */
    public static void goTo(CitizenEntity c, BlockPos target, double speed, int ticks) {
        c.walk(path(c.level(), c.blockPosition(), target), speed, ticks);
    }

    public static boolean busy(CitizenEntity c) {
        return c.busy();
    }

    public static void attend(CitizenEntity c, Entity target, int ticks) {
        c.attend(target, ticks);
    }

    /** Says the role's line for the occasion. */
    public static void speak(CitizenEntity c, String occasion, @Nullable Entity about, int color, Object... args) {
        ResourceLocation role = c.roleId();
        bubble(c, Component.translatable("citizen." + role.getNamespace() + "." + role.getPath() + "."
                + occasion, args), color);
    }

    /** Only the last line said is kept. */
    public static void bubble(CitizenEntity c, Component text, int color) {
        c.data(OWN).putString("Said", text.getString());
    }

    public static void changeMood(CitizenEntity c, int delta) {
        CompoundTag own = c.data(OWN);
        own.putInt("Mood", own.getInt("Mood") + delta);
    }

    /** Credits {@code who} with having served this citizen. */
    public static void experience(CitizenEntity c, ServerPlayer who, int amount) {
        CompoundTag own = c.data(OWN);
        CompoundTag served = own.getCompound("Experience");
        String key = who.getUUID().toString();
        served.putInt(key, served.getInt(key) + amount);
        own.put("Experience", served);
    }

    public static void setAnchor(CitizenEntity c, BlockPos home) {
        c.data(OWN).putLong("Anchor", home.asLong());
    }

    /** The cells from {@code from} to {@code to}, by breadth-first search; empty when none is found. */
    private static List<BlockPos> path(Level level, BlockPos from, BlockPos to) {
        Map<BlockPos, BlockPos> came = new HashMap<>();
        ArrayDeque<BlockPos> open = new ArrayDeque<>();
        came.put(from, from);
        open.add(from);
        while (!open.isEmpty() && came.size() < SEARCH) {
            BlockPos p = open.poll();
            if (p.equals(to)) {
                // From the centre of the cell it stands in, so no corner is cut.
                LinkedList<BlockPos> path = new LinkedList<>();
                path.add(to);
                while (!path.getFirst().equals(from)) {
                    path.addFirst(came.get(path.getFirst()));
                }
                return path;
            }
            for (Direction d : Direction.Plane.HORIZONTAL) {
                for (int dy = -1; dy <= 1; dy++) {
                    BlockPos n = dy == 0 ? p.relative(d) : dy > 0 ? p.relative(d).above() : p.relative(d).below();
                    // A step up needs room over the head where it starts, a step down where it ends.
                    if (!came.containsKey(n) && standable(level, n)
                            && (dy == 0 || passable(level, (dy > 0 ? p : n).above().above()))) {
                        came.put(n, p);
                        open.add(n);
                    }
                }
            }
        }
        return List.of();
    }

    /** Room for feet and head, and something to stand on. */
    private static boolean standable(Level level, BlockPos p) {
        BlockPos below = p.below();
        return passable(level, p) && passable(level, p.above())
                && !level.getBlockState(below).getCollisionShape(level, below).isEmpty();
    }

    /** Nothing to bump into, or a door to walk through. */
    private static boolean passable(Level level, BlockPos p) {
        BlockState state = level.getBlockState(p);
        return state.getBlock() instanceof DoorBlock || state.getCollisionShape(level, p).isEmpty();
    }
}
