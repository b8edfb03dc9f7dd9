// Stand-in for the Paper server: unregistering a listener's handlers.
package org.bukkit.event;

import org.bukkit.Bukkit;

public class HandlerList {

    /** Removes every handler of the listener, from every event. */
    public static void unregisterAll(Listener listener) {
        Bukkit.getPluginManager().unregister(listener);
    }
}
