// Stands in for the host's AbstractContainerMenu: an open menu and the stack on its cursor.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public class AbstractContainerMenu {
    private ItemStack carried = ItemStack.EMPTY;

    public void setCarried(ItemStack carried) {
        this.carried = carried;
    }

    public void broadcastChanges() {
        // The real server sends changed slots to the client here; this client reads them directly.
    }
}
