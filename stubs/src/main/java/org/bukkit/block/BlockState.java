// Stand-in for the Bukkit API: the state of a block, as Block.getState gives it.
package org.bukkit.block;

public interface BlockState {
    boolean update();
}
