// Stand-in for Mojang's com.mojang.serialization.MapCodec (DataFixerUpper is not published in a registry).
package com.mojang.serialization;

/** A block's codec; only its type is used here, nothing is encoded. */
public abstract class MapCodec<A> {
}
