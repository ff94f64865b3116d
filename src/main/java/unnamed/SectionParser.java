/*
 * Parses an XML source with SAX during construction. Parse events go to a ScrapbookRdfHandler that
 * is given this parser. The parser keeps a map from id to MenuNode, which sectionFor fills on
 * demand.
 */
package unnamed;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SectionParser {
  private final Map sections = new HashMap();

  public SectionParser(InputSource source) throws SAXException, IOException {
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.setValidating(false);
      // Do not resolve external entities
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

      SAXParser parser = factory.newSAXParser();
      parser.parse(source, new ScrapbookRdfHandler(this));
    } catch (ParserConfigurationException err) {
      // A parser configuration failure surfaces as an AssertionError. SAX and I/O errors propagate
      // to the caller.
      throw new AssertionError(err);
    }
  }

  public MenuNode sectionFor(String id) {
    MenuNode section;

    // The first request for an id creates and caches its node, so later requests for the same id
    // return that same node.
    if (sections.containsKey(id)) {
      section = (MenuNode) sections.get(id);
    } else {
      section = new MenuNode(this);
      sections.put(id, section);
    }

    return section;
  }
}
