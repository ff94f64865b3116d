/*
 * Holds the cache metadata for one http or https URL: MIME type, charset, the Last-Modified and
 * ETag validators, an expiry time and a last-access time. All fields are final and set only by the
 * constructors. isExpired compares the expiry with the current time in epoch milliseconds.
 */
package unnamed;

import java.util.Date;

public class CachedLink {
    private final String charset;
    private final String etag;
    private final long expiresAt;
    /**
     * Is -1 when the six-argument constructor is used.
     */
    private final long lastAccessed;
    private final String lastModified;
    private final String mimeType;
    private final String url;

    public CachedLink(String url, String mimeType, String charset, String lastModified, String etag, long expiresAt) {
        // Passes -1 as lastAccessed when none is given.
        this(url, mimeType, charset, lastModified, etag, expiresAt, -1);
    }

    public CachedLink(String url, String mimeType, String charset, String lastModified, String etag, long expiresAt, long lastAccessed) {
        // Runs only with assertions enabled; the scheme prefix is matched ignoring case.
        assert url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://");
        this.url = url;
        this.mimeType = mimeType;
        this.charset = charset;
        this.lastModified = lastModified;
        this.etag = etag;
        this.expiresAt = expiresAt;
        this.lastAccessed = lastAccessed;
    }

    public String getCharset() {
        return charset;
    }

    public String getEtag() {
        return etag;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public long getLastAccessed() {
        return lastAccessed;
    }

    public String getLastModified() {
        return lastModified;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getUrl() {
        return url;
    }

    public boolean isExpired() {
        // An expiry exactly equal to the current millisecond is not yet expired.
        if (expiresAt < new Date().getTime())
            return true;
        return false;
    }
}
