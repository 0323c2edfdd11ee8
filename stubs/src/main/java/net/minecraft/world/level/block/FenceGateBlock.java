// Stand-in for Minecraft's net.minecraft.world.level.block.FenceGateBlock (the game can't be had here).
package net.minecraft.world.level.block;

/** Known here by its class only (the store scan sorts blocks by it). */
public class FenceGateBlock extends Block {
    public FenceGateBlock(Properties properties) {
        super(properties);
    }
}
