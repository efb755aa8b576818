// Stand-in of the game server's API (stubs/): not the real server. A command that plugin.yml declares.
package org.bukkit.command;

public final class PluginCommand extends Command {
    /**
     * Null until set, where a real PluginCommand starts with its plugin as executor.
     */
    public CommandExecutor executor;
    public TabCompleter completer;

    public PluginCommand(String name) { super(name); }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }
}
