// Stand-in for WorldGuard: the flags the plug-in asks about.
package com.sk89q.worldguard.protection.flags;

public final class Flags {
    public static final StateFlag MOB_SPAWNING = new StateFlag("mob-spawning");
}
