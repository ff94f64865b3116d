/*
 * Passes SAX events through to the next handler with element names lowercased: namespace URI,
 * local name and qualified name on both start and end events. Attribute local and qualified names
 * are lowercased as well, while attribute URIs, types and values are left as they were. For
 * example, <A HREF="X"> arrives downstream as <a href="X">.
 */
package unnamed;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Filters the XML stream to lowercase element names.
 *
 */
public class LowerCaseXmlFilter extends XMLFilterImpl {
  /**
   * Constructor.
   *
   * @param parent the filter chain that we are sitting on top of.
   */
  public LowerCaseXmlFilter(XMLReader parent) {
    super(parent);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void endElement(String uri, String localName, String name) throws
      SAXException {
    // End names are lowercased the same way as start names so that each start and end pair still
    // matches downstream.
    super.endElement(uri.toLowerCase(), localName.toLowerCase(),
                     name.toLowerCase());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void startElement(String uri, String localName, String name,
                           Attributes atts) throws SAXException {
    // The incoming Attributes interface has no setters, so a new AttributesImpl is filled with the
    // renamed copies.
    AttributesImpl newAtts = new AttributesImpl();
    final int length = atts.getLength();

    for (int i = 0; i < length; i++) {
      newAtts.addAttribute(atts.getURI(i), atts.getLocalName(i).toLowerCase(),
                           atts.getQName(i).toLowerCase(),
                           atts.getType(i), atts.getValue(i));
    }
    super.startElement(uri.toLowerCase(), localName.toLowerCase(),
                       name.toLowerCase(), newAtts);
  }
}
