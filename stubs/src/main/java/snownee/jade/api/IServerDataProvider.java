// Stand-in for Jade's snownee.jade.api.IServerDataProvider (Jade can't be had here).
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;

public interface IServerDataProvider<T> extends IJadeProvider {
    void appendServerData(CompoundTag data, T accessor);
}
