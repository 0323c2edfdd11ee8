// Stand-in for Jade's snownee.jade.api.IJadeProvider (Jade can't be had here).
package snownee.jade.api;

import net.minecraft.resources.ResourceLocation;

public interface IJadeProvider {
    ResourceLocation getUid();
}
