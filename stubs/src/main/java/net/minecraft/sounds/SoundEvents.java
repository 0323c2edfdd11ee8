// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents (the game can't be had here).
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final Holder<SoundEvent> NOTE_BLOCK_BELL = holder(create("block.note_block.bell"));
    public static final SoundEvent WOODEN_TRAPDOOR_CLOSE = create("block.wooden_trapdoor.close");

    private SoundEvents() {
    }

    private static SoundEvent create(String path) {
        return new SoundEvent(ResourceLocation.fromNamespaceAndPath("minecraft", path));
    }

    private static Holder<SoundEvent> holder(SoundEvent sound) {
        return () -> sound;
    }
}
