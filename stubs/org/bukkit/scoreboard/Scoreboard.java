// Stand-in for the server API: a scoreboard's objectives and the entries that hold scores in them.
package org.bukkit.scoreboard;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;

public class Scoreboard {
    private final List<Objective> objectives = new ArrayList<>();

    /**
     * The name is ignored; Bukkit throws for one already registered.
     */
    public Objective registerNewObjective(String name, Criteria criteria, Component displayName) {
        Objective o = new Objective(displayName);
        objectives.add(o);
        return o;
    }

    public Objective getObjective(DisplaySlot slot) {
        for (Objective o : objectives) if (o.getDisplaySlot() == slot) return o;
        return null;
    }

    /** A copy, so scores may be reset while looping over it. */
    public Set<String> getEntries() {
        Set<String> entries = new LinkedHashSet<>();
        for (Objective o : objectives) entries.addAll(o.scores.keySet());
        return entries;
    }

    public void resetScores(String entry) {
        for (Objective o : objectives) o.scores.remove(entry);
    }
}
