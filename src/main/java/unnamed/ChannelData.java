package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The fields of an RSS channel as RssFeedParser reads them.
 */
public class ChannelData extends EntryDefaults {

	public List categories = new ArrayList();
	public String copyright;
	public String author;
	public String generator;
	public String managingEditor;
	public Date lastBuildDate;
	public String webmaster;

}
