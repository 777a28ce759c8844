/*
 * Plugin entry point that loads the default config, creates the language and game managers, and
 * connects the death and quit listener and the ds command executor and tab completer to them.
 */
package net.welnevex.deathswap;

import org.bukkit.plugin.java.JavaPlugin;

public final class DeathSwap extends JavaPlugin {
    private GameManager gameManager;
    private LanguageManager languageManager;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        this.languageManager = new LanguageManager(this);
        // This must run before the listener and the command below, because both read the game
        // manager in their constructors and keep that reference.
        this.gameManager = new GameManager(this);
        getServer().getPluginManager().registerEvents(new GameListener(this), this);
        DsCommand cmd = new DsCommand(this);
        // getCommand returns null when ds is not declared in the plugin descriptor, so
        // registration is skipped instead of throwing.
        if (getCommand("ds") != null) {
            getCommand("ds").setExecutor(cmd);
            getCommand("ds").setTabCompleter(cmd);
        }
        getLogger().info("DeathSwap Enabled!");
    }

    @Override
    public void onDisable() {
        // A running game is ended on shutdown with the same false argument used by the stop
        // command and by a quitting player.
        if (gameManager.isRunning()) gameManager.stopGame(false);
        getLogger().info("DeathSwap Disabled.");
    }

    public GameManager getGameManager() { return gameManager; }
    public LanguageManager getLanguageManager() { return languageManager; }
}
