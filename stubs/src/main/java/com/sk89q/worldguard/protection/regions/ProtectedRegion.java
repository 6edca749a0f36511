// Stand-in for WorldGuard: a region with an id and flags; this base form (the global region) covers the whole world.
package com.sk89q.worldguard.protection.regions;

import java.util.HashMap;
import java.util.Map;

import com.sk89q.worldguard.protection.flags.Flag;

public class ProtectedRegion {
    private final String id;
    private final Map<Flag, Object> flags = new HashMap<>();
    public ProtectedRegion(String id) { this.id = id; }
    public String getId() { return id; }
    public Object getFlag(Flag flag) { return flags.get(flag); }
    public void setFlag(Flag flag, Object value) { flags.put(flag, value); }
    public boolean intersects(ProtectedRegion other) { return true; }
}
