// Stand-in for the server API: an objective with its title, display slot and scores.
package org.bukkit.scoreboard;

import java.util.HashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;

public class Objective {
    final Map<String, Integer> scores = new HashMap<>();
    private Component displayName;
    private DisplaySlot slot;

    Objective(Component displayName) { this.displayName = displayName; }

    /**
     * Unlike Bukkit, another objective already in this slot keeps it too.
     */
    public void setDisplaySlot(DisplaySlot slot) { this.slot = slot; }

    public DisplaySlot getDisplaySlot() { return slot; }

    public void displayName(Component displayName) { this.displayName = displayName; }

    public Component displayName() { return displayName; }

    public Score getScore(String entry) { return new Score(scores, entry); }
}
