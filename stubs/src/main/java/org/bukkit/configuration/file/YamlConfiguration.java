// Stand-in for Bukkit's YamlConfiguration: a configuration read and written as YAML through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Reader;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {
    private static Yaml yaml() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        return new Yaml(new SafeConstructor(new LoaderOptions()), new Representer(options), options);
    }

    @Override public String saveToString() {
        Map<String, Object> values = toMap();
        return values.isEmpty() ? "" : yaml().dump(values);
    }

    @Override public void loadFromString(String contents) throws InvalidConfigurationException {
        Object loaded;
        try {
            loaded = yaml().load(contents);
        } catch (RuntimeException bad) {
            throw new InvalidConfigurationException("Invalid YAML: " + bad.getMessage(), bad);
        }
        if (loaded != null && !(loaded instanceof Map)) throw new InvalidConfigurationException("Top level is not a map", null);
        clearValues();
        if (loaded != null) ((Map<?, ?>) loaded).forEach((k, v) -> set(String.valueOf(k), v));
    }

    /** Empty when the file is missing or unreadable (the fault is logged). */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException missing) {
        } catch (Exception bad) {
            Logger.getLogger("YamlConfiguration").log(Level.SEVERE, "Cannot load " + file, bad);
        }
        return config;
    }
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (Exception bad) {
            Logger.getLogger("YamlConfiguration").log(Level.SEVERE, "Cannot load configuration", bad);
        }
        return config;
    }
}
