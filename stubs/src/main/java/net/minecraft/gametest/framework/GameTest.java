// Stand-in for Minecraft's net.minecraft.gametest.framework.GameTest (the game can't be had here).
package net.minecraft.gametest.framework;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface GameTest {
    String template();

    int timeoutTicks() default 100;
}
