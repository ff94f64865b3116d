/*
 * Holds one attribute name and its string value, which are compared and hashed together.
 */
package unnamed;

public class AttributeEntry
{
    public String name;
    public String value;
    
    public AttributeEntry(String name, String value)
    {
        this.name = name;
        this.value = value;
    }
    
    public boolean equals(Object o)
    {
        AttributeEntry entry = (AttributeEntry) o;
        
        if (this.name.equals(entry.name) && this.value.equals(entry.value)) {
            return true;
        }
        
        return false;
    }
    
    public int hashCode()
    {
        // Combines the two hashes with seed 17 and multiplier 37, so entries that are equal under
        // equals also get equal hashes.
        int hash = 17;
        hash = 37 * hash + this.name.hashCode();
        hash = 37 * hash + this.value.hashCode();
        return hash;
    }
}
