package unnamed;

/**
 * A source that the New Item Wizard found for a document: its name and its URL.
 */
public class SourceCandidate {
	private final String name;
	private final String url;

	public SourceCandidate(String name, String url) {
		this.name = name;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
