// Stand-in for the Paper server API: the priority of a registered service provider.
package org.bukkit.plugin;

public enum ServicePriority { Normal }
