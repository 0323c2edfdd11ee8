// Stand-in for NeoForge's net.neoforged.neoforge.event.tick.EntityTickEvent (NeoForge can't be had here).
package net.neoforged.neoforge.event.tick;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;

/** Posted on the game bus around each entity tick. */
public abstract class EntityTickEvent extends Event {
    /** After the entity ticked. */
    public static class Post extends EntityTickEvent {
        private final Entity entity;

        public Post(Entity entity) {
            this.entity = entity;
        }

        public Entity getEntity() {
            return entity;
        }
    }
}
