// Stand-in for the Paper server: a loaded plug-in, as tasks and handlers know their owner.
package org.bukkit.plugin;

public interface Plugin {
}
