// Stand-in for Minecraft's net.minecraft.world.item.BlockItem (the game can't be had here).
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** The item of a block: used on a block face it places its block there. */
public class BlockItem extends Item {
    /** Each block's item, filled as block items are made; Block.asItem reads it. */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    /** Asks the block for its state, checks it may stand there, sets it, and uses up one item unless creative. */
    @Override
    public InteractionResult useOn(UseOnContext use) {
        BlockPlaceContext context = new BlockPlaceContext(use);
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = context.canPlace() ? block.getStateForPlacement(context) : null;
        if (state == null || !state.canSurvive(level, pos) || !level.setBlock(pos, state, 3)) return InteractionResult.FAIL;
        Player player = context.getPlayer();
        block.setPlacedBy(level, pos, state, player, context.getItemInHand());
        if (!player.isCreative()) context.getItemInHand().shrink(1);
        return InteractionResult.CONSUME;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        block.appendHoverText(stack, context, tooltip, flag);
    }

    @Override
    public String getDescriptionId() {
        return block.getDescriptionId();
    }
}
