package unnamed;

/**
 * Callback that is handed a single NamedSource result.
 */
public interface ResultCallback {
    void onResult(NamedSource result);
}
