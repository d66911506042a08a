package org.TelsaTro.AzAuctions;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandIn;

/**
 * Starts the plugin on the stand-in server in-process, as the server loads it (plugin.yml, then
 * onEnable), and feeds it the console lines a user types. Settings change as a user edits them.
 */
abstract class Host {
    @TempDir
    Path dir;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private StandIn server;
    private String[] extras;
    private int read;

    @AfterEach
    void stopServer() throws Exception {
        stop();
    }

    /** extras: "Vault" and/or "PlaceholderAPI". */
    String start(String... extras) throws Exception {
        this.extras = extras;
        server = new StandIn(dir.toFile(), new PrintStream(out, true, StandardCharsets.UTF_8), List.of(extras));
        server.load(new URL(Host.class.getResource("/plugin.yml"), "."));
        server.enable();
        return run();
    }

    String stop() throws Exception {
        if (server != null) server.stop();
        server = null;
        return run();
    }

    String restart() throws Exception {
        stop();
        return start(extras);
    }

    /** Runs the lines and returns what they printed. */
    String run(String... lines) {
        for (String line : lines) server.run(line);
        String all = out.toString(StandardCharsets.UTF_8);
        String fresh = all.substring(read);
        read = all.length();
        return fresh;
    }

    Path data(String file) {
        return dir.resolve("plugins/AzAuctions").resolve(file);
    }

    String read(String file) throws IOException {
        return Files.exists(data(file)) ? Files.readString(data(file)) : "";
    }

    /** Edits a plugin file; the bundled one is written first if the plugin has not yet. */
    void set(String file, String path, Object value) throws IOException {
        Path f = data(file);
        if (!Files.exists(f)) {
            Files.createDirectories(f.getParent());
            try (InputStream in = Host.class.getResourceAsStream("/" + file)) {
                Files.copy(in, f);
            }
        }
        YamlConfiguration c = YamlConfiguration.loadConfiguration(f.toFile());
        c.set(path, value);
        c.save(f.toFile());
    }

    void config(String path, Object value) throws IOException {
        set("config.yml", path, value);
    }

    /** Lines that list count single items, each its own stack, from the player's hand at price. */
    static String[] sellMany(String player, int count, int price) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            lines.add("hand " + player + " PAPER name=n" + i);
            lines.add(player + " /ah sell " + price);
        }
        return lines.toArray(new String[0]);
    }

    static void has(String out, String... parts) {
        for (String p : parts) assertTrue(out.contains(p), () -> "missing \"" + p + "\" in:\n" + out);
    }

    static void lacks(String out, String... parts) {
        for (String p : parts) assertFalse(out.contains(p), () -> "unexpected \"" + p + "\" in:\n" + out);
    }
}
