// Stand-in for the Paper server API: handler order, NORMAL first, MONITOR last.
package org.bukkit.event;

public enum EventPriority { NORMAL, HIGHEST, MONITOR }
