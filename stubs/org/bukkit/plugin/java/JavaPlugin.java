// Stand-in for the server API (Bukkit): base class of a plug-in's main class (logger, data folder, config.yml).
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private String name;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;

    /** Called by the stand-in host before onEnable, as the server's plug-in loader would. */
    public final void init(Server server, String name, File dataFolder) {
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
        this.logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            private final SimpleFormatter formatter = new SimpleFormatter();

            @Override
            public void publish(LogRecord record) {
                String text = formatter.formatMessage(record);
                if (record.getThrown() != null) {
                    server.logThrown(record.getLevel().getName(), "[" + name + "] " + text, record.getThrown());
                } else {
                    server.log(name, record.getLevel().getName(), text);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    public void onEnable() {
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /** Reads config.yml from the data folder; keys it lacks fall back to the config.yml inside the plug-in. */
    public void reloadConfig() {
        config = new FileConfiguration();
        try (InputStream defaults = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            if (defaults != null) {
                config.setDefaults(defaults);
            }
            File file = new File(dataFolder, "config.yml");
            if (file.exists()) {
                config.load(file);
            }
        } catch (IOException | RuntimeException error) {
            server.logThrown("SEVERE", "Cannot load " + new File(dataFolder, "config.yml"), error);
        }
    }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        try (InputStream resource = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            if (resource == null) {
                throw new IllegalArgumentException("The embedded resource 'config.yml' cannot be found");
            }
            dataFolder.mkdirs();
            Files.copy(resource, file.toPath());
        } catch (IOException error) {
            server.logThrown("SEVERE", "Could not save config.yml to " + file, error);
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException error) {
            server.logThrown("SEVERE", "Could not save config to " + new File(dataFolder, "config.yml"), error);
        }
    }
}
