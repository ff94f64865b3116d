package unnamed;

import java.io.IOException;
import java.util.Properties;

/**
 * Static interface to the project-specific application descriptor file. This file is a properties file (same format) that
 * contains project-specific information such as the application name.
 */
public class ApplicationInfo {
    private static String displayName;
    private static String name;
    private static String version;
    private static String releaseDate;
    
    static {
        // Runs once at class initialization. The resource is resolved relative to this class's
        // package. Missing keys leave the matching field null.
        try {
            // Read our descriptor.
            final Properties properties = new Properties();
            properties.load(ApplicationInfo.class.getResourceAsStream("ApplicationInfo.properties"));
            displayName = properties.getProperty("displayName");
            name = properties.getProperty("name");
            releaseDate = properties.getProperty("releaseDate");
            version = properties.getProperty("version");
        } catch (IOException e) {
            // This should never happen...
            assert false : e.getMessage();
            // An Error here makes class initialization fail, so every later use of this class
            // fails too.
            throw new Error(e);
        }
    }
    
    private ApplicationInfo() {
        // Do nothing.
    }

    /**
     * Returns the user-readable application name.
     */
    public static String getDisplayName() {
        return displayName;
    }
    
    /**
     * Returns the internal application name.
     */
    public static String getName() {
        return name;
    }
    
    /**
     * Returns the application version.
     */
    public static String getVersion() {
        return version;
    }
    
    /**
     * Returns the application's release date.
     */
    public static String getReleaseDate() {
        return releaseDate;
    }
    
    /**
     * Returns the application's user agent in the form <code>name/version (os name)</code>.
     */
    public static String getUserAgent() {
        // For example, name "app" and version "1.2" on Linux give "app/1.2 (Linux)".
        return name + "/" + version + " (" + System.getProperty("os.name") + ")";
    }
}
