// Stand-in for the Paper server API: a plug-in's base class — data folder plugins/<name>/, config.yml with the
// jar's config.yml as defaults, resources from its own jar or classes folder, and a logger printing to the console.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public class JavaPlugin implements Plugin {
    private static Map<String, Object> nextYml;
    private final Server server;
    private final Map<String, Object> description;
    private final String name;
    private final File dataFolder, configFile;
    private final Logger logger;
    private boolean enabled;
    private FileConfiguration config;

    public JavaPlugin() {
        server = Bukkit.getServer();
        description = nextYml;
        // Built anywhere but through create, nextYml is null and this line throws
        // NullPointerException. Bukkit instead throws IllegalStateException when the plug-in's
        // class loader is not its own plug-in loader.
        name = String.valueOf(description.get("name"));
        dataFolder = new File(new File(server.getWorldContainer(), "plugins"), name);
        configFile = new File(dataFolder, "config.yml");
        logger = server.logger(name);
    }
    /** Host: instantiates a main class for a plugin.yml map. */
    public static synchronized JavaPlugin create(Class<? extends JavaPlugin> main, Map<String, Object> yml) {
        nextYml = yml;
        try { var c = main.getDeclaredConstructor(); c.setAccessible(true); return c.newInstance(); }
        catch (ReflectiveOperationException x) { throw new IllegalArgumentException("Cannot create " + main.getName(), x); }
        finally { nextYml = null; }
    }
    public Map<String, Object> description() { return description; }
    public String getName() { return name; }
    public Server getServer() { return server; }
    public File getDataFolder() { return dataFolder; }
    public Logger getLogger() { return logger; }
    public boolean isEnabled() { return enabled; }
    public final void setEnabled(boolean enable) {
        if (enabled == enable) return;
        enabled = enable;
        try { if (enable) onEnable(); else onDisable(); }
        catch (Throwable x) {
            logger.log(Level.SEVERE, "Error occurred while " + (enable ? "enabling " : "disabling ") + name, x);
            if (enable) server.getPluginManager().disablePlugin(this);
        }
    }
    public void onEnable() {}
    public void onDisable() {}
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }

    /** Only this plug-in's own jar or classes folder is searched. */
    private InputStream getResource(String path) {
        try {
            String base = getClass().getProtectionDomain().getCodeSource().getLocation().toString();
            for (URL u : Collections.list(getClass().getClassLoader().getResources(path))) if (u.toString().contains(base)) return u.openStream();
            return null;
        } catch (IOException x) { return null; }
    }
    public void saveResource(String path, boolean replace) {
        File out = new File(dataFolder, path);
        try (InputStream in = getResource(path)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            // An existing file is kept without a word, while Bukkit logs a warning that it was not
            // saved because it already exists.
            if (out.exists() && !replace) return;
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException x) { logger.log(Level.SEVERE, "Could not save " + out.getName() + " to " + out, x); }
    }
    public FileConfiguration getConfig() {
        if (config != null) return config;
        config = YamlConfiguration.loadConfiguration(configFile);
        InputStream in = getResource("config.yml");
        if (in != null) config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8)));
        return config;
    }
    public void saveDefaultConfig() { if (!configFile.exists()) saveResource("config.yml", false); }
    public void saveConfig() {
        try { dataFolder.mkdirs(); getConfig().save(configFile); }
        catch (IOException x) { logger.log(Level.SEVERE, "Could not save config to " + configFile, x); }
    }
}
