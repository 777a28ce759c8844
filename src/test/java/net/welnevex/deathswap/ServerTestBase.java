/*
 * Each test builds a new Server in a JUnit temporary folder, loads the plug-in, and collects its
 * console output in a buffer. run and tick empty that buffer first, so each returns only what its
 * own lines or ticks printed. Setup forces English so message checks never depend on the saved
 * language.
 */
package net.welnevex.deathswap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Loads the plug-in into the stand-in server in a temporary folder and feeds it console lines. */
abstract class ServerTestBase {
    @TempDir
    File dir;
    Server server;
    DeathSwap plugin;
    GameManager gm;
    String enableLog;
    private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

    @BeforeEach
    void enable() throws Exception {
        // The stream flushes on each line and uses UTF-8, so messages such as the Japanese ones
        // decode intact in out.
        server = new Server(dir, new PrintStream(buf, true, StandardCharsets.UTF_8));
        server.load();
        enableLog = out();
        plugin = (DeathSwap) server.getPlugin();
        gm = plugin.getGameManager();
        run("/ds config language en");
    }

    /** What was printed since the last call. */
    String out() {
        String s = buf.toString(StandardCharsets.UTF_8);
        buf.reset();
        return s;
    }

    String run(String... lines) throws Exception {
        out();
        for (String line : lines) server.handle(line);
        return out();
    }

    String tick(int ticks) {
        out();
        server.tick(ticks);
        return out();
    }

    /** Alice at 0 64 0 and Bob at 100 64 100, both registered. */
    void twoPlayers() throws Exception {
        run("join Alice 0 64 0", "join Bob 100 64 100", "/ds player join Alice", "/ds player join Bob");
    }

    static Player p(String name) { return Bukkit.getPlayer(name); }

    /**
     * Empty slots are null and are filtered out, so an empty inventory reads as [].
     */
    static String items(Player p) { return Arrays.stream(p.getInventory().getContents()).filter(Objects::nonNull).toList().toString(); }
}
