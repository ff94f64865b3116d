package unnamed;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * An implementation of an XML filter which will throw a SAXException if any
 * filter which uses this receives an error event.
 */
public class StrictXmlFilter extends XMLFilterImpl {

	public StrictXmlFilter(XMLReader reader) {
		super(reader);
	}
	
	/**
	 * Turns a recoverable parse error into an exception that stops the parse, wrapping the
	 * original so its location is kept.
	 */
	public void error(SAXParseException e) throws SAXException {
		throw new SAXException(e);
	}
}
