// Stand-in for Jade's snownee.jade.api.config.IPluginConfig (Jade can't be had here).
package snownee.jade.api.config;

import net.minecraft.resources.ResourceLocation;

public interface IPluginConfig {
    boolean get(ResourceLocation key);
}
