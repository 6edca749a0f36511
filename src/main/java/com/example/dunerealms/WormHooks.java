/*
 * Spawns sandworms with particles, a roar and an announcement, either on a timed random roll or
 * through an admin command. Both paths end in spawn, which hands creation to the core worm
 * manager. natural and summon each catch that manager's IllegalStateException and treat it as no
 * worm.
 */
package com.example.dunerealms;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.entity.Sniffer;

final class WormHooks {
 static Sniffer spawn(DuneCore core, Location location, Player target) {
  Sniffer worm = WormBridge.manager(core).spawn(location, target);
  location.getWorld().spawnParticle(Particle.CLOUD, location, 45, 2.0, 1.0, 2.0, 0.1);
  location.getWorld().playSound(location, Sound.ENTITY_WARDEN_ROAR, 2.0F, 0.6F);
  // The announcement is looked up by reflection and any failure is ignored, so a core without it
  // still spawns the worm.
  try {
   DuneCore.class.getMethod("announceArrakisEvent", String.class, Location.class, String.class)
    .invoke(core, "sandworm", location, "worm:" + worm.getUniqueId());
  } catch (Exception ignored) {}
  return worm;
 }

 static void natural(DuneCore core) {
  if (!core.getConfig().getBoolean("sandworms.enabled", true)) return;
  long now = System.currentTimeMillis();
  if (now < core.getConfig().getLong("sandworms.next-spawn-at", 0L)) return;
  // The interval is floored at an hour and turned into milliseconds: a configured 600 seconds
  // still gives 3600000 ms.
  long interval = Math.max(3600L,
   core.getConfig().getLong("sandworms.spawn-interval-seconds", 3600L)) * 1000L;
  // Advance the schedule before the probability roll, so a failed roll
  // waits for the next interval.
  core.getConfig().set("sandworms.next-spawn-at", now + interval);
  core.saveConfig();
  World world = Bukkit.getWorld("arrakis");
  // A missing world or a full count skips this interval, because the next spawn time was already
  // saved.
  if (world == null || WormBridge.count(core) >= WormSlots.LIMIT) return;
  Random random = ThreadLocalRandom.current();
  // The chance is clamped to 0..0.05, so a configured 0.5 still spawns at most one time in twenty.
  double chance = Math.max(0.0, Math.min(0.05,
   core.getConfig().getDouble("sandworms.spawn-chance", 0.05)));
  if (random.nextDouble() > chance) return;
  List<Player> eligible = new ArrayList<>(world.getPlayers().stream()
   .filter(SafeWormPlacement::eligible).toList());
  // Shuffling picks a random eligible player. Only the first player with a usable location gets a
  // spawn attempt, and the method returns even if that attempt fails.
  Collections.shuffle(eligible, random);
  for (Player player : eligible) {
   Location location = SafeWormPlacement.find(player, random);
   if (location != null) {
    try { spawn(core, location, player); } catch (IllegalStateException full) {}
    return;
   }
  }
 }

 static void summon(DuneCore core, CommandSender sender, String[] args) {
  if (!sender.hasPermission("dune.admin")) {
   sender.sendMessage(ChatColor.RED + "You need dune.admin to summon a sandworm."); return;
  }
  // Accepts either just "sandworm" after the subcommand, which uses the sender's own position, or
  // "sandworm" plus three coordinates.
  if ((args.length != 2 && args.length != 5) || !args[1].equalsIgnoreCase("sandworm")) {
   sender.sendMessage("Usage: /dune summon sandworm [x y z]"); return;
  }
  World world = Bukkit.getWorld("arrakis");
  if (world == null) { sender.sendMessage("Arrakis is unavailable."); return; }
  Location at;
  if (args.length == 2) {
   if (!(sender instanceof Player player) || player.getWorld() != world) {
    sender.sendMessage("Select an Arrakis location."); return;
   }
   at = player.getLocation().clone();
  } else {
   try { at = new Location(world, Double.parseDouble(args[2]), Double.parseDouble(args[3]),
    Double.parseDouble(args[4])); }
   catch (Exception bad) { sender.sendMessage("Coordinates must be finite numbers."); return; }
  }
  // parseDouble accepts NaN and Infinity, hence the finiteness checks. The spot also needs 12
  // blocks of headroom under the height limit, a position inside the border, and two passable
  // blocks.
  boolean safe = Double.isFinite(at.getX()) && Double.isFinite(at.getY())
   && Double.isFinite(at.getZ()) && at.getY() >= world.getMinHeight()
   && at.getY() + 12 < world.getMaxHeight() && world.getWorldBorder().isInside(at)
   && at.getBlock().isPassable() && at.clone().add(0, 1, 0).getBlock().isPassable();
  if (!safe) { sender.sendMessage("Choose open space inside Arrakis' border."); return; }
  try {
   // A sender standing in Arrakis becomes the worm's target; consoles and players elsewhere pass
   // null.
   spawn(core, at, sender instanceof Player p && p.getWorld() == world ? p : null);
   sender.sendMessage(ChatColor.GREEN + "Sandworm summoned. Hard limit: two active/reserved worms.");
  } catch (IllegalStateException unavailable) {
   sender.sendMessage(ChatColor.RED + "No worm spawned: the two-worm limit is occupied or the manager is unavailable.");
  }
 }
}
