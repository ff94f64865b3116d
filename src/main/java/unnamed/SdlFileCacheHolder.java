/*
 * Holds the one SdlFileCache, created when this class is initialized.
 */
package unnamed;

public class SdlFileCacheHolder {
    private static SdlFileCache instance = new SdlFileCache(null);

    public static SdlFileCache getInstance() {
        return instance;
    }
}
