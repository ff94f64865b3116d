/*
 * Presents an ordered list of name and value pairs through the SAX Attributes interface, without
 * namespaces. Pairs are appended with addAttribute or the withAttribute shortcut. Each lookup by
 * name scans for the first matching entry. Lookups ignore any URI passed in, qualified and local
 * names are the same string, and every type reads as CDATA.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class AttributeList implements Attributes
{
    /**
     * Holds AttributeEntry objects in insertion order. Entries with a repeated name are kept, and
     * name lookups return the first one.
     */
    private List entries = new ArrayList();
    
    /**
     * Returns a new AttributeList with the single attribute specified.
     */
    public static AttributeList withAttribute(String name, Object value)
    {
        AttributeList list = new AttributeList();
        list.addAttribute(name, value);
        return list;
    }
    
    /**
     * Returns null when no entry has this name.
     */
    private AttributeEntry findEntry(String name)
    {
        AttributeEntry result = null;
        int count = this.entries.size();
        
        for (int i = 0; i < count; i++) {
            AttributeEntry entry = (AttributeEntry) this.entries.get(i);
            
            if (name.equals(entry.name)) {
                result = entry;
                break;
            }
        }
        
        return result;
    }
    
    public int getIndex(String qName)
    {
        AttributeEntry entry = findEntry(qName);
        // A missing name gives a null entry. indexOf reports that as -1, since addAttribute never
        // stores null.
        return this.entries.indexOf(entry);
    }
    
    public int getIndex(String uri, String localName)
    {
        return getIndex(localName);
    }
    
    public int getLength()
    {
        return this.entries.size();
    }
    
    public String getLocalName(int index)
    {
        return ((AttributeEntry)this.entries.get(index)).name;
    }
    
    public String getQName(int index)
    {
        return getLocalName(index);
    }
    
    public String getType(int index)
    {
        return "CDATA";
    }
    
    public String getType(String qName)
    {
        return "CDATA";
    }
    
    public String getType(String uri, String localName)
    {
        return "CDATA";
    }
    
    public String getURI(int index)
    {
        // Entries carry no namespace, so the URI is always empty.
        return "";
    }
    
    public String getValue(int index)
    {
        return ((AttributeEntry)this.entries.get(index)).value;
    }
    
    public String getValue(String qName)
    {
        String value = null;
        AttributeEntry entry = findEntry(qName);
        
        if (entry != null) {
            value = entry.value;
        }
        
        return value;
    }
    
    public String getValue(String uri, String localName)
    {
        return getValue(localName);
    }
    
    /**
     * Stores the value's toString text and returns this list so that calls can be chained, as
     * withAttribute does.
     */
    public AttributeList addAttribute(String name, Object value)
    {
        this.entries.add(new AttributeEntry(name, value.toString()));
        return this;
    }
}
