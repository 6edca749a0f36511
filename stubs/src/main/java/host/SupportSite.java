// Stand-in for the support website: HTTPS on port 443 answering POST /api/game/tickets with DuneEss's bridge secret,
// from tickets.yml in the server folder (player name or UUID -> list of tickets); staff view = every ticket.
package host;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.yaml.snakeyaml.Yaml;

public final class SupportSite {
    private static HttpsServer site;

    /** Starts the site once per JVM with the key store -Ddune.site.keystore (password changeit). */
    public static synchronized void start() {
        if (site != null) return;
        try (InputStream in = new FileInputStream(System.getProperty("dune.site.keystore"))) {
            char[] password = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            site = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
            site.setHttpsConfigurator(new HttpsConfigurator(ssl));
            site.createContext("/api/game/tickets", SupportSite::tickets);
            site.start();
        } catch (Exception x) { Bukkit.getLogger().warning("Support website not started: " + x); }
    }

    private static void tickets(HttpExchange x) throws IOException {
        File dir = Bukkit.getServer().getWorldContainer();
        String secret = YamlConfiguration.loadConfiguration(new File(dir, "plugins/DuneEss/website-bridge.yml")).getString("secret", "");
        String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), reply = "{}";
        int status = 200;
        try {
            if (!x.getRequestMethod().equals("POST") || secret.length() < 32 || !("Bearer " + secret).equals(x.getRequestHeaders().getFirst("Authorization"))) status = 401;
            else {
                JsonObject request = JsonParser.parseString(body).getAsJsonObject();
                UUID who = UUID.fromString(request.get("uuid").getAsString());
                String view = request.get("view").getAsString();
                Map<String, List<Object>> all = new LinkedHashMap<>();
                File file = new File(dir, "tickets.yml");
                if (file.exists()) try (Reader r = new FileReader(file, StandardCharsets.UTF_8)) { Map<String, List<Object>> m = new Yaml().load(r); if (m != null) all.putAll(m); }
                List<Object> own = null, every = new ArrayList<>();
                for (Map.Entry<String, List<Object>> e : all.entrySet()) {
                    List<Object> rows = e.getValue() == null ? List.of() : e.getValue();
                    if (owner(e.getKey()).equals(who)) own = rows;
                    every.addAll(rows);
                }
                List<Object> shown = own == null ? List.of() : view.equals("staff") ? every : own;
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("view", view);
                out.put("linked", own != null);
                out.put("tickets", shown.subList(0, Math.min(30, shown.size())));
                reply = new Gson().toJson(out);
            }
        } catch (RuntimeException bad) { status = 400; }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json");
        x.sendResponseHeaders(status, bytes.length);
        x.getResponseBody().write(bytes);
        x.close();
    }

    private static UUID owner(String key) {
        try { return UUID.fromString(key); }
        catch (IllegalArgumentException name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + key).getBytes(StandardCharsets.UTF_8)); }
    }
}
