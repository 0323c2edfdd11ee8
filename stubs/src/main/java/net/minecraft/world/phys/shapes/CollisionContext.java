// Stand-in for Minecraft's net.minecraft.world.phys.shapes.CollisionContext (the game can't be had here).
package net.minecraft.world.phys.shapes;

/** Who asks for a shape; here shapes never depend on it. */
public interface CollisionContext {
    static CollisionContext empty() {
        return new CollisionContext() {
        };
    }
}
