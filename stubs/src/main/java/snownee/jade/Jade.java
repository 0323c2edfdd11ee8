// Stand-in for Jade's runtime: plugin loading, provider lookup and tooltip gathering (Jade can't be had here).
package snownee.jade;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;

public final class Jade {
    private static final Map<Class<?>, List<IServerDataProvider<BlockAccessor>>> DATA = new LinkedHashMap<>();
    private static final Map<Class<?>, List<IBlockComponentProvider>> COMPONENTS = new LinkedHashMap<>();

    private Jade() {}

    /** Registers the @WailaPlugin classes among the given ones, common and client side. */
    public static void load(Iterable<Class<?>> classes) {
        for (Class<?> type : classes) {
            if (!type.isAnnotationPresent(WailaPlugin.class)) continue;
            IWailaPlugin plugin;
            try {
                plugin = (IWailaPlugin) type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Constructing Jade plugin " + type.getName() + " failed", e);
            }
            plugin.register((p, c) -> DATA.computeIfAbsent(c, k -> new ArrayList<>()).add(p));
            plugin.registerClient((p, c) -> COMPONENTS.computeIfAbsent(c, k -> new ArrayList<>()).add(p));
        }
    }

    /** The lines Jade shows player looking at pos: the block entity's server data, then the block's components. */
    public static List<Component> tooltip(Level level, BlockPos pos, Player player) {
        BlockEntity be = level.getBlockEntity(pos);
        BlockAccessor accessor = new BlockAccessor(level, be, new CompoundTag());
        for (IServerDataProvider<BlockAccessor> p : matching(DATA, be)) p.appendServerData(accessor.getServerData(), accessor);
        List<Component> lines = new ArrayList<>();
        IPluginConfig config = uid -> true; // no user here switches a plugin off
        for (IBlockComponentProvider p : matching(COMPONENTS, level.getBlockState(pos).getBlock())) {
            p.appendTooltip(lines::add, accessor, config);
        }
        return lines;
    }

    /** Providers registered for o's class or a superclass of it, each once, in registration order. */
    private static <P> Set<P> matching(Map<Class<?>, List<P>> byClass, Object o) {
        Set<P> found = new LinkedHashSet<>();
        byClass.forEach((c, ps) -> {
            if (c.isInstance(o)) found.addAll(ps);
        });
        return found;
    }
}
