// Stand-in for WorldGuard: a flag that allows or denies.
package com.sk89q.worldguard.protection.flags;

public class StateFlag extends Flag {
    public enum State { DENY }
    public StateFlag(String name) { super(name); }
}
