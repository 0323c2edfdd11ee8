// Stand-in for NeoForge's net.neoforged.fml.config.IConfigSpec (NeoForge can't be had here).
package net.neoforged.fml.config;

/** A config's shape, as registered through ModContainer.registerConfig. */
public interface IConfigSpec {
}
