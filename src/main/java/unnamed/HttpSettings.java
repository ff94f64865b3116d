/*
 * Holds the HTTP settings in a per-user Java preferences node, with one shared instance created by
 * HttpSettingsHolder through the public constructor, which ignores its argument. When a key is
 * unset, each getter returns a built-in default. Only the cookies-file and user-agent setters
 * compare with the current value and call notifyListeners when it changes; the numeric setters
 * write without notifying anyone.
 */
package unnamed;

import java.util.prefs.Preferences;

/**
 * HTTP settings.
 */
public class HttpSettings extends PreferenceStore {

    public static HttpSettings getInstance() {
        return HttpSettingsHolder.getInstance();
    }

    private HttpSettings() {
        // The private constructor binds the inherited preferences field to a fixed node under the
        // user root, so all instances read and write the same stored values.
        super(Preferences.userRoot().node("sunrise/http"));
    }

    public int getConnectionTimeout() {
        // Defaults to 20 when no value has been stored.
        return preferences.getInt("connection_timeout", 20);
    }

    /**
     * Sets the path to the cookies text file.
     *
     * @param f the path.
     */
    public void setCookiesFile(String f) {
        // f must not be null, since equals is called on it. An unchanged path writes nothing and
        // fires no notification.
        if (!f.equals(getCookiesFile())) {
            preferences.put("cookies.txt", f);
            notifyListeners("cookies.txt");
        }
    }

    public String getCookiesFile() {
        return preferences.get("cookies.txt", "");
    }

    public int getMaxAttempts() {
        // Defaults are 3 attempts here, 10 redirects and 30 for the network timeout when unset.
        return preferences.getInt("max_attempts", 3);
    }

    public int getMaxRedirects() {
        return preferences.getInt("max_redirects", 10);
    }

    public int getNetworkTimeout() {
        return preferences.getInt("network_timeout", 30);
    }

    public String getUserAgent() {
        // When no agent is stored, the application's own user agent is returned.
        return preferences.get("user_agent",
                ApplicationInfo.getUserAgent());
    }

    public void setConnectionTimeout(int timeout) {
        preferences.putInt("connection_timeout", timeout);
    }

    public void setMaxAttempts(int maxRetries) {
        preferences.putInt("max_attempts", maxRetries);
    }

    public void setMaxRedirects(int maxRedirects) {
        preferences.putInt("max_redirects", maxRedirects);
    }

    public void setNetworkTimeout(int timeout) {
        preferences.putInt("network_timeout", timeout);
    }

    public void setUserAgent(String userAgent) {
        String newUserAgent = userAgent;
        // Null and empty input both fall back to the application default. If that default is
        // already the current value, nothing is stored or announced.
        if (newUserAgent == null) {
            newUserAgent = "";
        }
        if (newUserAgent.length() == 0) {
            newUserAgent = ApplicationInfo.getUserAgent();
        }
        if (!newUserAgent.equals(getUserAgent())) {
            preferences.put("user_agent", newUserAgent);
            // Listeners are notified with "userAgent", which differs from the stored key
            // "user_agent".
            notifyListeners("userAgent");
        }
    }

    /**
     * Creates the singleton for HttpSettingsHolder; the argument is ignored.
     */
    public HttpSettings(HttpSettings ignored) {
        // Exists so the holder can call a public constructor. It only runs the private one.
        this();
    }
}
