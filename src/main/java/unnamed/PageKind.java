package unnamed;

/**
 * Kinds compare by title, so a new instance with the same title equals a constant. hashCode is
 * kept consistent with equals.
 */
public class PageKind {
	public static final PageKind	createDocument		= new PageKind("Create a new document");
	public static final PageKind	createDocumentList	= new PageKind("Create a new Document List");
	public static final PageKind	importOpml			= new PageKind("Import feeds from an OPML file");

	private final String			title;

	public PageKind(String title) {
		this.title = title;
	}

	@Override
	public boolean equals(Object other) {
		if (other == this)
			return true;
		if (!(other instanceof PageKind))
			return false;
		PageKind o = (PageKind) other;
		return title.equals(o.title);
	}

	@Override
	public int hashCode() {
		return title.hashCode();
	}

}
