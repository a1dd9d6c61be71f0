// Stands in for the host's InteractionResult: what an interaction comes to.
package net.minecraft.world;

/**
 * Only PASS and FAIL; the real type has more results.
 */
public enum InteractionResult {
    PASS,
    FAIL
}
