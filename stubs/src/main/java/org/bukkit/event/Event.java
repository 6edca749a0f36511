// Stand-in for the Paper server API: base of every event (cancel state lives here for the Cancellable ones).
package org.bukkit.event;

public abstract class Event {
    private boolean cancelled;
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
