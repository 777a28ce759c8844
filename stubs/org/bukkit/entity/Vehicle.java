// Stand-in for the server API: a vehicle such as a boat, carrying passengers.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;

public class Vehicle extends Entity {
    final List<Entity> passengers = new ArrayList<>();

    public Vehicle(Location location) { super(location); }

    public boolean addPassenger(Entity e) {
        e.leaveVehicle();
        passengers.add(e);
        e.vehicle = this;
        return true;
    }
}
