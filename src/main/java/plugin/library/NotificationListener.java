package plugin.library;

/**
 * Receives the phases that NotificationCenter posts.
 */
public interface NotificationListener {
    void onNotificationReceived(String phase);
}
