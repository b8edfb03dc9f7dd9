// Stand-in for the Paper server: a holder of @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}
