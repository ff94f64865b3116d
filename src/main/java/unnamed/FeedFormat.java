/*
 * A fixed set of four feed formats; the constructor is private, so instances are compared by
 * identity, and toString gives their label.
 */
package unnamed;

public class FeedFormat {

	public static final FeedFormat ATOM = new FeedFormat("Atom");

	public static final FeedFormat HTML = new FeedFormat("HTML");

	public final static FeedFormat RSS = new FeedFormat("RSS");

	public final static FeedFormat SCRAPBOOK = new FeedFormat("Scrapbook");

	private final String label;

	private FeedFormat(String label) {
		this.label = label;
	}

	public String toString() {
		return label;
	}
}
