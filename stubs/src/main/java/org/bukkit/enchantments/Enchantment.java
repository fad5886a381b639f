// Stand-in for the Bukkit API: a few enchantments, each applying to items of the kinds its material names end with.
package org.bukkit.enchantments;

import org.bukkit.inventory.ItemStack;

public enum Enchantment {
    SHARPNESS(5, "_SWORD", "_AXE"),
    EFFICIENCY(5, "_PICKAXE", "_AXE"),
    PROTECTION(4, "_HELMET", "_CHESTPLATE", "_LEGGINGS", "_BOOTS"),
    FEATHER_FALLING(4, "_BOOTS"),
    UNBREAKING(3, "_SWORD", "_PICKAXE", "_AXE", "_HELMET", "_CHESTPLATE", "_LEGGINGS", "_BOOTS");

    private final int maxLevel;
    private final String[] kinds;

    Enchantment(int maxLevel, String... kinds) {
        this.maxLevel = maxLevel;
        this.kinds = kinds;
    }

    public int getMaxLevel() { return maxLevel; }

    public boolean canEnchantItem(ItemStack item) {
        for (String kind : kinds) {
            if (item.getType().name().endsWith(kind)) return true;
        }
        return false;
    }
}
