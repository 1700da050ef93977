// Stand-in for the Bukkit API's plug-in manager: plug-ins by name, and event handlers called in priority order.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.event.*;

public final class PluginManager {
    private record Handler(Class<?> type, Listener listener, EventPriority priority, EventExecutor executor, boolean ignoreCancelled) {
    }

    private final Map<String, Plugin> plugins = new ConcurrentHashMap<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    public void addPlugin(Plugin plugin) { plugins.put(plugin.getName(), plugin); }
    public Plugin getPlugin(String name) { return plugins.get(name); }
    public void unregister(Listener listener) { handlers.removeIf(handler -> handler.listener() == listener); }

    public void registerEvent(Class<? extends Event> type, Listener listener, EventPriority priority,
                              EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        // The plugin argument is unused here, whereas Bukkit rejects registration for a disabled
        // plug-in.
        handlers.add(new Handler(type, listener, priority, executor, ignoreCancelled));
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null) {
                // Scans only public methods and takes the first parameter without checking it;
                // Bukkit also scans declared private methods and skips handlers without exactly
                // one Event parameter.
                registerEvent(method.getParameterTypes()[0].asSubclass(Event.class), listener, annotation.priority(), (target, event) -> {
                    try {
                        method.invoke(target, event);
                    } catch (ReflectiveOperationException error) {
                        throw new IllegalStateException(error.getCause());
                    }
                }, plugin, annotation.ignoreCancelled());
            }
        }
    }

    public void callEvent(Event event) {
        for (Handler handler : handlers) {
            boolean skipped = handler.ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled();
            if (handler.type().isInstance(event) && !skipped) {
                try {
                    handler.executor().execute(handler.listener(), event);
                } catch (RuntimeException error) {
                    error.printStackTrace();
                }
            }
        }
    }
}
