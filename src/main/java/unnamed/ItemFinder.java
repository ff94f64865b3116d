package unnamed;

/**
 * Resolves references to entries by key name
 *
 */
public interface ItemFinder {
    /**
     * Looks up an entry
     *
     * @param key the key name of the entry
     * @return the range for the corresponding entry, or <code>null</code> if the entry
     *         does not exist
     */
    Range findEntry(String key);
}
