/*
 * Holds a non-null title and URL for a link. Entries are ordered by title ignoring case, so two
 * entries whose titles differ only in case compare equal whatever their URLs.
 */
package unnamed;

public class LinkEntry implements Comparable {
	
	private final String title, url;

	public LinkEntry(String title, String url) {
		if (title == null)
			throw new IllegalArgumentException("Title cannot be null.");
		if (url == null)
			throw new IllegalArgumentException("URL cannot be null.");
		this.title = title;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
	
	public int compareTo(Object obj) {
		LinkEntry e2 = (LinkEntry) obj;
		return title.compareToIgnoreCase(e2.title);
	}
	
}
