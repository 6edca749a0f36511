// Stand-in for WorldGuard: a region flag, known by its name.
package com.sk89q.worldguard.protection.flags;

public class Flag {
    private final String name;
    public Flag(String name) { this.name = name; }
    public String getName() { return name; }
}
