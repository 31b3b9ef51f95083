// Stand-in for the server API (Bukkit): registers listeners and passes events to their @EventHandler methods.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
    private final Server server;
    private final List<Object[]> handlers = new ArrayList<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only methods declared by the listener's own class are found, where Bukkit also takes
        // public handlers inherited from its superclasses.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                handlers.add(new Object[] { listener, method, plugin });
            }
        }
    }

    /** Calls each registered handler whose parameter type takes the event; a failing handler is logged. */
    public void callEvent(Event event) {
        for (Object[] handler : new ArrayList<>(handlers)) {
            Method method = (Method) handler[1];
            if (!method.getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            try {
                method.invoke(handler[0], event);
            } catch (InvocationTargetException error) {
                server.logThrown("SEVERE", "Could not pass event " + event.getEventName() + " to "
                        + ((Plugin) handler[2]).getName(), error.getCause());
            } catch (IllegalAccessException error) {
                throw new IllegalStateException(error);
            }
        }
    }
}
