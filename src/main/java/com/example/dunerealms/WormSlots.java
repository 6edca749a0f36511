/*
 * Tracks the worm cap of two: live bodies, reservations for spawns in progress, and retired IDs
 * that are never readmitted, saved as comma lists. A restore with bad UUIDs or too many bodies
 * sets valid to false, which blocks new reservations and admissions.
 */
package com.example.dunerealms;

import java.util.LinkedHashSet;
import java.util.UUID;
import java.util.stream.Collectors;

final class WormSlots {
 static final int LIMIT = 2;
 final LinkedHashSet<UUID> bodies = new LinkedHashSet<>();
 final LinkedHashSet<UUID> retired = new LinkedHashSet<>();
 int pending;
 boolean valid = true;

 static WormSlots restore(String alive, String gone) {
  WormSlots slots = new WormSlots();
  try {
   for (String text : alive.split(",")) if (!text.isBlank()) slots.bodies.add(UUID.fromString(text));
   for (String text : gone.split(",")) if (!text.isBlank()) slots.retired.add(UUID.fromString(text));
   if (slots.bodies.size() > LIMIT) slots.valid = false;
  } catch (Exception bad) {
   slots.valid = false;
  }
  return slots;
 }

 /**
  * Reservations count against the cap. With one body and one pending spawn, another begin returns
  * false until commit or cancel.
  */
 boolean begin() {
  if (!valid || bodies.size() + pending >= LIMIT) return false;
  pending++;
  return true;
 }

 void cancel() { if (pending > 0) pending--; }

 void commit(UUID body) {
  if (pending <= 0) throw new IllegalStateException("Unreserved worm spawn");
  pending--;
  bodies.add(body);
 }

 boolean admit(UUID body) {
  if (!valid || retired.contains(body)) return false;
  if (bodies.contains(body)) return true;
  if (bodies.size() + pending >= LIMIT) return false;
  bodies.add(body);
  return true;
 }

 /**
  * Swaps an ID without checking the cap or the retired set.
  */
 void replace(UUID old, UUID fresh) {
  bodies.remove(old);
  bodies.add(fresh);
 }

 void retire(UUID body) {
  bodies.remove(body);
  retired.add(body);
  while (retired.size() > 4096) retired.remove(retired.iterator().next());
 }

 int count() { return bodies.size() + pending; }
 String aliveText() { return bodies.stream().map(UUID::toString).collect(Collectors.joining(",")); }
 String retiredText() { return retired.stream().map(UUID::toString).collect(Collectors.joining(",")); }
}
