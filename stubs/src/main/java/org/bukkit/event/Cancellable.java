// Stand-in for the Paper server API: an event a handler may cancel (the cancel state lives in Event).
package org.bukkit.event;

public interface Cancellable {}
