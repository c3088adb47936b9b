// Stand-in for Bukkit's YamlConfiguration: top-level keys only, read and written by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration {

    private final Map<String, Object> values = new LinkedHashMap<>();

    /** An empty configuration when the file does not exist yet. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            Map<String, Object> loaded = file.exists() ? new Yaml().load(Files.readString(file.toPath())) : null;
            if (loaded != null) {
                config.values.putAll(loaded);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return config;
    }

    public boolean contains(String path) {
        return values.containsKey(path);
    }

    public boolean getBoolean(String path, boolean def) {
        return values.get(path) instanceof Boolean value ? value : def;
    }

    public long getLong(String path, long def) {
        return values.get(path) instanceof Number value ? value.longValue() : def;
    }

    public void set(String path, Object value) {
        values.put(path, value);
    }

    public void save(File file) throws IOException {
        // Does not create the data folder first, unlike Bukkit's save, which creates missing
        // parent folders.
        Files.writeString(file.toPath(), new Yaml().dump(values));
    }
}
