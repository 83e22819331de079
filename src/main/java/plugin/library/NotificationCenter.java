/*
 * Fans string phases out to listeners through one shared static instance. addListener appends
 * under a lock on the list. post copies the list under that lock, then calls each listener in the
 * order it was added.
 */
package plugin.library;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide hub that hands each posted phase to every added listener.
 */
public class NotificationCenter {
    private static final NotificationCenter instance = new NotificationCenter();

    private final List<NotificationListener> listeners = new ArrayList<>();

    public static NotificationCenter getInstance() {
        return instance;
    }

    public void addListener(NotificationListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void post(String phase) {
        List<NotificationListener> current;
        synchronized (listeners) {
            // The copy lets callbacks run outside the lock and add listeners during a post without
            // disturbing this loop.
            current = new ArrayList<>(listeners);
        }
        for (NotificationListener listener : current) {
            listener.onNotificationReceived(phase);
        }
    }
}
