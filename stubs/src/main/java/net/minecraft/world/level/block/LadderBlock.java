// Stand-in for Minecraft's net.minecraft.world.level.block.LadderBlock (the game can't be had here).
package net.minecraft.world.level.block;

/** Known here by its class only (the store scan sorts blocks by it). */
public class LadderBlock extends Block {
    public LadderBlock(Properties properties) {
        super(properties);
    }
}
