// Stand-in for Minecraft's net.minecraft.gametest.framework.GameTestAssertException (the game can't be had here).
package net.minecraft.gametest.framework;

public class GameTestAssertException extends RuntimeException {
    public GameTestAssertException(String message) {
        super(message);
    }
}
