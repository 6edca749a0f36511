// Stand-in for DuneEss: a plug-in whose data folder holds website-bridge.yml (the support website's origin and a secret).
package host;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.HexFormat;

import org.bukkit.plugin.java.JavaPlugin;

public class DuneEss extends JavaPlugin {
    @Override public void onEnable() {
        File bridge = new File(getDataFolder(), "website-bridge.yml");
        if (bridge.exists()) return;
        byte[] secret = new byte[24];
        new SecureRandom().nextBytes(secret);
        try {
            getDataFolder().mkdirs();
            Files.writeString(bridge.toPath(), "origin: https://cp.sandstone-net.example\nsecret: " + HexFormat.of().formatHex(secret) + "\n");
        } catch (IOException x) { throw new IllegalStateException(x); }
    }
}
