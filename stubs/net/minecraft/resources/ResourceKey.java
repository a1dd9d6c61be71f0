// Stands in for the host's ResourceKey: a key by name.
package net.minecraft.resources;

public final class ResourceKey<T> {
    private final String location;

    public ResourceKey(String location) {
        this.location = location;
    }

    @Override
    public String toString() {
        return this.location;
    }
}
