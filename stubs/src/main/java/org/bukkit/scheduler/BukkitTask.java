// Stand-in for the Paper server API: a scheduled task.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitTask {
    private final int id; private final Plugin owner;
    final Runnable task; final long period; long next;
    private volatile boolean cancelled;
    BukkitTask(int id, Plugin owner, Runnable task, long next, long period) { this.id = id; this.owner = owner; this.task = task; this.next = next; this.period = period; }
    public int getTaskId() { return id; }
    public Plugin getOwner() { return owner; }
    public boolean isCancelled() { return cancelled; }
    public void cancel() { cancelled = true; }
}
