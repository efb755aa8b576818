// Stand-in of the game server's API (stubs/): not the real server. Hands each fired event to the listeners' @EventHandler methods that take it.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginManager {
    private final List<Listener> listeners = new ArrayList<>();

    public void registerEvents(Listener listener, JavaPlugin plugin) { listeners.add(listener); }

    /** PlaceholderAPI's stand-in is always there. */
    public boolean isPluginEnabled(String name) { return name.equals("PlaceholderAPI"); }

    public void callEvent(Object event) {
        for (Listener listener : listeners) {
            // Only public handlers are found here; Bukkit also runs non-public ones.
            for (Method method : listener.getClass().getMethods()) {
                if (!method.isAnnotationPresent(EventHandler.class) || method.getParameterCount() != 1
                        || !method.getParameterTypes()[0].isInstance(event)) continue;
                try {
                    method.setAccessible(true);
                    method.invoke(listener, event);
                } catch (ReflectiveOperationException e) {
                    // A throwing handler stops the rest; Bukkit logs it and continues.
                    throw new IllegalStateException(e.getCause() == null ? e : e.getCause());
                }
            }
        }
    }
}
