// Stand-in for the server API: something in a world, which may ride a vehicle.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {
    protected Location location;
    Vehicle vehicle;

    public Entity(Location location) { this.location = location.clone(); }

    public Location getLocation() { return location.clone(); }

    public World getWorld() { return location.getWorld(); }

    public boolean isInsideVehicle() { return vehicle != null; }

    public Entity getVehicle() { return vehicle; }

    public boolean leaveVehicle() {
        if (vehicle == null) return false;
        vehicle.passengers.remove(this);
        vehicle = null;
        return true;
    }
}
