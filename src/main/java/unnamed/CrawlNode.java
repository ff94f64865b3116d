package unnamed;

/**
 * This class represents a URL to be fetched.
 */
public class CrawlNode {
  /**
   * Fixed result states passed to setResult. Each is one shared instance.
   */
  public static final DocumentState FROM_CACHE = new DocumentState(
      "From Cache", false);
  public static final DocumentState NOT_FOUND = new DocumentState("Not Found",
      true);
  public static final DocumentState NOT_MODIFIED = new DocumentState(
      "Not Modified", false);
  public static final DocumentState UNHANDLED_CONTENT = new DocumentState(
      "Unhandled Content", true);
  public static final DocumentState UNHANDLED_RESPONSE = new DocumentState(
      "Unhandled Response", true);
  public static final DocumentState REDIRECT_LIMIT_EXCEEDED = new DocumentState(
      "Redirect Limit Exceeded", true);
  /**
   * The URL to fetch.
   */
  private final String originalUrl;
  /**
   * If redirected, the new URL. Else, null.
   */
  private String redirectedUrl;
  /**
   * The depth of link traversal.
   */
  private final int depth;
  /**
   * Whether the link should be followed if it is a redirection.
   */
  private final boolean redirectAllowed;
  /**
   * Whether I am being loaded.
   */
  private boolean pending;
  /**
   * True once I'm done with my job.
   */
  private boolean skipped;
  /**
   * The status code taken from the link, or 0.
   */
  private final int statusCode;
  /**
   * The type of document I request.
   */
  private final String contentEncoding;
  /**
   * Who created me.
   */
  private CrawlNode parent;
  /**
   * The name of the link used to create me, or else the URL of my parent.
   */
  private final String location;
  /**
   * The request of which I am a part.
   */
  private final FetchTask request;
  /**
   * The cache key, or null.
   */
  private final String key;
  /**
   * My result, or null until set.
   */
  private DocumentState result;
  /**
   * My result detail, or null.
   */
  private String resultDetail;
  /**
   * The handler that gets called with the contents of the URL.
   */
  private FeedOptions handler;

  /**
   * Creates a new node.
   *
   * @param request         the master set.
   * @param url             the URL.
   * @param redirectAllowed whether the link, if a redirection, should be followed.
   */
  private CrawlNode(final FetchTask request, final String url,
                      final boolean redirectAllowed) {
    // A root node: no parent, location or cache key, with depth and status code 0.
    this.request = request;
    originalUrl = url;
    this.redirectAllowed = redirectAllowed;

    statusCode = 0;
    parent = null;
    contentEncoding = null;
    location = null;
    depth = 0;
    key = null;
  }

  /**
   * Nodes made from a bare URL never follow redirects.
   */
  public CrawlNode(final FetchTask request, final String url) {
    this(request, url, false);
  }

  public CrawlNode(final FetchTask request, final UriNode node,
                     final String key, final int depth,
                     final boolean redirectAllowed) {
    this.request = request;
    originalUrl = node.getUri();
    // statusCode takes whatever node.getDepth() returns. The depth field comes from the depth
    // argument instead.
    statusCode = node.getDepth();
    parent = node.getParent();
    contentEncoding = node.getContentType();
    // A link with no name is located by its parent's URL, which is the redirect target if the
    // parent was redirected. With neither name nor parent, location is null.
    if (node.getName() == null) {
      if (parent != null) {
        location = parent.getUrl();
      } else {
        location = null;
      }
    } else {
      location = node.getName();
    }
    this.depth = depth;
    this.key = key;
    this.redirectAllowed = redirectAllowed;
  }

  public void markPending() {
    pending = true;
  }

  public String getUrl() {
    // Reads the field once, so the null test and the returned value see the same URL.
    String localRedirectedUrl = redirectedUrl;
    return localRedirectedUrl == null ? originalUrl : localRedirectedUrl;
  }

  public String getKey() {
    return key;
  }

  public FeedOptions getHandler() {
    return handler;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public CrawlNode getParent() {
    return parent;
  }

  public int getDepth() {
    return depth;
  }

  public String getLocation() {
    return location;
  }

  /**
   * Gets the result after the item has been handled.
   *
   * @return the result after the item has been handled.
   */
  public DocumentState getResult() {
    return result;
  }

  /**
   * Gets the result detail. Result detail indicates more information about the
   * result. For example, if the result is "Not found", the detail might be the URL.
   *
   * @return the result detail.
   */
  public String getResultDetail() {
    return resultDetail;
  }

  public FetchTask getRequest() {
    return request;
  }

  public String getOriginalUrl() {
    return originalUrl;
  }

  public boolean isPending() {
    return pending;
  }

  public boolean isSkipped() {
    return skipped;
  }

  public boolean isRedirected() {
    return redirectedUrl != null;
  }

  public boolean isRedirectAllowed() {
    return redirectAllowed;
  }

  public void setRedirectedUrl(final String redirectedUrl) {
    // This check runs only with assertions enabled. Without them, a second call silently replaces
    // the first redirect.
    assert this.redirectedUrl == null
        : "Node.redirected() should be called only once.";

    this.redirectedUrl = redirectedUrl;
  }

  public void markDone() {
    // Clears pending and sets skipped, so isSkipped() is what reports that the node is finished.
    pending = false;
    skipped = true;
  }

  public void setHandler(final FeedOptions handler) {
    this.handler = handler;
  }

  public void setResult(final DocumentState result) {
    setResult(result, null);
  }

  public void setResult(final DocumentState result, final String resultDetail) {
    // The detail is always replaced, so setResult(result) also clears an earlier detail.
    this.result = result;
    this.resultDetail = resultDetail;
  }
}
