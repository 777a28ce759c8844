// Stand-in for the server API: a flat world whose ground is at y 63, with game rules and spawned entities.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;

public class World {
    private final Map<GameRule<?>, Object> gameRules = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public <T> boolean setGameRule(GameRule<T> rule, T value) {
        gameRules.put(rule, value);
        return true;
    }

    @SuppressWarnings("unchecked")
    public <T> T getGameRuleValue(GameRule<T> rule) { return (T) gameRules.get(rule); }

    public int getHighestBlockYAt(Location loc) { return 63; }

    /** Only firework rockets are ever spawned. */
    public Entity spawnEntity(Location loc, EntityType type) {
        Entity e = new Firework(loc);
        entities.add(e);
        return e;
    }

    public List<Entity> getEntities() { return new ArrayList<>(entities); }
}
