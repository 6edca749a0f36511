// Stand-in for the Paper server API: particle kinds (spawns are only recorded).
package org.bukkit;

public enum Particle { BLOCK, CLOUD }
