// Stand-in for the Bukkit API: the blocks the world and schematics use, and the items StructureCraft names.
package org.bukkit;

/**
 * Only the constants listed here exist, unlike Bukkit's Material, which names every block and item
 * of the game, so valueOf on any other name throws here.
 */
public enum Material {
    AIR(64, false), STONE(64, true), DIRT(64, true), GRASS_BLOCK(64, true), COBBLESTONE(64, true),
    STONE_BRICKS(64, true), OAK_PLANKS(64, true), OAK_LOG(64, true), GLASS(64, true),
    CHEST(64, true), TRAPPED_CHEST(64, true), BARREL(64, true), ANCIENT_DEBRIS(64, true),

    COAL(64, false), IRON_INGOT(64, false), BREAD(64, false), APPLE(64, false), ARROW(64, false),
    LEATHER(64, false), WHEAT(64, false), STICK(64, false), GOLD_INGOT(64, false), GOLDEN_APPLE(64, false),
    EMERALD(64, false), EXPERIENCE_BOTTLE(64, false), DIAMOND(64, false), ENCHANTED_GOLDEN_APPLE(64, false),
    NETHERITE_SCRAP(64, false), ENCHANTED_BOOK(1, false), TOTEM_OF_UNDYING(1, false),

    STONE_SWORD(1, false), IRON_SWORD(1, false), DIAMOND_SWORD(1, false), NETHERITE_SWORD(1, false),
    IRON_PICKAXE(1, false), IRON_AXE(1, false),
    LEATHER_HELMET(1, false), LEATHER_CHESTPLATE(1, false), LEATHER_LEGGINGS(1, false), LEATHER_BOOTS(1, false),
    IRON_HELMET(1, false), IRON_CHESTPLATE(1, false), IRON_LEGGINGS(1, false), IRON_BOOTS(1, false),
    DIAMOND_HELMET(1, false), DIAMOND_CHESTPLATE(1, false), DIAMOND_LEGGINGS(1, false), DIAMOND_BOOTS(1, false),
    NETHERITE_HELMET(1, false), NETHERITE_CHESTPLATE(1, false), NETHERITE_LEGGINGS(1, false), NETHERITE_BOOTS(1, false);

    private final int maxStackSize;
    private final boolean solid;

    Material(int maxStackSize, boolean solid) {
        this.maxStackSize = maxStackSize;
        this.solid = solid;
    }

    public int getMaxStackSize() { return maxStackSize; }
    public boolean isSolid() { return solid; }
}
