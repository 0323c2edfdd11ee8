// Stand-in for NeoForge's net.neoforged.fml.IExtensionPoint (NeoForge can't be had here).
package net.neoforged.fml;

/** Marks what a mod hands to the loader through ModContainer.registerExtensionPoint. */
public interface IExtensionPoint {
}
