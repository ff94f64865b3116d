package unnamed;

import java.util.Date;

/**
 * The values a feed passes on to the entry list built from it: the fields shared by a channel
 * and the list.
 */
public class EntryDefaults {

	public Date publishDate;
	public String title;
	public String description;
	public String link;
	public FeedImage image;
	public LanguageTag language;
	public int ttl;

}
