/*
 * Base for the console-driven tests: before every test, JUnit's TempDir gives an empty folder and
 * a new Server loads the plug-in there, so runs never share files. run returns only the lines its
 * own commands logged, while config, file and restart all work on plugins/YG-TPA/ under that
 * folder.
 */
package me.yg.tpa;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Loads the plug-in on the stand-in server as the console start does, in a fresh folder, and plays console lines. */
abstract class Play {
    @TempDir File dir;
    Server server;

    @BeforeEach
    void start() throws Exception { server = new Server(dir); }

    /** What the lines printed. */
    List<String> run(String... lines) throws Exception {
        // log holds every line since start; its size now marks where this call's output begins.
        int from = server.log.size();
        for (String line : lines) server.handle(line);
        // Copied, because subList is a view of a list that keeps growing.
        return new ArrayList<>(server.log.subList(from, server.log.size()));
    }

    /**
     * stop runs onDisable, which saves data; start then builds a new Server on the same folder, so
     * the saved data is read back.
     */
    void restart() throws Exception { run("stop"); start(); }

    YamlConfiguration file(String name) { return YamlConfiguration.loadConfiguration(new File(dir, "plugins/YG-TPA/" + name)); }

    /** Edits config.yml as an admin would, then reloads it. */
    void config(String path, Object value) throws Exception {
        YamlConfiguration config = file("config.yml");
        config.set(path, value);
        config.save(new File(dir, "plugins/YG-TPA/config.yml"));
        // Reloading from the console applies the edit without a restart.
        run("run console ygtpa reload");
    }

    static void expect(List<String> out, String... lines) {
        for (String line : lines) assertTrue(out.contains(line), "no \"" + line + "\" in " + out);
    }
}
