package unnamed;

/**
 * Downloads one page or feed (depth 0, no disk cache) and offers what it found as document
 * sources: the feed that a page links to, the page itself, or the document itself when it is a
 * feed.
 */
public class UrlResolver extends FetchTask {

	public UrlResolver(String url) {
		super(0, new ContentParserAdapter() {}, AppContext.getInstance(), null, false, 0,
				CacheMode.DISABLE, null, null);
		enqueue(url);
	}

	private FeedMetadata getMetadata() {
		return getRoot() == null ? null : getRoot().getMetadata();
	}

	/**
	 * The feed that the page links to, named after the page.
	 */
	public SourceCandidate getSourceCandidate() {
		FeedMetadata metadata = getMetadata();
		if (metadata == null || metadata.getUrl() == null)
			return null;
		return new SourceCandidate(metadata.getTitle(), metadata.getUrl());
	}

	/**
	 * The page itself, when it has a title.
	 */
	public SourceCandidate getFallbackCandidate() {
		FeedMetadata metadata = getMetadata();
		if (metadata == null || metadata.getTitle() == null)
			return null;
		return new SourceCandidate(metadata.getTitle(), getRoot().getUrl());
	}

	/**
	 * The document itself, when it is an RSS or Atom feed with a title.
	 */
	public SourceCandidate getPreferredCandidate() {
		FeedMetadata metadata = getMetadata();
		if (metadata == null || metadata.getTitle() == null
				|| (metadata.getFormat() != FeedFormat.RSS && metadata.getFormat() != FeedFormat.ATOM))
			return null;
		return new SourceCandidate(metadata.getTitle(), getRoot().getUrl());
	}
}
