// Stand-in for the Paper server API: a scheduled task.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitTask {
    final int id; final Plugin owner; final Runnable task; final long period; long next;
    volatile boolean cancelled;
    BukkitTask(int id, Plugin owner, Runnable task, long next, long period) { this.id = id; this.owner = owner; this.task = task; this.next = next; this.period = period; }
}
