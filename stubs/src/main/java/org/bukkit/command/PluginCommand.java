// Stand-in for the Bukkit API's plug-in command.
package org.bukkit.command;

public final class PluginCommand extends Command {
    private CommandExecutor executor;

    public PluginCommand(String name, String usage) { super(name, usage); }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    public boolean execute(CommandSender sender, String label, String[] args) {
        // Bukkit also sends the usage text when this returns false.
        return executor != null && executor.onCommand(sender, this, label, args);
    }
}
