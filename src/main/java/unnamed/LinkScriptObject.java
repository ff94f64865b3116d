/*
 * Gives scripts a Link object whose properties read and write the wrapped UriNode. depth, exclude,
 * parent, referrer and uri can be read, and exclude, referrer and uri can be written.
 */
package unnamed;

import java.util.logging.Logger;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * Exposes the properties of a specific link to scripts.
 */
public class LinkScriptObject extends IndexWarningScriptable {

	private final UriNode link;
	
	public LinkScriptObject(UriNode link) {
		if (link == null)
			throw new NullPointerException();
		this.link = link;
	}
	
	public Object get(String name, Scriptable start) {
		if (name.equals("depth"))
			return new Integer(link.getDepth());
		
		if (name.equals("exclude"))
			return link.isExcluded();
		
		if (name.equals("parent"))
			return link.getParentName();
		
		// Both spellings, referrer and referer, map to the node's name. The non-short-circuit |
		// simply evaluates both tests.
		if (name.equals("referrer") | name.equals("referer"))
			return link.getName();
		
		if (name.equals("uri"))
			return link.getUri();
		
		// Unknown names return Undefined, so scripts see an absent property rather than null.
		return Undefined.instance;
	}

	public String getClassName() {
		return "Link";
	}

	public void put(String name, Scriptable start, Object value) {
		if (name.equals("exclude"))
			link.setExcluded(Context.toBoolean(value));
		else if (name.equals("referrer") | name.equals("referer"))
			link.setName(Context.toString(value));
		else if (name.equals("uri"))
			link.setUri(Context.toString(value));
		else {
			// Writes to read-only names such as depth or parent, or to unknown names, are dropped
			// with a warning instead of throwing.
			Logger logger = Logger.getLogger("scripting");
			logger.warning("Ignoring attempt to set unknown or read-only "
					+ "property: " + getClassName() + "." + name);
		}
	}

}
