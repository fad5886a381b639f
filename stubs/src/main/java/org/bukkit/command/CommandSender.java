// Stand-in for the Bukkit API: who sent a command, and is told the answer.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
