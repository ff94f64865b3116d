package unnamed;

import java.util.Date;

/**
 * Immutable record of one link. expiresAt is compared against Date.getTime(), so it is in epoch
 * milliseconds.
 */
public class CachedLink {
    private final String title;
    private final String label;
    private final long expiresAt;
    private final long lastModified;
    private final String source;
    private final String category;
    private final String url;

    public CachedLink(String url, String category, String title, String source, String label, long expiresAt) {
        // Passes -1 as lastModified when none is given.
        this(url, category, title, source, label, expiresAt, -1);
    }

    public CachedLink(String url, String category, String title, String source, String label, long expiresAt, long lastModified) {
        assert url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://");
        this.url = url;
        this.category = category;
        this.title = title;
        this.source = source;
        this.label = label;
        this.expiresAt = expiresAt;
        this.lastModified = lastModified;
    }

    public String getTitle() {
        return title;
    }

    public String getLabel() {
        return label;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public long getLastModified() {
        return lastModified;
    }

    public String getSource() {
        return source;
    }

    public String getCategory() {
        return category;
    }

    public String getUrl() {
        return url;
    }

    /**
     * True once the current time is strictly past expiresAt; a time equal to it still counts as
     * not expired.
     */
    public boolean isExpired() {
        if (expiresAt < new Date().getTime())
            return true;
        return false;
    }
}
