package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A parsed feed: its channel values and its entries, known by its key, the feed's URL.
 */
public class Feed extends BaseEntry implements FeedChannel {

	public Date date;
	public String key;
	public String code;
	public FeedImage image;
	public int ttl;
	public LanguageTag language;
	public String label;
	public List children = new ArrayList();
	
	/**
	 * Constructs a new feed with no default values.
	 * 
	 * @param key the unique key used to store the entry in the list
	 */
	public Feed(String key) {
		this(key, null);
	}

	/**
	 * Constructs a new empty entry with the specified default values.
	 * 
	 * @param key the unique key used to store the entry in the list
	 * @param match the default values to use
	 */
	public Feed(String key, EntryDefaults match) {
		// The defaults go to the superclass first; the key check runs only after BaseEntry's
		// constructor.
		super(match);
		
		// equals and hashCode rely on the key, so it must not be null.
		if (key == null) {
			throw new NullPointerException();
		}
		
		this.key = key;
		
		// Without defaults the other fields keep Java defaults (null or 0), and children stays
		// empty.
		if (match == null) {
			return;
		}
		
		this.date = match.publishDate;
		this.title = match.title;
		this.description = match.description;
		this.image = match.image;
		this.language = match.language;
		this.ttl = match.ttl;
	}
	
	public void addChild(FeedEntry entry) {
		children.add(entry);
	}
	
	/**
	 * Identity is the key alone; entries with the same key are equal whatever their other fields
	 * or children.
	 */
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		
		if (!(other instanceof Feed)) {
			return false;
		}
		
		Feed o = (Feed)other;

		return this.key.equals(o.key);
	}
	
	public FeedImage getImage() {
		return image;
	}
	
	/**
	 * Both getters return a new array, so changing it does not affect children.
	 */
	public Renderable[] getChildren() {
		return (Renderable[])children.toArray(new FeedEntry[children.size()]);
	}
	
	public FeedEntry[] getChildrenCopy() {
		return (FeedEntry[])children.toArray(new FeedEntry[children.size()]);
	}
	
	public int hashCode() {
		int result = 17;
		
		result = 37 * result + key.hashCode();
		
		return result;
	}

	public void removeChild(Renderable entry) {
		children.remove(entry);
	}

	public void setImage(FeedImage image) {
		this.image = image;
	}
}
