// Stand-in for the Paper server API: a plug-in as other code sees it.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public interface Plugin {
    String getName();
    boolean isEnabled();
    File getDataFolder();
    Logger getLogger();
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
