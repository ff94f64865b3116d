package unnamed;

/**
 * Holds the single HttpSettings instance.
 */
public class HttpSettingsHolder {
    /**
     * The singleton instance.
     */
    private static HttpSettings instance = new HttpSettings(null);

    /**
     * Returns the singleton instance.
     *
     * @return the singleton instance.
     */
    public static HttpSettings getInstance() {
        return instance;
    }
}
