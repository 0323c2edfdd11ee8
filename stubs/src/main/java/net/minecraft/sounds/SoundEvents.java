// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents (the game can't be had here).
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public final class SoundEvents {
    private static final SoundEvent BELL = new SoundEvent();
    public static final Holder<SoundEvent> NOTE_BLOCK_BELL = () -> BELL;
    public static final SoundEvent WOODEN_TRAPDOOR_CLOSE = new SoundEvent();

    private SoundEvents() {
    }
}
