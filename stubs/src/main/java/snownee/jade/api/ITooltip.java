// Stand-in for Jade's snownee.jade.api.ITooltip (Jade can't be had here).
package snownee.jade.api;

import net.minecraft.network.chat.Component;

/** Takes the tooltip's lines in order. */
public interface ITooltip {
    void add(Component line);
}
