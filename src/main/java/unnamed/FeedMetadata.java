package unnamed;

/**
 * What FeedSniffer found in a document: its title, the URL of the feed it links to, its format.
 */
public class FeedMetadata {

	/**
	 * Feed title
	 */
	private String title;

	/**
	 * Feed location
	 */
	private String url;

	/**
	 * Feed format
	 */
	private FeedFormat format;

	/**
	 * All fields start as null, and each getter returns null until its setter is called.
	 */
	public FeedMetadata() {

	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * @return the format
	 */
	public FeedFormat getFormat() {
		return format;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @param format the format to set
	 */
	public void setFormat(FeedFormat format) {
		this.format = format;
	}
}
