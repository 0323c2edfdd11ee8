// Stand-in for Jade's snownee.jade.api.IWailaClientRegistration (Jade can't be had here).
package snownee.jade.api;

import net.minecraft.world.level.block.Block;

public interface IWailaClientRegistration {
    void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> type);
}
