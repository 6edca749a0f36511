// Stand-in for the Paper server API: a position (with yaw/pitch) in a world.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.util.Vector;

/**
 * Its text form is the world name and one-decimal coordinates, unlike Bukkit's Location{...} form.
 */
public class Location implements Cloneable {
    private final World world; private double x, y, z; private float yaw, pitch;
    public Location(World world, double x, double y, double z) { this.world = world; this.x = x; this.y = y; this.z = z; }
    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getYaw() { return yaw; }
    public void setYaw(float yaw) { this.yaw = yaw; }
    public void setPitch(float pitch) { this.pitch = pitch; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public Block getBlock() { return world.getBlockAt(getBlockX(), getBlockY(), getBlockZ()); }
    public Location add(double dx, double dy, double dz) { x += dx; y += dy; z += dz; return this; }
    public Location add(Vector v) { return add(v.getX(), v.getY(), v.getZ()); }
    public Location subtract(double dx, double dy, double dz) { return add(-dx, -dy, -dz); }
    public Vector getDirection() {
        double r = Math.toRadians(yaw), p = Math.toRadians(pitch);
        return new Vector(-Math.sin(r) * Math.cos(p), -Math.sin(p), Math.cos(r) * Math.cos(p));
    }
    public double distanceSquared(Location o) {
        // Two locations that both have no world pass this check, whereas Bukkit's Location throws
        // for a null world.
        if (o == null || o.world != world) throw new IllegalArgumentException("Cannot measure distance between worlds");
        return (x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z);
    }
    @Override public Location clone() { try { return (Location) super.clone(); } catch (CloneNotSupportedException e) { throw new AssertionError(e); } }
    @Override public String toString() { return (world == null ? "?" : world.getName()) + String.format(" %.1f %.1f %.1f", x, y, z); }
}
