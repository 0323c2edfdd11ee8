// Stand-in for NeoForge's net.neoforged.neoforge.gametest.PrefixGameTestTemplate (NeoForge can't be had here).
package net.neoforged.neoforge.gametest;

public @interface PrefixGameTestTemplate {
    boolean value();
}
