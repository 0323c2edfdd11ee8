// Stand-in for the citizens mod's com.obnerel.tycooncitizens.citizen.CitizenEntity (the mod can't be had here).
package com.obnerel.tycooncitizens.citizen;

import com.obnerel.tycooncitizens.api.CitizenEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;

/**
 * A townsperson with a role and a data compound per namespace. It stands still
 * unless given a path to walk.
 */
public class CitizenEntity extends LivingEntity {

    public static final EntityType<CitizenEntity> TYPE = new EntityType<>(CitizenEntity::new,
            "entity.tycooncitizens.citizen");

    /** Blocks a tick at speed 1. */
    private static final double PACE = 0.25;

    private ResourceLocation role;
    private final Map<String, CompoundTag> data = new HashMap<>();

    private List<BlockPos> path = List.of();
    private int step;
    private double speed;
    private int walkTicks;

    @Nullable
    private Entity attending;
    private int attendTicks;

    public CitizenEntity(EntityType<? extends CitizenEntity> type, Level level) {
        super(type, level);
    }

    public ResourceLocation roleId() {
        return role;
    }

    public void setRole(ResourceLocation role) {
        this.role = role;
    }

    /** The live compound another mod keeps on this citizen; saved with it. */
    public CompoundTag data(String namespace) {
        return data.computeIfAbsent(namespace, k -> new CompoundTag());
    }

    /** Walk these cells in order, at most for {@code ticks}. */
    public void walk(List<BlockPos> path, double speed, int ticks) {
        this.path = path;
        this.step = 0;
        this.speed = speed;
        this.walkTicks = ticks;
        this.attendTicks = 0;
    }

    public boolean busy() {
        return step < path.size();
    }

    /** Stop and face {@code target} (itself: as it stands) for {@code ticks}. */
    public void attend(Entity target, int ticks) {
        path = List.of();
        attending = target;
        attendTicks = ticks;
    }

    /** A player's click: listeners may claim it. */
    public InteractionResult interact(Player player, InteractionHand hand) {
        return NeoForge.EVENT_BUS.post(new CitizenEvent.Interact(this, player)).isCanceled()
                ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }

    @Override
    public void tick() {
        super.tick();
        if (!isAlive()) {
            return;
        }
        NeoForge.EVENT_BUS.post(new CitizenEvent.Tick(this));
        if (!isAlive()) {
            return;
        }
        if (attendTicks > 0) {
            attendTicks--;
            if (attending != this) {
                face(attending.getX() - getX(), attending.getZ() - getZ());
            }
        } else if (busy()) {
            walkStep();
        }
    }

    private void walkStep() {
        if (--walkTicks < 0) {
            path = List.of();
            return;
        }
        BlockPos cell = path.get(step);
        double dx = cell.getX() + 0.5 - getX();
        double dy = cell.getY() - getY();
        double dz = cell.getZ() + 0.5 - getZ();
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        double pace = PACE * speed;
        if (dist <= pace) {
            setPos(cell.getX() + 0.5, cell.getY(), cell.getZ() + 0.5);
            step++;
        } else {
            setPos(getX() + dx * pace / dist, getY() + dy * pace / dist, getZ() + dz * pace / dist);
        }
        if (dx != 0 || dz != 0) {
            face(dx, dz);
        }
    }

    private void face(double dx, double dz) {
        float yaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
        setYRot(yaw);
        setYHeadRot(yaw);
        setYBodyRot(yaw);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putString("Role", role.toString());
        CompoundTag all = new CompoundTag();
        data.forEach((key, value) -> all.put(key, value.copy()));
        tag.put("Data", all);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        role = ResourceLocation.tryParse(tag.getString("Role"));
        CompoundTag all = tag.getCompound("Data");
        data.clear();
        for (String key : all.getAllKeys()) {
            data.put(key, all.getCompound(key).copy());
        }
    }
}
