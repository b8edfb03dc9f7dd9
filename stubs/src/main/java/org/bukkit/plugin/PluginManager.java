// Stand-in for the Paper server: finds @EventHandler methods and hands events to them.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {

    private record Handler(Listener listener, Plugin plugin, Method method) {}

    /** Copy-on-write, so a handler may unregister itself while an event is being called. */
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    /** Registers each method of the listener marked @EventHandler that takes one event. */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                handlers.add(new Handler(listener, plugin, method));
            }
        }
    }

    /** Calls every handler whose parameter takes this event; a failing handler is logged. */
    public void callEvent(Event event) {
        for (Handler h : handlers) {
            if (!h.method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Bukkit.getLogger().log(Level.SEVERE, "Could not pass event "
                        + event.getClass().getSimpleName() + " to " + h.listener.getClass().getName(),
                        e.getCause() != null ? e.getCause() : e);
            }
        }
    }

    /** Drops the handlers of a listener, or of every listener of a plug-in. */
    public void unregister(Object listenerOrPlugin) {
        handlers.removeIf(h -> h.listener == listenerOrPlugin || h.plugin == listenerOrPlugin);
    }
}
