package unnamed;

public class HtmlTreeExporter {
	private HtmlTreeExporter() {
	}
	
	/**
	 * Generates an HTML page (index) with embedded links to each document in
	 * the project.
	 */
	static public String buildHtml(SectionParser parser, String name) {
		StringBuffer buf = new StringBuffer();
		buf.append("<html><body>"); //$NON-NLS-1$
		// The name is appended as given; node names below are escaped.
		buf.append("<h1 align=\"center\">").append(name).append("</h1>"); //$NON-NLS-1$ //$NON-NLS-2$
		MenuNode root = parser.sectionFor("root"); //$NON-NLS-1$
		System.err.println(parser.sectionFor("root") //$NON-NLS-1$
				.getLabel());
		appendNodes(root, buf, 0);
		buf.append("</body></html>"); //$NON-NLS-1$
		return buf.toString();
	}

	/**
	 * Level 0 is the root: it adds no heading or list, so top-level entries go straight into the
	 * body.
	 */
	private static void appendNodes(MenuNode node, StringBuffer buf, int level) {
		if (level > 0) {
			buf.append("<li><strong>").append(XmlText.escapeXml(node.getName())) //$NON-NLS-1$
					.append("</strong></li>"); //$NON-NLS-1$
			buf.append("<ul>"); //$NON-NLS-1$
		}
		MenuNode[] children = node.getChildren();
		for (int i = 0; i < children.length; ++i) {
			MenuNode child = children[i];
			// Nodes labelled "folder" open a nested list one level deeper; all other nodes become
			// links.
			if ("folder".equals(child.getLabel())) { //$NON-NLS-1$
				appendNodes(child, buf, level + 1);
			} else {
				String href = child.getHref();
				// Example: href "a" links to data/a/index.html.
				buf.append("<li><a href=\"data/").append(href).append("/index.html\">") //$NON-NLS-1$ //$NON-NLS-2$
						.append(XmlText.escapeXml(child.getName().trim()))
						.append("</a></li>"); //$NON-NLS-1$
			}
		}
		if (level > 0) {
			buf.append("</ul>"); //$NON-NLS-1$
		}
	}
}
