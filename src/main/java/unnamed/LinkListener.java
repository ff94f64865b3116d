package unnamed;

/**
 * Hears an ExpiryTimer: visit when AutoUpdate is switched on or off, skip when the next update
 * time changes.
 */
public interface LinkListener {
    void visit(ValueHolder holder);

    void skip(ValueHolder holder);
}
