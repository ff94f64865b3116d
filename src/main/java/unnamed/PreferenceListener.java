package unnamed;

/**
 * Listener of a PreferenceStore, handed a NamedSource for each notification.
 */
public interface PreferenceListener {
    void preferencesChanged(NamedSource event);
}
