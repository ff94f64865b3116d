package unnamed;

/**
 * Hears an ExpiryTimer: enabledChanged when AutoUpdate is switched on or off, nextTimeChanged when
 * the next update time changes.
 */
public interface AutoUpdateListener {
    void enabledChanged(AutoUpdateEvent event);

    void nextTimeChanged(AutoUpdateEvent event);
}
