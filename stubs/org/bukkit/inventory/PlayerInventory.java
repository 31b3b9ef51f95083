// Stand-in for the server API (Bukkit): a player's inventory (the armour slots).
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Material;

public class PlayerInventory {
    private final List<ItemStack> items = new ArrayList<>();
    private ItemStack helmet;
    private ItemStack chestplate;
    private ItemStack leggings;
    private ItemStack boots;

    public ItemStack getHelmet() {
        return helmet;
    }

    public ItemStack getChestplate() {
        return chestplate;
    }

    public ItemStack getLeggings() {
        return leggings;
    }

    public ItemStack getBoots() {
        return boots;
    }

    public void setHelmet(ItemStack item) {
        helmet = item;
    }

    public void setChestplate(ItemStack item) {
        chestplate = item;
    }

    public void setLeggings(ItemStack item) {
        leggings = item;
    }

    public void setBoots(ItemStack item) {
        boots = item;
    }

    /** Adds the items to the storage slots; what did not fit is returned (here everything fits). */
    public HashMap<Integer, ItemStack> addItem(ItemStack... added) {
        for (ItemStack item : added) {
            items.add(item);
        }
        return new HashMap<>();
    }

    public boolean contains(Material material) {
        for (ItemStack item : items) {
            if (item.getType() == material) {
                return true;
            }
        }
        return false;
    }
}
