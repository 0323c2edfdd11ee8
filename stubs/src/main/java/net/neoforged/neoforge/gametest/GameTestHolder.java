// Stand-in for NeoForge's net.neoforged.neoforge.gametest.GameTestHolder (NeoForge can't be had here).
package net.neoforged.neoforge.gametest;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface GameTestHolder {
    String value();
}
