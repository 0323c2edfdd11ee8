// Stand-in for NeoForge's net.neoforged.fml.common.EventBusSubscriber (NeoForge can't be had here).
package net.neoforged.fml.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import net.neoforged.api.distmarker.Dist;

/**
 * The loader registers the class's static @SubscribeEvent methods, each on the mod bus when its
 * event is an IModBusEvent, else on the game bus.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface EventBusSubscriber {
    String modid();

    Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};
}
