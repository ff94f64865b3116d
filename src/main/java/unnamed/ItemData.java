package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The fields of an RSS item as RssFeedParser reads them.
 */
public class ItemData {

	public boolean guidIsPermalink;
	public String author;
	public List categories = new ArrayList();
	public String comments;
	public Date publishDate;
	public String description;
	public String content;
	public String guid;
	public String link;
	public String title;
	/**
	 * The date used when the item has none of its own.
	 */
	public Date fallbackDate;

}
