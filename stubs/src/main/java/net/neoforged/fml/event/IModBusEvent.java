// Stand-in for NeoForge's net.neoforged.fml.event.IModBusEvent (NeoForge can't be had here).
package net.neoforged.fml.event;

/** Marks events that are posted on a mod's own bus rather than the game bus. */
public interface IModBusEvent {
}
