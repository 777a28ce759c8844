// Stand-in for the server API: who runs a command; text with colour codes and components both reach it.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

import org.bukkit.Server;

public interface CommandSender extends Audience {
    void sendMessage(String message);

    @Override
    default void sendMessage(Component message) { sendMessage(Server.plain(message)); }
}
