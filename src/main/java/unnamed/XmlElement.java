/*
 * A node of an element tree built from SAX events. It holds the namespace URI, the names, a copy
 * of the attributes, a parent link and an ordered list of children. addChild sets the parent link,
 * and the find and has methods walk parent links by local name to answer questions about ancestry.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class XmlElement {
    private String uri;
    private String qName;
    private String localName;
    private Attributes attributes;
    private XmlElement parent;
    private List children = new ArrayList();
    
    public XmlElement(String uri, String qName, String localName, Attributes attributes) {
        this.uri = uri;
        this.qName = qName;
        this.localName = localName;
        // A copy, since SAX parsers reuse the Attributes object for the next tag.
        this.attributes = new AttributesImpl(attributes);
    }
    
    public String getLocalName() {
        return localName;
    }
    
    public Attributes getAttributes() {
        return attributes;
    }
    
    public XmlElement getParent() {
        return parent;
    }
    
    /**
     * Tests the element itself before its ancestors.
     */
    public XmlElement findSelfOrAncestor(String localName) {
        if (this.localName.equals(localName))
            return this;
        return findAncestor(localName);
    }
    
    public boolean hasSelfOrAncestor(String localName) {
        if (findSelfOrAncestor(localName) != null)
            return true;
        return false;
    }
    
    public boolean hasAncestor(String localName) {
        if (findAncestor(localName) != null)
            return true;
        return false;
    }
    
    /**
     * Starts at the parent and stops at the root, returning the nearest match. For a inside b
     * inside a, calling this with "a" on the innermost element returns the outer a.
     */
    public XmlElement findAncestor(String localName) {
        XmlElement current = parent;
        while (current != null) {
            if (current.localName.equals(localName))
                return current;
            current = current.parent;
        }
        return null;
    }
    
    /**
     * An element can have only one parent. The contains check uses equals, which this class does
     * not override, so it compares identity.
     */
    public void addChild(XmlElement e) {
        if (e.parent != null)
            throw new IllegalStateException("Element already has a parent.");
        if (children.contains(e))
            throw new IllegalStateException("Element is already a child.");
        e.parent = this;
        children.add(e);
    }
    
    /**
     * Returns the parent's other children in their order. It must not be called on a root, whose
     * parent is null.
     */
    public XmlElement[] getSiblings() {
        List list = new ArrayList();
        list.addAll(parent.children);
        list.remove(this);
        return (XmlElement[])list.toArray(new XmlElement[list.size()]);
    }
}
