package unnamed;

import java.io.StringReader;

import org.xml.sax.InputSource;

/**
 * Renders a feed as an HTML index page, which is then converted like any other page.
 */
public class SourceBuilder {
	private SourceBuilder() {
	}

	/**
	 * Builds the page: the channel's title (a link to the channel's site) and description, then
	 * each entry's title as a link to the entry's page, followed by its description. Titles are
	 * escaped; descriptions are markup and are copied as they are. With the document's indexFeeds
	 * setting, the head holds a bookmark link for each entry.
	 */
	public static InputSource toInputSource(AgentSettings project, Feed feed) {
		StringBuffer buf = new StringBuffer();
		buf.append("<html><head><title>"); //$NON-NLS-1$
		buf.append(escape(feed.getTitle()));
		buf.append("</title>"); //$NON-NLS-1$
		FeedEntry[] entries = feed.getChildrenCopy();
		// With indexFeeds each item (title and page) becomes a bookmark of the document.
		for (int i = 0; project.getIndexFeeds() && i < entries.length; i++) {
			if (entries[i].getPath() != null && entries[i].getTitle() != null) {
				buf.append("<link rel=\"bookmark\" title=\"").append(escape(entries[i].getTitle())) //$NON-NLS-1$
						.append("\" href=\"").append(escape(entries[i].getPath())).append("\">"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		buf.append("</head><body>"); //$NON-NLS-1$
		buf.append("<h1>"); //$NON-NLS-1$
		appendLink(buf, feed.getPath(), feed.getTitle());
		buf.append("</h1>"); //$NON-NLS-1$
		if (feed.getDescription() != null) {
			buf.append("<p>").append(feed.getDescription()).append("</p>"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		for (int i = 0; i < entries.length; i++) {
			FeedEntry entry = entries[i];
			buf.append("<hr><h3>"); //$NON-NLS-1$
			appendLink(buf, entry.getPath(), entry.getTitle());
			buf.append("</h3>"); //$NON-NLS-1$
			if (entry.getDescription() != null) {
				buf.append("<div>").append(entry.getDescription()).append("</div>"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		buf.append("</body></html>"); //$NON-NLS-1$
		return new InputSource(new StringReader(buf.toString()));
	}

	/**
	 * Without a link the text stands alone; without a text the link shows itself.
	 */
	private static void appendLink(StringBuffer buf, String href, String text) {
		if (text == null) {
			text = (href != null) ? href : ""; //$NON-NLS-1$
		}
		if (href == null) {
			buf.append(escape(text));
			return;
		}
		buf.append("<a href=\"").append(XmlText.escapeXml(href)).append("\">") //$NON-NLS-1$ //$NON-NLS-2$
				.append(escape(text)).append("</a>"); //$NON-NLS-1$
	}

	private static String escape(String text) {
		return (text != null) ? XmlText.escapeXml(text) : ""; //$NON-NLS-1$
	}
}
