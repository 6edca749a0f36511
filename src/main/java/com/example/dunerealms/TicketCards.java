/*
 * Builds the JSON request for a player's support tickets and turns the reply into display cards.
 * request names the player and the view, own or staff. parse then insists the reply echoes that
 * same view, so a reply for the other scope is rejected instead of shown. LimitedBody is an HTTP
 * body subscriber that caps the raw reply at 32768 bytes, the same ceiling parse applies to the
 * string.
 */
package com.example.dunerealms;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.Flow;

final class TicketCards {
 private TicketCards() {}

 static String request(UUID actualPlayer, boolean staff) {
 JsonObject body = new JsonObject();
 body.addProperty("uuid", Objects.requireNonNull(actualPlayer).toString());
 body.addProperty("view", staff ? "staff" : "own");
 return body.toString();
 }

 /**
  * Returns "" for missing, null or non-primitive values. It strips section-sign formatting codes
  * and control characters, then truncates to exactly limit characters: an 85-character subject
  * with limit 80 becomes 79 characters plus the ellipsis.
  */
 static String clean(JsonElement value, int limit) {
 if (value == null || value.isJsonNull() || !value.isJsonPrimitive()) return "";
 String text = value.getAsString().replaceAll("(?i)§[0-9A-FK-ORX]", "").replaceAll("[\\p{Cntrl}]", "").trim();
 return text.length() > limit ? text.substring(0, limit - 1) + "…" : text;
 }

 static Page parse(String json, boolean staff) {
 if (json == null || json.length() > 32768) throw new IllegalArgumentException("Oversized ticket response");
 JsonObject root = JsonParser.parseString(json).getAsJsonObject();
 // The view must match what was requested, and linked must be a real JSON boolean, not a string
 // such as "true".
 if (!root.has("view") || !root.get("view").getAsString().equals(staff ? "staff" : "own")
  || !root.has("linked") || !root.get("linked").isJsonPrimitive()
  || !root.get("linked").getAsJsonPrimitive().isBoolean())
   throw new IllegalArgumentException("Invalid ticket scope");
 boolean linked = root.get("linked").getAsBoolean();
 JsonArray rows = root.getAsJsonArray("tickets");
 if (rows == null || rows.size() > 30)
  throw new IllegalArgumentException("Invalid ticket records");
 // An unlinked account may only come back with an empty ticket list.
 if (!linked && rows.size() > 0) throw new IllegalArgumentException("Unlinked ticket records");
 List<Card> cards = new ArrayList<>();
 Set<Long> seen = new HashSet<>();
 for (JsonElement element : rows) {
  JsonObject row = element.getAsJsonObject();
  String raw = clean(row.get("id"), 20);
  // After clean, the ID must be 1 to 19 digits without a leading zero; any failing row aborts the
  // whole page.
  if (!raw.matches("[1-9][0-9]{0,18}")) throw new IllegalArgumentException("Invalid ticket ID");
  long id = Long.parseLong(raw);
  if (!seen.add(id)) throw new IllegalArgumentException("Duplicate ticket ID");
  String number = clean(row.get("number"), 32);
  String subject = clean(row.get("subject"), 80);
  // A statusLabel field, when present, wins over the plain status.
  String status = clean(row.has("statusLabel") ? row.get("statusLabel") : row.get("status"), 40);
  String department = clean(row.get("department"), 64);
  String appeal = clean(row.get("appealStatus"), 24);
  // Unknown appeal states collapse to "unavailable" instead of failing the page.
  if (!Set.of("", "pending", "approving", "approved", "denied", "closed", "unavailable").contains(appeal))
   appeal = "unavailable";
  // Blank fields fall back: number to the raw ID, subject to "Support ticket", status to
  // "Unknown". The link uses the staff path only for the staff view.
  cards.add(new Card(id, number.isBlank() ? raw : number,
   subject.isBlank() ? "Support ticket" : subject, status.isBlank() ? "Unknown" : status,
   department, appeal,
   "https://support.sandstone-net.example/" + (staff ? "scp/" : "") + "tickets.php?id=" + id));
 }
 return new Page(linked, List.copyOf(cards));
 }

 record Page(boolean linked, List<Card> cards) {}

 record Card(long id, String number, String subject, String status,
  String department, String appealStatus, String url) {}

 /**
  * Requests one buffer list at a time and appends it. A second subscription is cancelled. A batch
  * that would pass 32768 bytes cancels the stream and fails the future: with 32000 bytes held, a
  * 1000-byte batch is refused because only 768 remain.
  */
 static final class LimitedBody implements HttpResponse.BodySubscriber<byte[]> {
  private final CompletableFuture<byte[]> result = new CompletableFuture<>();
  private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
  private Flow.Subscription subscription;

  @Override public CompletionStage<byte[]> getBody() { return result; }

  @Override public void onSubscribe(Flow.Subscription s) {
   if (subscription != null) { s.cancel(); return; }
   subscription = s; s.request(1);
  }

  @Override public void onNext(List<ByteBuffer> buffers) {
   // Ignores data arriving after the result has already failed.
   if (result.isDone()) return;
   long remaining = 0;
   for (ByteBuffer buffer : buffers) remaining += buffer.remaining();
   if (remaining > 32768 - bytes.size()) {
    subscription.cancel();
    result.completeExceptionally(new IllegalArgumentException("Ticket response too large"));
    return;
   }
   for (ByteBuffer buffer : buffers) {
    byte[] chunk = new byte[buffer.remaining()];
    buffer.get(chunk);
    bytes.writeBytes(chunk);
   }
   subscription.request(1);
  }

  @Override public void onError(Throwable error) { result.completeExceptionally(error); }
  @Override public void onComplete() { result.complete(bytes.toByteArray()); }
 }
}
