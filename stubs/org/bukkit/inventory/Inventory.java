// Stand-in for the server API: an inventory of numbered slots.
package org.bukkit.inventory;

import java.util.Arrays;

public class Inventory {
    private final ItemStack[] slots;

    public Inventory(int size) { this.slots = new ItemStack[size]; }

    /** A copy of the slots; empty ones are null. */
    public ItemStack[] getContents() { return slots.clone(); }

    public void clear() { Arrays.fill(slots, null); }

    /** Each stack goes into the first empty slot; what finds no room is dropped. */
    public void addItem(ItemStack... items) {
        for (ItemStack item : items) {
            for (int i = 0; i < slots.length; i++) {
                if (slots[i] == null) {
                    slots[i] = item;
                    break;
                }
            }
        }
    }
}
