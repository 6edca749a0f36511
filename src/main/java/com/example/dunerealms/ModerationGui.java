/*
 * Builds chest-style staff menus for issuing and removing bans and for viewing support tickets,
 * with every click routed through one listener. Each menu is a Screen holder that carries its
 * owner, a permission check and a slot-to-action map; the check runs again on show and on click,
 * and click() cancels all interaction and runs at most one action per screen on the next tick. Ban
 * and unban requests go through a separate ban-service plugin found by name and called
 * reflectively, and their results are shown only while the player's loading screen is still open.
 * Tickets are fetched asynchronously over HTTP using settings read from another plugin's data
 * folder, with per-player busy flags and cooldowns. Static helpers also apply or pardon local
 * profile bans directly on the server ban list.
 */
package com.example.dunerealms;

import com.example.dunegui.NativeMenus;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;

import org.bukkit.BanEntry;
import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.ban.ProfileBanList;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.profile.PlayerProfile;

/** Non-removable staff interfaces for bans, unbans and tickets. */
final class ModerationGui implements Listener {
  /**
   * Configure picks a reason by index. scopedCall and applyBan reject any reason text that is not
   * exactly one of these entries.
   */
  private static final String[] REASONS = {"Repeated rule violations",
      "Harassment or abusive behaviour", "Cheating or exploiting", "Temporary staff review"};
  /**
   * Ban lengths in milliseconds, parallel by index to DURATION_NAMES; for example, index 1 is 60 ×
   * 60,000 = 3,600,000. The value 0 means permanent and becomes a null Duration or a null expiry.
   * players() starts every review at index 2, 24 hours.
   */
  private static final long[] DURATIONS = {15L * 60_000L, 60L * 60_000L,
      24L * 60L * 60_000L, 7L * 24L * 60L * 60_000L, 0L};
  private static final String[] DURATION_NAMES =
      {"15 minutes", "1 hour", "24 hours", "7 days", "Permanent"};
  /**
   * One client serves every ticket request. It has a 5-second connect timeout and never follows
   * redirects, so a redirect answer arrives as a non-200 status and the ticket load fails.
   */
  private final DuneCore plugin; private final HttpClient http = HttpClient.newBuilder()
      .connectTimeout(Duration.ofSeconds(5)).followRedirects(HttpClient.Redirect.NEVER).build();
  /**
   * UUIDs with a ticket request in flight. Entries are added in loadTickets and removed in its
   * main-thread callback, so this set is only touched on the main thread.
   */
  private final Set<UUID> ticketBusy = new HashSet<>();
  /**
   * The most recently constructed instance; ticketsFor uses it only when it belongs to the same
   * plugin.
   */
  private static ModerationGui current;
  /**
   * Start time of each player's last ticket request. loadTickets drops entries older than 60
   * seconds and refuses a new load within 3 seconds of the last one.
   */
  private final Map<UUID, Long> ticketCooldown = new HashMap<>();
  /**
   * Serves as the inventory holder, so click() and drag() can recognise these menus by instance
   * type. Each navigation builds a new Screen, and claimed is set once its first action is
   * accepted, so a double click cannot run two actions from one screen.
   */
  static final class Screen implements InventoryHolder {
    final UUID owner; final BooleanSupplier allowed;
    final Map<Integer, Runnable> actions = new HashMap<>();
    Inventory inventory; boolean claimed; String title;
    Screen(UUID owner, BooleanSupplier allowed) { this.owner = owner; this.allowed = allowed; }
    public Inventory getInventory() { return inventory; }
  }
  /**
   * The instance registers itself as a listener and replaces the static current reference on every
   * construction.
   */
  ModerationGui(DuneCore plugin) { this.plugin = plugin; current = this; Bukkit.getPluginManager().registerEvents(this, plugin); }
  /** Whether a player may ban in at least one scope. */
  static boolean canBan(Player p) {
    // A player holding only dune.moderation.ban passes here and sees the ban button. canScope,
    // however, needs dune.ban.local or dune.ban.global, so a non-op without those gets no scope
    // buttons.
    return p.isOp() || p.hasPermission("dune.moderation.ban")
        || canScope(p, "local", false) || canScope(p, "global", false);
  }
  /**
   * Mirrors canBan for removal, using the dune.unban.* scope nodes.
   */
  static boolean canUnban(Player p) {
    return p.isOp() || p.hasPermission("dune.moderation.unban")
        || canScope(p, "local", true) || canScope(p, "global", true);
  }
  static boolean canStaffTickets(Player p) {
    return p.isOp() || p.hasPermission("dune.tickets.staff");
  }
  static boolean canOwnTickets(Player p) {
    return p.isOp() || p.hasPermission("dune.tickets.view");
  }
  /** Freshly checked target eligibility: one actor cannot ban itself or any protected/op account. */
  static boolean eligibleTarget(Player actor, Player target) {
    // A null or offline target fails. Self-bans are caught by UUID rather than by name, and either
    // of two protection nodes shields a target.
    return target != null && target.isOnline() && !actor.getUniqueId().equals(target.getUniqueId())
        && !target.isOp() && !target.hasPermission("dune.moderation.protected")
        && !target.hasPermission("dune.ban.protected");
  }
  static void ticketsFor(DuneCore plugin, Player player) {
    // Falls back to a chat message when no instance exists yet, or when the last constructed one
    // belongs to a different plugin instance.
    if (ModerationGui.current != null && ModerationGui.current.plugin == plugin) {
      ModerationGui.current.tickets(player);
    } else {
      player.sendMessage(ChatColor.RED + "Ticket menu is not ready. Use https://support.sandstone-net.example/");
    }
  }

  /**
   * Every screen has 54 slots filled with black panes as filler, which buttons then overwrite. The
   * title is stored plain for NativeMenus, while the inventory title gets a gold prefix.
   */
  private Screen screen(Player p, String title, BooleanSupplier allowed) {
    Screen s = new Screen(p.getUniqueId(), allowed); s.title = title;
    s.inventory = Bukkit.createInventory(s, 54, ChatColor.GOLD + title);
    for (int i = 0; i < 54; i++) s.inventory.setItem(i, icon(Material.BLACK_STAINED_GLASS_PANE, " "));
    return s;
  }
  /**
   * Lore lines are tinted gray. The item model is picked from the display text: the two exact
   * confirm names, any name containing "Ticket" (for example "Ticket #12" or "Refresh Tickets"),
   * or the navigation names. Renaming a button therefore changes its model.
   */
  private ItemStack icon(Material material, String name, String... lore) {
    ItemStack i = new ItemStack(material); ItemMeta m = i.getItemMeta();
    m.setDisplayName(ChatColor.GOLD + name);
    m.setLore(Arrays.stream(lore).map(s -> ChatColor.GRAY + s).toList());
    if (name.equals("Confirm ban") || name.equals("Confirm unban")) {
      m.setItemModel(new NamespacedKey("dunerealms", "gui_confirm"));
    } else if (name.contains("Ticket")) {
      m.setItemModel(new NamespacedKey("dunerealms", "gui_contract"));
    } else if (Set.of("Back", "Previous", "Next", "Open Game Identity").contains(name)) {
      m.setItemModel(new NamespacedKey("dunerealms", "gui_compass"));
    }
    i.setItemMeta(m); return i;
  }
  /**
   * The icon and the click action share one slot key, so a later button on the same slot replaces
   * both.
   */
  private void button(Screen s, int slot, Material material, String title, Runnable action, String... lore) {
    s.inventory.setItem(slot, icon(material, title, lore)); s.actions.put(slot, action);
  }
  /**
   * Permission is checked before the menu opens. The same supplier is handed to NativeMenus with
   * the inventory and its actions.
   */
  private void show(Player p, Screen s) {
    if (!s.allowed.getAsBoolean()) { denied(p); return; }
    NativeMenus.inventory(plugin, p, s.title == null
        ? "DuneRealms · Moderation" : s.title, s.inventory, s.actions, s.allowed);
  }
  private void denied(Player p) { p.sendMessage(ChatColor.RED + "Your current permissions do not allow this moderation action."); }
  /**
   * Only the literal scopes "local" and "global" are accepted, even for operators. The node is
   * built from the arguments; for example, remove=true with "global" checks dune.unban.global.
   */
  static boolean canScope(Player p, String scope, boolean remove) {
    return (scope.equals("local") || scope.equals("global"))
        && (p.isOp() || p.hasPermission("dune." + (remove ? "unban" : "ban") + "." + scope));
  }
  /**
   * Any scope other than "global" is labelled as the local server.
   */
  static String scopeName(String scope) { return scope.equals("global") ? "Entire Network" : "Local Server"; }
  /** The enabled DuneBan plugin, or null when it is missing or disabled. */
  private Plugin banService() {
    // Looked up on every call, so the ban-service plugin being enabled or disabled at runtime is
    // picked up.
    Plugin service = Bukkit.getPluginManager().getPlugin("DuneBan");
    return service != null && service.isEnabled() ? service : null;
  }

  /**
   * Buttons are added only for rights held when the screen is built. The allowed supplier checks
   * again later, and the tickets screen applies its own checks.
   */
  void open(Player p) {
    if (!canBan(p) && !canUnban(p)) { denied(p); return; }
    Screen s = screen(p, "Player Moderation", () -> canBan(p) || canUnban(p));
    s.inventory.setItem(4, icon(Material.SHIELD, "Choose the scope explicitly",
        "Local affects this server only", "Global blocks the entire network"));
    if (canBan(p)) button(s, 20, Material.IRON_AXE, "Ban a player", () -> chooseScope(p, false),
        "Choose Local Server or Entire Network first");
    if (canUnban(p)) button(s, 24, Material.LIME_DYE, "Review / remove bans", () -> chooseScope(p, true),
        "Review the exact record in the selected scope");
    button(s, 49, Material.WRITABLE_BOOK, "Tickets", () -> tickets(p), "Open your canonical Support Center links");
    button(s, 53, Material.BARRIER, "Close", p::closeInventory);
    show(p, s);
  }

  private void chooseScope(Player p, boolean remove) {
    Screen s = screen(p, remove ? "Choose Unban Scope" : "Choose Ban Scope",
        () -> canBan(p) || canUnban(p));
    // With no ban service, no scope buttons are offered at all, so neither scope is ever chosen by
    // default.
    if (banService() == null) {
      s.inventory.setItem(22, icon(Material.BARRIER, "Moderation service unavailable",
          "No local or global action will be guessed"));
    } else {
      // Each scope gets a button only if the player holds that scope's ban or unban node. Local
      // goes in slot 20 and global in slot 24.
      for (String scope : List.of("local", "global")) {
        if (!canScope(p, scope, remove)) continue;
        button(s, scope.equals("local") ? 20 : 24, scope.equals("local")
                ? Material.GRASS_BLOCK : Material.BEACON, scopeName(scope),
            () -> { if (remove) bans(p, 0, scope); else players(p, 0, scope); },
            scope.equals("local") ? "Only this game server" : "All servers and network login",
            remove ? "Load current records before removal" : "Reason and duration are reviewed next");
      }
    }
    button(s, 49, Material.ARROW, "Back", () -> open(p)); show(p, s);
  }

  private void players(Player p, int requested, String scope) {
    // Candidates are online players who pass eligibleTarget, sorted by name without regard to
    // case, shown 28 per page.
    List<? extends Player> targets = Bukkit.getOnlinePlayers().stream().filter(t -> eligibleTarget(p, t))
        .sorted(Comparator.comparing(Player::getName, String.CASE_INSENSITIVE_ORDER)).toList();
    // The requested page is clamped to the pages that exist. For example, with 30 targets a
    // request for page 5 gives (30-1)/28 = 1, so page 1 starts at index 28 and shows two heads.
    int page = page(requested, targets.size()), start = page * 28;
    Screen s = screen(p, scopeName(scope) + " · Player", () -> canScope(p, scope, false));
    for (int n = start; n < Math.min(start + 28, targets.size()); n++) {
      Player target = targets.get(n); UUID id = target.getUniqueId();
      // Only the UUID is captured, so configure looks the player up again. A review starts at
      // reason 0 and duration index 2.
      button(s, card(n - start), Material.PLAYER_HEAD, target.getName(),
          () -> configure(p, id, 0, 2, scope), "UUID: " + id, "Scope: " + scopeName(scope));
    }
    if (targets.isEmpty()) s.inventory.setItem(22, icon(Material.PAPER,
        "No eligible online players", "Yourself, operators and protected players are excluded"));
    if (page > 0) button(s, 45, Material.ARROW, "Previous", () -> players(p, page - 1, scope));
    if (start + 28 < targets.size()) button(s, 53, Material.ARROW, "Next", () -> players(p, page + 1, scope));
    button(s, 49, Material.ARROW, "Back", () -> chooseScope(p, false)); show(p, s);
  }

  private void configure(Player p, UUID targetId, int reason, int duration, String scope) {
    // The target is looked up and rechecked on every rebuild; if it left or became protected, the
    // player list reloads from page 0.
    Player target = Bukkit.getPlayer(targetId);
    if (!eligibleTarget(p, target)) {
      p.sendMessage(ChatColor.RED + "That player is no longer eligible. Refresh the player list.");
      players(p, 0, scope);
      return;
    }
    Screen s = screen(p, "Review " + scopeName(scope) + " Ban", () -> canScope(p, scope, false));
    s.inventory.setItem(4, icon(Material.PLAYER_HEAD, target.getName(), "UUID: " + targetId,
        "Scope: " + scopeName(scope)));
    // Reason buttons sit in slots 19–22, and the chosen one gets a check mark. Choosing another
    // rebuilds the whole screen, because the current choices live only in the captured arguments.
    for (int n = 0; n < REASONS.length; n++) {
      int index = n;
      button(s, 19 + n, Material.PAPER, (n == reason ? "✓ " : "") + REASONS[n],
          () -> configure(p, targetId, index, duration, scope), "Choose a recorded reason");
    }
    // Duration buttons sit in slots 28–32, following the same rebuild pattern as the reasons.
    for (int n = 0; n < DURATIONS.length; n++) {
      int index = n;
      button(s, 28 + n, Material.CLOCK, (n == duration ? "✓ " : "") + DURATION_NAMES[n],
          () -> configure(p, targetId, reason, index, scope), "Choose ban duration");
    }
    button(s, 48, Material.LIME_DYE, "Review confirmation", () -> confirmBan(p, targetId,
        reason, duration, scope), "Scope: " + scopeName(scope), "Reason: " + REASONS[reason],
        "Duration: " + DURATION_NAMES[duration]);
    button(s, 50, Material.ARROW, "Back", () -> players(p, 0, scope)); show(p, s);
  }

  private void confirmBan(Player p, UUID target, int reason, int duration, String scope) {
    // The summary only displays the choices. Target eligibility and permission are checked again
    // by scopedCall once Confirm is pressed.
    Screen s = screen(p, "Confirm " + scopeName(scope) + " Ban", () -> canScope(p, scope, false));
    s.inventory.setItem(22, icon(Material.PAPER, "Decision summary",
        "Scope: " + scopeName(scope), "Target UUID: " + target, "Reason: " + REASONS[reason],
        "Duration: " + DURATION_NAMES[duration], "Current target and permission are rechecked"));
    button(s, 30, Material.RED_CONCRETE, "Confirm ban", () -> requestBan(p, target, reason, duration, scope));
    // Cancel returns to configure with the same choices, which checks the target's eligibility
    // again.
    button(s, 32, Material.ARROW, "Cancel", () -> configure(p, target, reason, duration, scope));
    show(p, s);
  }

  /** Calls the ban service's scoped ban or unban method through reflection. */
  static CompletableFuture<?> scopedCall(Object service, Player actor, String scope, UUID target,
      String reason, long duration, String created, boolean remove) {
    // Failures are always returned as failed futures rather than thrown, so completeAction always
    // gets a future. Being online and holding the scope permission are checked at call time, not
    // when the menu was built.
    if (service == null || !actor.isOnline() || !canScope(actor, scope, remove))
      return CompletableFuture.failedFuture(new IllegalStateException(
          "Moderation service or current permission unavailable"));
    // Bans are rejected unless the reason text and duration exactly match the fixed tables and the
    // target is still online and eligible. Unbans skip these checks because the banned player is
    // usually offline.
    if (!remove && (!Arrays.asList(REASONS).contains(reason) || Arrays.stream(DURATIONS)
        .noneMatch(value -> value == duration) || !eligibleTarget(actor, Bukkit.getPlayer(target)))) {
      return CompletableFuture.failedFuture(new IllegalStateException("Current target is no longer eligible"));
    }
    try {
      // Reflection needs public methods with these exact parameter types: unbanScoped(Player,
      // UUID, created, reason, scope) and banScoped(Player, UUID, reason, Duration, scope). A
      // duration of 0 is passed as a null Duration for a permanent ban.
      Object result = remove
          ? service.getClass().getMethod("unbanScoped", Player.class, UUID.class,
          String.class, String.class, String.class).invoke(service, actor, target, created, reason, scope)
          : service.getClass().getMethod("banScoped", Player.class, UUID.class,
          String.class, Duration.class, String.class).invoke(service, actor, target, reason,
          duration == 0L ? null : Duration.ofMillis(duration), scope);
      // A missing method, an exception thrown during the call, or a return value that is not a
      // future all fall through to the failed future below.
      if (result instanceof CompletableFuture<?> future) return future;
    } catch (Exception ignored) {}
    return CompletableFuture.failedFuture(new IllegalStateException("Moderation service did not accept the request"));
  }

  static boolean scopeResultCurrent(Player p, UUID owner, Inventory loading, String scope, boolean remove) {
    // A result is applied only if the same player is online, still holds the scope permission, and
    // still has this exact loading inventory open. Navigating away therefore silently discards a
    // late result.
    return p.isOnline() && owner.equals(p.getUniqueId()) && canScope(p, scope, remove) && NativeMenus.isCurrent(p, loading);
  }
  private Screen loading(Player p, String scope, boolean remove, String title) {
    // Returns the waiting screen so the caller can compare its inventory later. Pressing Back
    // leaves it, which makes any later result count as stale.
    Screen s = screen(p, title, () -> canScope(p, scope, remove));
    s.inventory.setItem(22, icon(Material.CLOCK, "Checking " + scopeName(scope),
        "No success is shown before authoritative confirmation"));
    button(s, 49, Material.ARROW, "Back", () -> chooseScope(p, remove)); show(p, s); return s;
  }
  private void completeAction(Player p, Screen loading, String scope, boolean remove,
      CompletableFuture<?> future) {
    UUID owner = p.getUniqueId();
    // The future may finish on any thread, so the work hops back to the main thread. It is skipped
    // once the plugin is disabled, because the scheduler cannot accept tasks from a disabled
    // plugin.
    future.whenComplete((result, error) -> {
      if (!plugin.isEnabled()) return;
      Bukkit.getScheduler().runTask(plugin, () -> {
        if (!scopeResultCurrent(p, owner, loading.inventory, scope, remove)) return;
        // The result is read reflectively through ok() and message(). Success needs ok() to return
        // Boolean.TRUE, and the service's message replaces the default only if it is a String of
        // at most 600 characters with no newline.
        boolean ok = false; String message = "Moderation action could not be confirmed. Refresh before retrying.";
        if (error == null && result != null) try {
          ok = Boolean.TRUE.equals(result.getClass().getMethod("ok").invoke(result));
          Object value = result.getClass().getMethod("message").invoke(result);
          if (value instanceof String text && text.length() <= 600 && !text.contains("\n")) message = text;
        } catch (Exception ignored) {}
        p.sendMessage((ok ? ChatColor.GREEN : ChatColor.RED) + scopeName(scope) + ": " + message);
        // After either outcome the player goes back to the top moderation menu.
        open(p);
      });
    });
  }
  private void requestBan(Player p, UUID target, int reason, int duration, String scope) {
    // The loading screen opens before the call. If scopedCall fails at once, whenComplete runs
    // immediately, but the scheduled task only runs on the next tick, when the loading screen is
    // current, so the failure is still reported.
    Plugin service = banService(); Screen waiting = loading(p, scope, false, "Applying " + scopeName(scope) + " Ban");
    completeAction(p, waiting, scope, false, scopedCall(service, p, scope, target,
        REASONS[reason], DURATIONS[duration], null, false));
  }

  /** Applies a local profile ban and kicks the target with appeal instructions. */
  static boolean applyBan(Player actor, UUID targetId, String reason, long duration) {
    // Uses the same fixed reason and duration tables as scopedCall, but needs only a general ban
    // right, not a scope node.
    if (!canBan(actor) || !Arrays.asList(REASONS).contains(reason) || Arrays.stream(DURATIONS)
        .noneMatch(value -> value == duration)) return false;
    Player p = Bukkit.getPlayer(targetId);
    if (!eligibleTarget(actor, p)) { actor.sendMessage(ChatColor.RED + "Ban cancelled: target left, is protected, or is no longer eligible."); return false; }
    ProfileBanList list = Bukkit.getBanList(BanList.Type.PROFILE);
    PlayerProfile profile = p.getPlayerProfile();
    // An existing ban is never overwritten, so its reason, expiry and source stay as recorded.
    if (list.isBanned(profile)) { actor.sendMessage(ChatColor.RED + "This player is already banned. Review the existing record first."); return false; }
    // A duration of 0 gives a null expiry, meaning permanent. Otherwise the expiry is now plus the
    // duration; for example, 3,600,000 makes it one hour from now. addExact throws rather than
    // wrapping if the sum overflows.
    Date expiry = duration == 0 ? null : new Date(Math.addExact(System.currentTimeMillis(), duration));
    BanEntry<?> entry = list.addBan(profile, reason, expiry, actor.getName());
    // The ban list is checked again after adding, so success is reported only once the ban is
    // actually present.
    if (entry == null || !list.isBanned(profile)) {
      actor.sendMessage(ChatColor.RED + "The ban could not be confirmed. No success was recorded.");
      return false;
    }
    // The target is kicked only after the ban is confirmed, and the kick message includes the
    // reason.
    p.kickPlayer("Ban: " + reason + "\nAppeal at https://support.sandstone-net.example/appeal.php");
    Bukkit.getLogger().info("Dune moderation: " + actor.getName() + " banned UUID " + targetId
        + "; reason=" + reason + "; durationMillis=" + duration);
    actor.sendMessage(ChatColor.GREEN + "Local ban confirmed. The ban register will refresh from this server's records.");
    return true;
  }

  /**
   * Fields are normalised by snapshots(): a missing creation date becomes 0 and no expiry becomes
   * a null expires, so removeBan can compare records field by field.
   */
  record BanSnapshot(UUID uuid, String name, long created, String reason, Long expires, String source) {}
  static List<BanSnapshot> snapshots(ProfileBanList list) {
    List<BanSnapshot> result = new ArrayList<>();
    for (BanEntry<?> entry : list.getBanEntries()) {
      // Entries that are not profile bans, or that have no UUID, are skipped. A missing name is
      // replaced with the UUID string.
      if (!(entry.getBanTarget() instanceof PlayerProfile profile) || profile.getUniqueId() == null) continue;
      result.add(new BanSnapshot(profile.getUniqueId(), profile.getName() == null
          ? profile.getUniqueId().toString() : profile.getName(),
          entry.getCreated() == null ? 0L : entry.getCreated().getTime(), entry.getReason(),
          entry.getExpiration() == null ? null : entry.getExpiration().getTime(), entry.getSource()));
    }
    // Sorted by name without regard to case, with UUID breaking ties, so entries sharing a name
    // keep a stable order.
    return result.stream().sorted(Comparator.comparing(BanSnapshot::name,
        String.CASE_INSENSITIVE_ORDER).thenComparing(BanSnapshot::uuid)).toList();
  }
  /** Bounded ban card returned by the optional DuneBan service. */
  record ScopeBan(UUID uuid, String name, String reason, String created, String expires, String source) {}
  /** Validates and copies the ban cards returned by the ban service. */
  static List<ScopeBan> scopeRows(Object value) throws Exception {
    // A value that is not a List, or that holds more than 5000 entries, is rejected. Any invalid
    // entry later on also rejects the whole list rather than being skipped.
    if (!(value instanceof List<?> list) || list.size() > 5000) throw new IllegalArgumentException("Invalid ban list");
    List<ScopeBan> rows = new ArrayList<>();
    for (Object item : list) {
      // Each field is read through a public no-argument accessor. A missing accessor or a wrong
      // type throws, and bans() turns that into a verification failure.
      UUID id = (UUID) item.getClass().getMethod("uuid").invoke(item);
      String name = Objects.toString(item.getClass().getMethod("name").invoke(item), "");
      String reason = Objects.toString(item.getClass().getMethod("reason").invoke(item), "");
      String created = (String) item.getClass().getMethod("created").invoke(item);
      String expires = (String) item.getClass().getMethod("expires").invoke(item);
      String source = Objects.toString(item.getClass().getMethod("source").invoke(item), "");
      // Length limits keep service-supplied text bounded before it reaches item names and lore.
      if (id == null || name.length() > 40 || reason.length() > 2000 || source.length() > 120
          || created.length() > 100 || expires.length() > 100) throw new IllegalArgumentException("Invalid ban card");
      // Parsing is used only as validation. created must be an ISO-8601 instant, and expires must
      // be either the literal "forever" or an instant.
      Instant.parse(created); if (!expires.equals("forever")) Instant.parse(expires);
      rows.add(new ScopeBan(id, name, reason, created, expires, source));
    }
    return rows;
  }
  private void bans(Player p, int requested, String scope) {
    // The loading screen opens first. Then listBans(Player, String) is called reflectively, and
    // any immediate failure returns to the unban scope chooser.
    Plugin service = banService();
    Screen waiting = loading(p, scope, true, "Loading " + scopeName(scope) + " Bans");
    UUID owner = p.getUniqueId(); CompletableFuture<?> result;
    try {
      if (service == null || !canScope(p, scope, true)) throw new IllegalStateException();
      Object response = service.getClass().getMethod("listBans", Player.class, String.class).invoke(service, p, scope);
      if (!(response instanceof CompletableFuture<?> found)) throw new IllegalStateException(); result = found;
    } catch (Exception unavailable) {
      p.sendMessage(ChatColor.RED + "Current ban records could not be verified.");
      chooseScope(p, true); return;
    }
    // Completion hops to the main thread and is dropped if stale. Fetch errors and card-validation
    // errors end the same way, with a message and a return to the scope chooser.
    result.whenComplete((response, error) -> {
      if (!plugin.isEnabled()) return;
      Bukkit.getScheduler().runTask(plugin, () -> {
        if (!scopeResultCurrent(p, owner, waiting.inventory, scope, true)) return;
        try {
          if (error != null) throw new IllegalStateException();
          renderBans(p, requested, scope, scopeRows(response));
        } catch (Exception unavailable) {
          p.sendMessage(ChatColor.RED + "Current ban records could not be verified.");
          chooseScope(p, true);
        }
      });
    });
  }
  private void renderBans(Player p, int requested, String scope, List<ScopeBan> rows) {
    // Uses the shared 28-per-page clamp, and the title shows the page counting from 1.
    int page = page(requested, rows.size()); int start = page * 28;
    Screen s = screen(p, scopeName(scope) + " Bans · " + (page + 1), () -> canScope(p, scope, true));
    for (int n = start; n < Math.min(start + 28, rows.size()); n++) {
      ScopeBan ban = rows.get(n);
      // Each card captures the full validated record, so its created string reaches unbanScoped
      // unchanged from what the player reviewed.
      button(s, card(n - start), Material.PLAYER_HEAD, ban.name(), () -> confirmUnban(p, ban, scope),
          "Scope: " + scopeName(scope), "UUID: " + ban.uuid(), "Reason: " + ban.reason(),
          "Created: " + ban.created(), "Expires: " + ban.expires());
    }
    if (rows.isEmpty()) s.inventory.setItem(22, icon(Material.PAPER, "No current bans", scopeName(scope)));
    if (page > 0) button(s, 45, Material.ARROW, "Previous", () -> bans(p, page - 1, scope));
    if (start + 28 < rows.size()) button(s, 53, Material.ARROW, "Next", () -> bans(p, page + 1, scope));
    button(s, 49, Material.ARROW, "Back", () -> chooseScope(p, true)); show(p, s);
  }
  private void confirmUnban(Player p, ScopeBan ban, String scope) {
    Screen s = screen(p, "Confirm " + scopeName(scope) + " Unban", () -> canScope(p, scope, true));
    s.inventory.setItem(22, icon(Material.PAPER, ban.name(), "Scope: " + scopeName(scope),
        "UUID: " + ban.uuid(), "Reason: " + ban.reason(), "Created: " + ban.created(),
        "A changed ban will not be removed"));
    // Removal always uses a fixed reason and a duration of 0, and passes the reviewed creation
    // time to the service together with the UUID.
    button(s, 30, Material.LIME_CONCRETE, "Confirm unban", () -> {
      Plugin service = banService(); Screen waiting = loading(p, scope, true,
          "Removing " + scopeName(scope) + " Ban");
      completeAction(p, waiting, scope, true, scopedCall(service, p, scope, ban.uuid(),
          "Reviewed removal from staff GUI", 0L, ban.created(), true));
    });
    // Cancel fetches the list again from page 0 instead of reusing the old rows.
    button(s, 32, Material.ARROW, "Cancel", () -> bans(p, 0, scope)); show(p, s);
  }

  /** Removes only the entry reviewed by this actor, never a newly changed or newly issued ban. */
  static boolean removeBan(Player actor, BanSnapshot expected) {
    // Record equality compares every field of the current entry for this UUID: name, created,
    // reason, expiry and source. Any difference, or a missing entry (null), stops the removal.
    if (!canUnban(actor)) return false;
    ProfileBanList list = Bukkit.getBanList(BanList.Type.PROFILE);
    BanSnapshot actual = snapshots(list).stream().filter(b -> b.uuid().equals(expected.uuid()))
        .findFirst().orElse(null);
    if (!expected.equals(actual)) { actor.sendMessage(ChatColor.RED + "The ban changed or was already removed. Refresh before acting."); return false; }
    // When the snapshot name was the UUID fallback, the profile is built with a null name, undoing
    // the substitution made in snapshots().
    PlayerProfile profile = Bukkit.createPlayerProfile(expected.uuid(),
        expected.name().equals(expected.uuid().toString()) ? null : expected.name());
    list.pardon(profile);
    // The pardon counts as done only if the ban list no longer reports the profile as banned.
    if (list.isBanned(profile)) { actor.sendMessage(ChatColor.RED + "Ban removal was not confirmed. Refresh before retrying."); return false; }
    Bukkit.getLogger().info("Dune moderation: " + actor.getName() + " removed local ban UUID " + expected.uuid());
    actor.sendMessage(ChatColor.GREEN + "Local ban removed and confirmed.");
    return true;
  }

  void tickets(Player p) {
    // Buttons depend on the rights held when the screen is built. The chat-link action checks
    // ownership rights again at click time.
    Screen s = screen(p, "Support Tickets", () -> canOwnTickets(p) || canStaffTickets(p));
    if (canOwnTickets(p)) {
      button(s, 20, Material.WRITABLE_BOOK, "My Tickets", () -> loadTickets(p, false, 0),
          "Read current ticket status and department", "Only your verified Minecraft account's tickets");
      button(s, 24, Material.PAPER, "Open Support Request", () -> {
        if (!canOwnTickets(p)) { denied(p); return; }
        p.closeInventory();
        p.sendMessage(Component.text("Open a support ticket →")
            .clickEvent(ClickEvent.openUrl("https://support.sandstone-net.example/open.php")));
      }, "Create a ticket in the canonical Support Center");
    }
    if (canStaffTickets(p)) button(s, 31, Material.SHIELD, "Staff Ticket Desk", () -> loadTickets(p, true, 0),
        "Read currently authorised staff ticket cards", "Website department permissions are checked on every load");
    button(s, 49, Material.BARRIER, "Close", p::closeInventory); show(p, s);
  }

  private void loadTickets(Player p, boolean staff, int page) {
    // Staff and own-ticket views are gated separately, and each is checked again here because
    // paging and refresh call this method directly.
    if (staff ? !canStaffTickets(p) : !canOwnTickets(p)) { denied(p); return; }
    UUID uuid = p.getUniqueId();
    long now = System.currentTimeMillis();
    // Stale cooldown entries are pruned on each load, so the map holds only players active in the
    // last minute.
    ticketCooldown.entrySet().removeIf(entry -> now - entry.getValue() > 60_000L);
    // Either an in-flight request or a recent start blocks a new load. For example, a load at t
    // and a retry at t+2,000 gives 2,000 < 3,000, so it is refused; a retry at t+3,000 is allowed.
    if (ticketBusy.contains(uuid) || now - ticketCooldown.getOrDefault(uuid, 0L) < 3_000L) {
      p.sendMessage(ChatColor.YELLOW + "Please wait a few seconds before refreshing tickets.");
      tickets(p); return;
    }
    Plugin ess = Bukkit.getPluginManager().getPlugin("DuneEss");
    if (ess == null || !ess.isEnabled()) {
      p.sendMessage(ChatColor.RED + "The verified website bridge is unavailable."); tickets(p); return;
    }
    // The bridge settings are read from the other plugin's data folder on every load. Missing keys
    // default to empty strings, which fail the checks below.
    YamlConfiguration settings = YamlConfiguration.loadConfiguration(new File(ess.getDataFolder(),
        "website-bridge.yml"));
    String origin = settings.getString("origin", ""), secret = settings.getString("secret", "");
    // The origin must equal one exact value and the secret must be at least 32 characters,
    // otherwise no request is sent.
    if (!origin.equals("https://cp.sandstone-net.example") || secret.length() < 32) {
      p.sendMessage(ChatColor.RED + "The verified website bridge is not configured."); tickets(p); return;
    }
    Screen loading = screen(p, "Loading Tickets", () -> staff ? canStaffTickets(p) : canOwnTickets(p));
    loading.inventory.setItem(22, icon(Material.CLOCK, "Checking current tickets",
        "Only bounded ticket metadata is loaded"));
    button(loading, 49, Material.ARROW, "Back", () -> tickets(p)); show(p, loading);
    // Both marks are set only after every check has passed, and the cooldown counts from the start
    // of the request.
    ticketBusy.add(uuid); ticketCooldown.put(uuid, now);
    // The HTTP call runs off the main thread. The POST body comes from TicketCards.request and the
    // stored secret is sent as a Bearer token.
    Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
      TicketCards.Page data = null;
      try {
        HttpRequest request = HttpRequest.newBuilder(URI.create(origin + "/api/game/tickets"))
            .timeout(Duration.ofSeconds(10)).header("Authorization", "Bearer " + secret)
            .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(
                TicketCards.request(uuid, staff))).build();
        // Each response is read through a TicketCards.LimitedBody. The future gets a 10-second
        // timeout and join() blocks only this async task. Any exception, or a status other than
        // 200, leaves data null.
        HttpResponse<byte[]> response = http.sendAsync(request, info -> new TicketCards.LimitedBody())
            .orTimeout(10, TimeUnit.SECONDS).join();
        if (response.statusCode() != 200) throw new IllegalStateException("Ticket request unavailable");
        data = TicketCards.parse(new String(response.body(), StandardCharsets.UTF_8), staff);
      } catch (Exception ignored) {}
      TicketCards.Page result = data;
      if (!plugin.isEnabled()) return;
      Bukkit.getScheduler().runTask(plugin, () -> {
        // The busy flag is cleared before the staleness check, so a player who navigated away can
        // still load tickets again.
        ticketBusy.remove(uuid);
        if (!ticketResultCurrent(p, uuid, loading.inventory, staff)) return;
        if (result == null) {
          p.sendMessage(ChatColor.RED + "Tickets could not be verified. Check your website account or retry shortly.");
          tickets(p); return;
        }
        ticketCards(p, staff, page, result);
      });
    });
  }

  static boolean ticketResultCurrent(Player player, UUID owner, Inventory loading, boolean staff) {
    // Requires the same online player, the same loading inventory still open, and the view's
    // permission still held.
    return player.isOnline() && owner.equals(player.getUniqueId())
        && NativeMenus.isCurrent(player, loading)
        && (staff ? canStaffTickets(player) : canOwnTickets(player));
  }

  private void ticketCards(Player p, boolean staff, int requested, TicketCards.Page data) {
    // Ticket cards fill three rows of seven, 21 per page. For example, with 45 cards a request for
    // page 3 clamps to (45-1)/21 = 2, showing indexes 42–44.
    int page = Math.max(0, Math.min(requested, Math.max(0, (data.cards().size() - 1) / 21)));
    int start = page * 21, end = Math.min(start + 21, data.cards().size());
    Screen s = screen(p, staff ? "Staff Tickets" : "My Tickets",
        () -> staff ? canStaffTickets(p) : canOwnTickets(p));
    s.inventory.setItem(4, icon(Material.WRITABLE_BOOK, staff ? "Staff Tickets" : "My Tickets",
        "Current records from the Support Center", "Read-only cards · Page " + (page + 1)));
    for (int i = start; i < end; i++) {
      TicketCards.Card ticket = data.cards().get(i); List<String> lore = new ArrayList<>();
      // The subject is split into 36-character lore lines; for example, an 80-character subject
      // becomes lines of 36, 36 and 8.
      for (int n = 0; n < ticket.subject().length(); n += 36)
        lore.add(ticket.subject().substring(n, Math.min(n + 36, ticket.subject().length())));
      lore.add("Status: " + ticket.status());
      lore.add("Department: " + ticket.department());
      if (!ticket.appealStatus().isBlank()) lore.add("Appeal: " + ticket.appealStatus());
      lore.add("Click to open the exact native ticket");
      // The offset on the page maps onto the inner grid; for example, offset 8 gives 10 + 1×9 + 1
      // = slot 20.
      int slot = 10 + ((i - start) / 7) * 9 + ((i - start) % 7);
      button(s, slot, Material.PAPER, "Ticket #" + ticket.number(),
          () -> {
            // Each ticket link checks the view's permission again when clicked, not only when the
            // card was drawn.
            if (staff ? !canStaffTickets(p) : !canOwnTickets(p)) { denied(p); return; }
            p.closeInventory();
            p.sendMessage(Component.text("Open ticket #" + ticket.number() + " →")
                .clickEvent(ClickEvent.openUrl(ticket.url()))); },
          lore.toArray(String[]::new));
    }
    // An unlinked account gets a prompt and an identity-link button in place of the empty-state
    // text.
    if (!data.linked()) {
      s.inventory.setItem(22, icon(Material.PAPER, "Link your Minecraft account",
          "No ticket records were returned", "Verify your UUID in Account Center first"));
      button(s, 24, Material.COMPASS, "Open Game Identity", () -> {
        p.closeInventory(); p.sendMessage(Component.text("Link Minecraft account →")
            .clickEvent(ClickEvent.openUrl("https://cp.sandstone-net.example/#game"))); });
    } else if (data.cards().isEmpty()) {
      s.inventory.setItem(22, icon(Material.PAPER, "No current tickets",
          "Only records authorised for this view are returned"));
    }
    // Paging and refresh fetch fresh data through loadTickets, so they are subject to the same
    // 3-second cooldown and busy checks.
    if (page > 0) button(s, 45, Material.ARROW, "Previous", () -> loadTickets(p, staff, page - 1));
    if (end < data.cards().size()) button(s, 53, Material.ARROW, "Next", () -> loadTickets(p, staff, page + 1));
    button(s, 48, Material.CLOCK, "Refresh Tickets", () -> loadTickets(p, staff, page));
    button(s, 49, Material.ARROW, "Back", () -> tickets(p));
    button(s, 50, Material.WRITABLE_BOOK, "Open Support Center", () -> sendLink(p, staff));
    show(p, s);
    // After 600 ticks (30 seconds at 20 ticks per second) the view closes if this exact inventory
    // is still open.
    Bukkit.getScheduler().runTaskLater(plugin, () -> {
      if (p.isOnline() && NativeMenus.isCurrent(p, s.inventory)) {
        p.closeInventory();
        p.sendMessage(ChatColor.GRAY + "Ticket view expired. Open it again for current permissions and status.");
      }
    }, 30L * 20L);
  }

  private void sendLink(Player p, boolean staff) {
    // The link is chosen by the staff flag, with permission checked again at click time.
    if (staff ? !canStaffTickets(p) : !canOwnTickets(p)) { denied(p); return; }
    p.closeInventory();
    String url = staff ? "https://support.sandstone-net.example/dune-sso.php?staff=1"
        : "https://support.sandstone-net.example/tickets.php";
    p.sendMessage(Component.text(staff ? "Open staff ticket desk →" : "Open My Tickets →")
        .clickEvent(ClickEvent.openUrl(url)));
    p.sendMessage(ChatColor.GRAY + "Tickets remain in osTicket. No private ticket data is copied into game chat.");
  }

  /**
   * Clamps to the pages that exist, with 28 items per page. With 0 items, (0-1)/28 truncates to 0,
   * so page 0 is returned.
   */
  static int page(int requested, int count) { return Math.max(0, Math.min(requested, Math.max(0, (count - 1) / 28))); }
  /** Maps a card index onto the inner 7-wide grid of a 54-slot inventory. */
  private static int card(int index) { return 10 + (index / 7) * 9 + (index % 7); }

  @EventHandler public void click(InventoryClickEvent e) {
    // Every click is cancelled while the top inventory is a Screen, including clicks in the
    // player's own inventory, so no items can be taken out.
    if (!(e.getView().getTopInventory().getHolder() instanceof Screen s)) return; e.setCancelled(true);
    // Only the owner's plain left click in the top inventory of an unclaimed screen counts.
    // Because the clicked inventory is the top one, the raw slot equals the button's slot key.
    if (!(e.getWhoClicked() instanceof Player p) || !p.getUniqueId().equals(s.owner)
        || s.claimed || e.getClickedInventory() != s.inventory || e.getClick() != ClickType.LEFT) return;
    if (!s.allowed.getAsBoolean()) { p.closeInventory(); denied(p); return; }
    Runnable action = s.actions.get(e.getRawSlot()); if (action == null) return;
    // Claiming happens before scheduling, so a second click in the same tick is ignored.
    s.claimed = true;
    // The action runs on the next tick, after checking again that the screen is still open and
    // permitted. Closing first lets the action open its own next screen.
    Bukkit.getScheduler().runTask(plugin, () -> {
      if (!p.isOnline() || !NativeMenus.isCurrent(p, s.inventory) || !s.allowed.getAsBoolean()) return;
      p.closeInventory();
      try {
        action.run();
      } catch (RuntimeException failure) {
        // A failed action is reported to the player, and only the actor's UUID is logged.
        p.sendMessage(ChatColor.RED + "The action could not be confirmed. Refresh before retrying.");
        plugin.getLogger().warning("Moderation GUI action failed for actor UUID " + p.getUniqueId());
      }
    });
  }
  /**
   * Drags are cancelled whenever a Screen is on top, so items cannot be spread into menu slots.
   */
  @EventHandler public void drag(InventoryDragEvent e) { if (e.getView().getTopInventory().getHolder() instanceof Screen) e.setCancelled(true); }
}
