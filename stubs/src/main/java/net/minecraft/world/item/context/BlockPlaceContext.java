// Stand-in for Minecraft's net.minecraft.world.item.context.BlockPlaceContext (the game can't be had here).
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

/** A use on a block face as a placement: into the clicked block if it is air, else next to the face. */
public class BlockPlaceContext extends UseOnContext {
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        super(context.getPlayer(), context.getItemInHand(), context.getHitResult());
        replaceClicked = getLevel().getBlockState(getHitResult().getBlockPos()).isAir();
    }

    @Override
    public BlockPos getClickedPos() {
        return replaceClicked ? getHitResult().getBlockPos() : getHitResult().getBlockPos().relative(getClickedFace());
    }

    public boolean canPlace() {
        return getLevel().getBlockState(getClickedPos()).isAir();
    }
}
