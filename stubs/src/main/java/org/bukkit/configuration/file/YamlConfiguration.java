// Stand-in for Bukkit's YamlConfiguration: a configuration read and written as YAML through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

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

    @Override protected String saveToString() {
        Map<String, Object> values = toMap();
        return values.isEmpty() ? "" : yaml().dump(values);
    }

    /** Empty when the file is missing or unreadable. */
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        } catch (IOException unreadable) {
            return new YamlConfiguration();
        }
    }
    /** Empty when the text is no YAML map (the fault is logged). */
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            Object loaded = yaml().load(reader);
            if (loaded instanceof Map<?, ?> map) map.forEach((k, v) -> config.set(String.valueOf(k), v));
            else if (loaded != null) throw new IllegalArgumentException("Top level is not a map");
        } catch (RuntimeException bad) {
            Logger.getLogger("YamlConfiguration").log(Level.SEVERE, "Cannot load configuration", bad);
        }
        return config;
    }
}
