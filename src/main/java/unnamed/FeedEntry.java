package unnamed;

import java.util.Date;

/**
 * One item or entry of a feed: a title, a description, a date and the link to the full page.
 */
public class FeedEntry implements Renderable {

	public String title;
	public String description;
	public Date date;
	public String alternateLink;

	public FeedEntry() {
	}

	/**
	 * Takes the fields of an RSS item. The content replaces a missing description, the fallback
	 * date a missing date, and a permalink guid a missing link.
	 */
	public FeedEntry(ItemData item) {
		this.title = item.title;
		this.description = (item.description != null) ? item.description : item.content;
		this.date = (item.publishDate != null) ? item.publishDate : item.fallbackDate;
		this.alternateLink = item.link;
		if (this.alternateLink == null && item.guidIsPermalink) {
			this.alternateLink = item.guid;
		}
	}

	public String getTitle() {
		return title;
	}

	public String getPath() {
		return alternateLink;
	}

	public String getDescription() {
		return description;
	}
}
