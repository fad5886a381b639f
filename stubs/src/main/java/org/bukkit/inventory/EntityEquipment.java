// Stand-in for the Bukkit API: what a living entity wears and holds, and the chance each piece drops.
package org.bukkit.inventory;

public class EntityEquipment {
    private ItemStack mainHand, helmet, chestplate, leggings, boots;
    /**
     * Drop chances start at 0 here and are never read, while the game's default is 0.085.
     */
    private float mainHandDropChance, helmetDropChance, chestplateDropChance, leggingsDropChance, bootsDropChance;

    public void setItemInMainHand(ItemStack item) { mainHand = item; }
    public void setHelmet(ItemStack item) { helmet = item; }
    public void setChestplate(ItemStack item) { chestplate = item; }
    public void setLeggings(ItemStack item) { leggings = item; }
    public void setBoots(ItemStack item) { boots = item; }

    public void setItemInMainHandDropChance(float chance) { mainHandDropChance = chance; }
    public void setHelmetDropChance(float chance) { helmetDropChance = chance; }
    public void setChestplateDropChance(float chance) { chestplateDropChance = chance; }
    public void setLeggingsDropChance(float chance) { leggingsDropChance = chance; }
    public void setBootsDropChance(float chance) { bootsDropChance = chance; }
}
