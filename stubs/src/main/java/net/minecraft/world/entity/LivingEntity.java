// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity (the game can't be had here).
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/** An entity with health; it dies when its health runs out. Body and head turns are not kept: nothing reads them. */
public abstract class LivingEntity extends Entity {
    private float health = 20.0F;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public void setYBodyRot(float yBodyRot) {
    }

    public void setYHeadRot(float yHeadRot) {
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && health > 0.0F;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerable() || !isAlive()) {
            return false;
        }
        health -= amount;
        if (health <= 0.0F) {
            NeoForge.EVENT_BUS.post(new LivingDeathEvent(this));
            discard();
        }
        return true;
    }
}
