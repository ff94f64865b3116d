package unnamed;

import java.io.Serializable;

/**
 * How far a crawl may stray from the source URL: the same domain, the same host, or the source's
 * directory on the same host.
 */
public class RestrictType implements Serializable
{
	public static final RestrictType DOMAIN = new RestrictType("domain");
	public static final RestrictType HOST = new RestrictType("host");
	public static final RestrictType DIRECTORY = new RestrictType("directory");
	private String label;

	private RestrictType(String label)
	{
		this.label = label;
	}

	/**
	 * Unknown names, and null, give null.
	 */
	public static RestrictType fromString(String label)
	{
		if (DOMAIN.label.equals(label))
			return DOMAIN;
		if (HOST.label.equals(label))
			return HOST;
		if (DIRECTORY.label.equals(label))
			return DIRECTORY;
		return null;
	}

	private Object readResolve()
	{
		return fromString(label);
	}

	public String toString()
	{
		return label;
	}
}
