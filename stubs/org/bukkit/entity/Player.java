// Stand-in for the server API: an online player; what the player receives is printed on the server's console.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.util.Vector;

public class Player extends Entity implements CommandSender {
    private final String name;
    private GameMode gameMode = GameMode.SURVIVAL;
    private final Inventory inventory = new Inventory(36);
    private Inventory openInventory;
    private Scoreboard scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
    private Vector velocity = new Vector(0, 0, 0);
    private float fallDistance;
    private boolean gliding;

    public Player(String name, Location location) {
        super(location);
        this.name = name;
    }

    public String getName() { return name; }

    /** As an offline-mode server derives it from the name. */
    public UUID getUniqueId() { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }

    public GameMode getGameMode() { return gameMode; }

    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }

    public Inventory getInventory() { return inventory; }

    public void openInventory(Inventory inv) { openInventory = inv; }

    /** The inventory the player has open, or null. */
    public Inventory getOpenInventory() { return openInventory; }

    public void closeInventory() { openInventory = null; }

    public Scoreboard getScoreboard() { return scoreboard; }

    public void setScoreboard(Scoreboard scoreboard) { this.scoreboard = scoreboard; }

    public Vector getVelocity() { return velocity; }

    public void setVelocity(Vector velocity) { this.velocity = velocity; }

    public float getFallDistance() { return fallDistance; }

    public void setFallDistance(float fallDistance) { this.fallDistance = fallDistance; }

    public void setGliding(boolean gliding) { this.gliding = gliding; }

    /**
     * The player stays linked to any vehicle, unlike Bukkit, which dismounts an entity it
     * teleports.
     */
    public CompletableFuture<Boolean> teleportAsync(Location to) {
        location = to.clone();
        return CompletableFuture.completedFuture(true);
    }

    private void receive(String kind, String text) { Bukkit.getServer().print(name + " " + kind + ": " + text); }

    @Override
    public void sendMessage(String message) { receive("chat", message); }

    @Override
    public void sendActionBar(Component message) { receive("action bar", Server.plain(message)); }

    @Override
    public void showTitle(Title title) { receive("title", Server.plain(title.title()) + " / " + Server.plain(title.subtitle())); }

    /**
     * Location, volume and pitch are ignored and only the sound's name is printed, unlike the
     * server, which plays the sound at that location.
     */
    public void playSound(Location at, Sound sound, float volume, float pitch) { receive("sound", sound.name()); }
}
