// Stand-in for the Paper server API: a player's game mode.
package org.bukkit;

public enum GameMode { SURVIVAL }
