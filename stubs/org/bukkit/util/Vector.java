// Stand-in for the server API: a velocity in blocks per tick.
package org.bukkit.util;

/**
 * Immutable here; Bukkit's Vector is mutable.
 */
public record Vector(double x, double y, double z) {}
