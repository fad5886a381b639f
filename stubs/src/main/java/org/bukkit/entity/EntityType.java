// Stand-in for the Bukkit API: the mobs StructureCraft spawns; phantoms and ghasts are no monsters.
package org.bukkit.entity;

public enum EntityType {
    ZOMBIE(true), SKELETON(true), SPIDER(true), CREEPER(true), SILVERFISH(true), PHANTOM(false), BLAZE(true),
    GHAST(false), WITCH(true), VINDICATOR(true), PILLAGER(true), RAVAGER(true), EVOKER(true), ILLUSIONER(true),
    WITHER_SKELETON(true);

    private final boolean monster;

    EntityType(boolean monster) {
        this.monster = monster;
    }

    public boolean isMonster() { return monster; }
}
