package unnamed;

/**
 * Immutable link from a FetchTask to an optional handler and an optional start and end position.
 */
public class ItemRef {

	private final String label;

	private final CrawlNode handler;

	private final FetchTask owner;

	private final int start;

	private final int end;

	public ItemRef(FetchTask owner) {
		// A start and end of -1 mean no range was given.
		this(owner, null, null, -1, -1);
	}

	public ItemRef(FetchTask owner, CrawlNode handler) {
		this(owner, handler, null, -1, -1);
	}

	public ItemRef(FetchTask owner, int start, int end) {
		this(owner, null, null, start, end);
	}

	/**
	 * Every public constructor passes a null label to this one.
	 */
	private ItemRef(FetchTask owner, CrawlNode handler, String label,
			int start, int end) {
		this.owner = owner;
		this.handler = handler;
		this.label = label;
		this.start = start;
		this.end = end;
	}

	public CrawlNode getHandler() {
		return handler;
	}

	public FetchTask getOwner() {
		return owner;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}
}
