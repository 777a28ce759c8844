// Stand-in for the server API: a world's game rule and the type of its value.
package org.bukkit;

public final class GameRule<T> {
    public static final GameRule<Boolean> DO_IMMEDIATE_RESPAWN = new GameRule<>();

    private GameRule() {}
}
