// Stand-in for the server API: static access to the one running stand-in server.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.scoreboard.ScoreboardManager;

public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    public static Server getServer() { return server; }

    public static void setServer(Server s) { server = s; }

    /** The online player of that name, in any case, or null. */
    public static Player getPlayer(String name) {
        // Whole names only; Bukkit also matches a name's start.
        for (Player p : server.players.values()) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public static Collection<Player> getOnlinePlayers() { return new ArrayList<>(server.players.values()); }

    public static Inventory createInventory(Object owner, int size, Component title) { return new Inventory(size); }

    public static ScoreboardManager getScoreboardManager() { return server.scoreboardManager; }
}
