// Stand-in for Mojang's com.mojang.datafixers.types.Type (DataFixerUpper is not published in a registry).
package com.mojang.datafixers.types;

/** A data-fixer type; only ever passed as null. */
public abstract class Type<A> {
}
