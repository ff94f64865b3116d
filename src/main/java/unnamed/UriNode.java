/*
 * One URI found while crawling, with its depth, an optional content type and display name, an
 * optional parent crawl node, and an excluded mark set by link filters. The URI is required and
 * can be replaced through setUri, the depth is fixed at zero or more, and clone makes a shallow
 * copy.
 */
package unnamed;

/**
 * Equality and hash depend only on the URI. Depth, content type, name, parent and exclusion are
 * ignored.
 */
public class UriNode implements Cloneable {
    private String uri;
    private final int depth;
    private final String contentType;
    private String name;
    private final CrawlNode parent;
    private boolean excluded;
    
    public UriNode(String uri, int depth) {
        // A node built without a parent has a null name until setName is called.
        this(uri, depth, null, null);
    }
    
    public UriNode(String uri, int depth, String contentType) {
        this(uri, depth, contentType, null);
    }
    
    public UriNode(String uri, int depth, String contentType, CrawlNode parent) {
        setUri(uri);
        if (depth < 0) throw new IllegalArgumentException("Depth cannot be < 0");
        this.depth = depth;
        this.contentType = contentType;
        this.parent = parent;
        // With a parent, the name defaults to the parent's URL.
        if (parent != null) {
            name = parent.getUrl();
        }
    }
    
    public int getDepth() {
        return depth;
    }
    
    public String getContentType() {
        return contentType;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getName() {
        return name;
    }
    
    public CrawlNode getParent() {
        return parent;
    }
    
    public String getParentName() {
        return (parent != null ? parent.getUrl() : null);
    }
    
    public String getUri() {
        return uri;
    }
    
    public boolean isExcluded() {
        return excluded;
    }
    
    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }
    
    public Object clone() {
        try {
            // Shallow copy: the clone shares the same parent and string references as the
            // original.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Should never happen.
            throw new Error(e);
        }
    }
    
    /**
     * Changing the URI changes equals and hashCode, so do not call this on a node held in a
     * hash-based set or used as a map key.
     */
    public void setUri(String uri) {
        if (uri == null) {
            throw new NullPointerException("URI cannot be null.");
        }
        this.uri = uri;
    }
    
    public boolean equals(Object object) {
        if (object == this) return true;
        if (!(object instanceof UriNode)) return false;
        
        UriNode other = (UriNode)object;
        return uri.equals(other.uri);
    }
    
    public int hashCode() {
        // Equivalent to 37 * 17 + uri.hashCode(), so it agrees with equals by using only the URI.
        int result = 17;
        result = 37 * result + uri.hashCode();
        return result;
    }
}
