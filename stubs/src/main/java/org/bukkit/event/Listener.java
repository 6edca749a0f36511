// Stand-in for the Paper server API: marker for classes holding @EventHandler methods.
package org.bukkit.event;

public interface Listener {}
