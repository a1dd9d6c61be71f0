// Stands in for the host's ItemStack: an item name and a count.
package net.minecraft.world.item;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack("air", 0);

    private final String item;
    private final int count;

    public ItemStack(String item, int count) {
        this.item = item;
        this.count = count;
    }

    /**
     * Checks only the count, whereas the real one also counts air as empty.
     */
    public boolean isEmpty() {
        return this.count <= 0;
    }

    public ItemStack copy() {
        return this.isEmpty() ? EMPTY : new ItemStack(this.item, this.count);
    }

    @Override
    public String toString() {
        return this.count + " " + this.item;
    }
}
