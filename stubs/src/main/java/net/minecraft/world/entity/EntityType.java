// Stand-in for Minecraft's net.minecraft.world.entity.EntityType (the game can't be had here).
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A kind of entity: makes new ones of it (as loading does) and names them. */
public class EntityType<T extends Entity> {
    // Item entities and players are made from their stack or profile, never from their type.
    public static final EntityType<ItemEntity> ITEM = new EntityType<>((type, level) -> null, "entity.minecraft.item");
    public static final EntityType<Player> PLAYER = new EntityType<>((type, level) -> null, "entity.minecraft.player");

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        @Nullable
        T create(EntityType<T> type, Level level);
    }

    private final EntityFactory<T> factory;
    private final String descriptionId;

    public EntityType(EntityFactory<T> factory, String descriptionId) {
        this.factory = factory;
        this.descriptionId = descriptionId;
    }

    @Nullable
    public T create(Level level) {
        return factory.create(this, level);
    }

    public Component getDescription() {
        return Component.translatable(descriptionId);
    }
}
