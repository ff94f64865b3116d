/*
 * Builds menu nodes from an RDF document through a SectionParser, reacting only to elements in the
 * RDF syntax namespace. Keys come from rdf:about on Seq and Description and from rdf:resource on
 * li, with the prefix urn:scrapbook: removed. sectionFor then gives the node for each key. A
 * Description fills its node from attributes in the scrapbook namespace. A Seq makes its node the
 * current bag, and each later li adds its key as a child of that bag.
 */
package unnamed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ScrapbookRdfHandler extends DefaultHandler 
{
    private final SectionParser feedModel;
    /**
     * The node of the last Seq started; li elements add their children to it.
     */
    private MenuNode currentBag;
    
    public ScrapbookRdfHandler(SectionParser feedModel)
    {
        this.feedModel = feedModel;
    }
    
    public void startElement(String uri, String localName, String qName, Attributes attributes)
                    throws SAXException 
    {
        if (uri.equals("http://www.w3.org/1999/02/22-rdf-syntax-ns#")) {
            String resource = null;
            
            if (localName.equals("Seq") || localName.equals("Description")) {
                resource = attributes.getValue("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "about");
            } 
            else if (localName.equals("li")) {
                resource = attributes.getValue("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource");
            }
            
            if (resource != null) {
                resource = resource.replaceFirst("urn:scrapbook:", ""); 
            }
            
            if (localName.equals("Description")) {
                // This is checked only when assertions are enabled. Otherwise a missing rdf:about
                // reaches sectionFor as null.
                assert resource != null;
                
                MenuNode node = feedModel.sectionFor(resource);
                node.setHref(attributes.getValue("http://amb.vis.ne.jp/mozilla/scrapbook-rdf#", "id"));
                node.setName(attributes.getValue("http://amb.vis.ne.jp/mozilla/scrapbook-rdf#", "title"));
                node.setId(attributes.getValue("http://amb.vis.ne.jp/mozilla/scrapbook-rdf#", "comment"));
                node.setTooltip(attributes.getValue("http://amb.vis.ne.jp/mozilla/scrapbook-rdf#", "source"));
                node.setLabel(attributes.getValue("http://amb.vis.ne.jp/mozilla/scrapbook-rdf#", "type"));
            }
            else if (localName.equals("Seq")) {
                assert (resource != null);
                currentBag = feedModel.sectionFor(resource);
            }
            else if (localName.equals("li")) {
                // li elements must come after a Seq, or there is no bag to add to.
                assert (currentBag != null);
                currentBag.addChild(resource);
            }
        }
    }
    
    public void endElement(String uri, String localName, String qName) throws SAXException 
    {
        if (uri.equals("RDF") && localName.equals("Seq")) {
            currentBag = null;
        }
    }
}
