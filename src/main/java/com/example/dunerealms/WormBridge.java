/*
 * Public entry points that let other plugins count, spawn and retire sandworms on the core plugin,
 * reaching its worm manager through a private field via reflection.
 */
package com.example.dunerealms;

import java.lang.reflect.Field;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class WormBridge {
 private WormBridge() {}
 static SandwormMobs manager(DuneCore core) {
  // Any reflection failure, including a core without that field, surfaces as
  // IllegalStateException.
  try { Field field = DuneCore.class.getDeclaredField("sandwormMobs"); field.setAccessible(true); return (SandwormMobs) field.get(core); }
  catch (Exception unavailable) { throw new IllegalStateException("Core worm manager unavailable"); }
 }
 public static int count(JavaPlugin core) { return manager((DuneCore) core).count(); }

 public static UUID encounter(JavaPlugin core, Player target, Location location) {
  if (!SafeWormPlacement.eligible(target) || location == null || location.getWorld() != target.getWorld())
   throw new IllegalStateException("Encounter target is no longer eligible");
  double distance = location.distanceSquared(target.getLocation());
  // The squared distance must lie between 2304 and 6400, so the spot is 48 to 80 blocks from the
  // target; 60 blocks gives 3600 and passes.
  if (distance < 48 * 48 || distance > 80 * 80) throw new IllegalStateException("Encounter placement changed");
  return WormHooks.spawn((DuneCore) core, location, target).getUniqueId();
 }

 public static void retire(JavaPlugin core, UUID body) { manager((DuneCore) core).retire(body); }
}
