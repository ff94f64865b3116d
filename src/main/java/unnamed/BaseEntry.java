package unnamed;

/**
 * A titled entry with a link, taking its link from the given defaults.
 */
public abstract class BaseEntry implements Labeled {

	public String link;
	public String title;
	public String description;

	protected BaseEntry(EntryDefaults defaults) {
		if (defaults != null) {
			this.link = defaults.link;
		}
	}

	public String getTitle() {
		return title;
	}

	public String getPath() {
		return link;
	}

	public String getDescription() {
		return description;
	}
}
