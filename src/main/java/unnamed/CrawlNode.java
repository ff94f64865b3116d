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
   * The priority in the retrieval queue.
   */
  private final int priority;
  /**
   * Whether my content is checksummed to tell whether the document changed.
   */
  private final boolean checksummed;
  /**
   * Whether I am being loaded.
   */
  private boolean pending;
  /**
   * True once I'm done with my job.
   */
  private boolean done;
  /**
   * The depth of link traversal taken from the link, or 0.
   */
  private final int depth;
  /**
   * The type of document I request.
   */
  private final String contentType;
  /**
   * Who created me.
   */
  private CrawlNode parent;
  /**
   * The name of the link used to create me, or else the URL of my parent.
   */
  private final String referrer;
  /**
   * The request of which I am a part.
   */
  private final FetchTask request;
  /**
   * The content to use instead of fetching the URL, or null.
   */
  private final String content;
  /**
   * My result, or null until set.
   */
  private DocumentState result;
  /**
   * My result detail, or null.
   */
  private String resultDetail;
  /**
   * What the sniffer found in the contents of the URL.
   */
  private FeedMetadata metadata;

  /**
   * Creates a new node.
   *
   * @param request         the master set.
   * @param url             the URL.
   * @param checksummed     whether my content is checksummed.
   */
  private CrawlNode(final FetchTask request, final String url,
                      final boolean checksummed) {
    // A root node: no parent, referrer or content, with priority and depth 0.
    this.request = request;
    originalUrl = url;
    this.checksummed = checksummed;

    depth = 0;
    parent = null;
    contentType = null;
    referrer = null;
    priority = 0;
    content = null;
  }

  /**
   * Nodes made from a bare URL are never checksummed.
   */
  public CrawlNode(final FetchTask request, final String url) {
    this(request, url, false);
  }

  public CrawlNode(final FetchTask request, final UriNode node,
                     final String content, final int priority,
                     final boolean checksummed) {
    this.request = request;
    originalUrl = node.getUri();
    depth = node.getDepth();
    parent = node.getParent();
    contentType = node.getContentType();
    // A link with no name has its parent's URL as referrer, which is the redirect target if the
    // parent was redirected. With neither name nor parent, referrer is null.
    if (node.getName() == null) {
      if (parent != null) {
        referrer = parent.getUrl();
      } else {
        referrer = null;
      }
    } else {
      referrer = node.getName();
    }
    this.priority = priority;
    this.content = content;
    this.checksummed = checksummed;
  }

  public void markPending() {
    pending = true;
  }

  public String getUrl() {
    // Reads the field once, so the null test and the returned value see the same URL.
    String localRedirectedUrl = redirectedUrl;
    return localRedirectedUrl == null ? originalUrl : localRedirectedUrl;
  }

  public String getContent() {
    return content;
  }

  public FeedMetadata getMetadata() {
    return metadata;
  }

  public int getDepth() {
    return depth;
  }

  public CrawlNode getParent() {
    return parent;
  }

  public int getPriority() {
    return priority;
  }

  public String getReferrer() {
    return referrer;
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

  public boolean isDone() {
    return done;
  }

  public boolean isRedirected() {
    return redirectedUrl != null;
  }

  public boolean isChecksummed() {
    return checksummed;
  }

  public void setRedirectedUrl(final String redirectedUrl) {
    // This check runs only with assertions enabled. Without them, a second call silently replaces
    // the first redirect.
    assert this.redirectedUrl == null
        : "Node.redirected() should be called only once.";

    this.redirectedUrl = redirectedUrl;
  }

  public void markDone() {
    // Clears pending and sets done, so isDone() is what reports that the node is finished.
    pending = false;
    done = true;
  }

  public void setMetadata(final FeedMetadata metadata) {
    this.metadata = metadata;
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
