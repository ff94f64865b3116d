/*
 * Holds a fetch task together with an optional crawl node or an optional start and end position;
 * none of these can change after construction.
 */
package unnamed;

/**
 * Immutable link from a FetchTask to an optional node and an optional start and end position.
 */
public class ItemRef {

	private final String label;

	private final CrawlNode node;

	private final FetchTask owner;

	private final int start;

	private final int end;

	public ItemRef(FetchTask owner) {
		// A start and end of -1 mark that no position was given.
		this(owner, null, null, -1, -1);
	}

	public ItemRef(FetchTask owner, CrawlNode node) {
		this(owner, node, null, -1, -1);
	}

	public ItemRef(FetchTask owner, int start, int end) {
		this(owner, null, null, start, end);
	}

	private ItemRef(FetchTask owner, CrawlNode node, String label,
			int start, int end) {
		this.owner = owner;
		this.node = node;
		this.label = label;
		this.start = start;
		this.end = end;
	}

	public CrawlNode getNode() {
		return node;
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
