// Stand-in for the Bukkit API: a configuration read from a YAML file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {
    private YamlConfiguration(Map<String, Object> values) {
        super(values);
    }

    // A file that is missing or can't be read gives an empty configuration, and says why.
    public static YamlConfiguration loadConfiguration(File file) {
        Map<String, Object> values = null;
        try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
            values = new Yaml().load(reader);
        } catch (IOException | YAMLException e) {
            System.out.println("Cannot load " + file + ": " + e.getMessage());
        }
        return new YamlConfiguration(values != null ? values : new LinkedHashMap<>());
    }
}
