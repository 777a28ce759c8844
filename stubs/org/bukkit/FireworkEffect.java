// Stand-in for the server API: a firework explosion, made by its builder.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

public record FireworkEffect(List<Color> colors, Type type) {
    public enum Type { BALL_LARGE }

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private final List<Color> colors = new ArrayList<>();
        private Type type = Type.BALL_LARGE;

        public Builder withColor(Color c) { colors.add(c); return this; }

        public Builder with(Type t) { type = t; return this; }

        /**
         * Builds with no colours; Bukkit's builder throws unless a colour was added.
         */
        public FireworkEffect build() { return new FireworkEffect(List.copyOf(colors), type); }
    }
}
