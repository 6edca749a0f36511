// Stand-in for the Paper server API: the scheduler, driven tick by tick by Server.tick(); async tasks run on worker
// threads and each tick first waits for the ones started before it, so their follow-up tasks are picked up in order.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private final List<Future<?>> running = new ArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "Scheduler worker"); t.setDaemon(true); return t; });
    private volatile int tick;
    private int nextId = 1;

    public int getCurrentTick() { return tick; }
    private synchronized BukkitTask add(Plugin p, Runnable r, long delay, long period) {
        BukkitTask t = new BukkitTask(nextId++, p, r, tick + Math.max(1, delay), period);
        if (p.isEnabled()) tasks.add(t); else t.cancelled = true;
        return t;
    }
    public BukkitTask runTask(Plugin p, Runnable r) { return add(p, r, 1, -1); }
    public BukkitTask runTaskLater(Plugin p, Runnable r, long delay) { return add(p, r, delay, -1); }
    public BukkitTask runTaskTimer(Plugin p, Runnable r, long delay, long period) { return add(p, r, delay, Math.max(1, period)); }
    public synchronized BukkitTask runTaskAsynchronously(Plugin p, Runnable r) {
        BukkitTask t = new BukkitTask(nextId++, p, r, tick, -1);
        if (!p.isEnabled()) t.cancelled = true;
        else running.add(pool.submit(() -> run(t)));
        return t;
    }
    public synchronized void cancelTasks(Plugin p) { for (BukkitTask t : tasks) if (t.owner == p) t.cancelled = true; tasks.removeIf(t -> t.cancelled); }
    private void run(BukkitTask t) {
        try { t.task.run(); } catch (Throwable x) { Bukkit.getLogger().log(Level.WARNING, "Task #" + t.id + " for " + t.owner.getName() + " generated an exception", x); }
    }
    /** Host: one tick — waits for earlier async tasks (up to 30 s each), then runs the sync tasks due, in order. */
    public void tick() {
        List<Future<?>> started;
        synchronized (this) { started = new ArrayList<>(running); running.clear(); }
        for (Future<?> f : started) try { f.get(30, TimeUnit.SECONDS); } catch (Exception ignored) {}
        List<BukkitTask> due;
        synchronized (this) {
            tick++;
            due = tasks.stream().filter(t -> t.next <= tick).toList();
        }
        for (BukkitTask t : due) {
            if (t.cancelled) continue;
            run(t);
            if (t.period > 0) t.next = tick + t.period; else t.cancelled = true;
        }
        synchronized (this) { tasks.removeIf(t -> t.cancelled); }
    }
    public void shutdown() { pool.shutdownNow(); }
}
