/*
 * Holds a name and value pair whose ordering looks only at the name, ignoring case, while equality
 * compares both name and value exactly.
 */
package unnamed;

public class NamedEntry implements Comparable
{
	private String name;
	private String value;
	
	public NamedEntry(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	/**
	 * @return the name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @return the value
	 */
	public String getValue()
	{
		return value;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object obj)
	{
		NamedEntry entry = (NamedEntry) obj;
		// Names "Alpha" and "alpha" compare as 0 here, yet equals returns false for them.
		return name.compareToIgnoreCase(entry.name);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj)
	{
		NamedEntry entry = (NamedEntry) obj;
		return (name.equals(entry.name) && value.equals(entry.value));
	}
}
