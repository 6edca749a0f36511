// Stand-in for the DuneBan service: scoped bans as futures; local on the server's profile ban list, global on its own network list.
package host;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.BanEntry;
import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.ban.ProfileBanList;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.profile.PlayerProfile;

public class DuneBan extends JavaPlugin {
    public record Result(boolean ok, String message) {}
    public record Card(UUID uuid, String name, String reason, String created, String expires, String source) {}
    private final Map<UUID, BanEntry<PlayerProfile>> network = new LinkedHashMap<>();

    private static ProfileBanList local() { return Bukkit.getBanList(BanList.Type.PROFILE); }
    private static CompletableFuture<Result> done(boolean ok, String message) { return CompletableFuture.completedFuture(new Result(ok, message)); }
    private static String iso(Date d) { return d.toInstant().toString(); }
    private Collection<BanEntry<PlayerProfile>> entries(String scope) {
        if (scope.equals("local")) return local().getBanEntries();
        network.values().removeIf(b -> b.getExpiration() != null && b.getExpiration().before(new Date()));
        return new ArrayList<>(network.values());
    }
    private BanEntry<PlayerProfile> find(String scope, UUID id) {
        for (BanEntry<PlayerProfile> b : entries(scope)) if (b.getBanTarget().getUniqueId().equals(id)) return b;
        return null;
    }

    public CompletableFuture<Result> banScoped(Player actor, UUID target, String reason, Duration duration, String scope) {
        OfflinePlayer who = Bukkit.getOfflinePlayer(target);
        PlayerProfile profile = Bukkit.createPlayerProfile(target, who.getName() == null ? target.toString() : who.getName());
        if (find(scope, target) != null) return done(false, profile.getName() + " is already banned there.");
        Date expires = duration == null ? null : new Date(System.currentTimeMillis() + duration.toMillis());
        if (scope.equals("local")) local().addBan(profile, reason, expires, actor.getName());
        else network.put(target, new BanEntry<>(profile, reason, new Date(), expires, actor.getName()));
        Player online = Bukkit.getPlayer(target);
        if (online != null) online.kickPlayer("Banned: " + reason);
        return done(true, "Banned " + profile.getName() + (expires == null ? " permanently." : " until " + iso(expires) + "."));
    }

    public CompletableFuture<Result> unbanScoped(Player actor, UUID target, String created, String reason, String scope) {
        BanEntry<PlayerProfile> b = find(scope, target);
        if (b == null || !iso(b.getCreated()).equals(created)) return done(false, "That ban changed or is gone. Refresh the list.");
        if (scope.equals("local")) local().pardon(b.getBanTarget()); else network.remove(target);
        return done(true, "Unbanned " + b.getBanTarget().getName() + ".");
    }

    public CompletableFuture<List<Card>> listBans(Player actor, String scope) {
        List<Card> cards = new ArrayList<>();
        for (BanEntry<PlayerProfile> b : entries(scope))
            cards.add(new Card(b.getBanTarget().getUniqueId(), b.getBanTarget().getName(), b.getReason(), iso(b.getCreated()),
                b.getExpiration() == null ? "forever" : iso(b.getExpiration()), b.getSource()));
        return CompletableFuture.completedFuture(cards);
    }
}
