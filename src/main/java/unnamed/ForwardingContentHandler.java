/*
 * Passes every SAX content event unchanged to one delegate handler, so a subclass can override a
 * single event, change it, and call super to pass it on.
 */
package unnamed;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class ForwardingContentHandler implements ContentHandler {
	private final ContentHandler delegate;

	public ForwardingContentHandler(ContentHandler delegate) {
		// Rejecting null here means a missing delegate fails at construction instead of at the
		// first event.
		if (delegate == null) {
			throw new NullPointerException();
		}
		this.delegate = delegate;
	}

	/**
	 * start and length select the range of ch to read. The array itself is passed on, and it is
	 * valid only during the call.
	 */
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		delegate.characters(ch, start, length);
	}

	public void endDocument() throws SAXException {
		delegate.endDocument();
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		delegate.endElement(namespaceURI, localName, qName);
	}

	public void endPrefixMapping(String prefix) throws SAXException {
		delegate.endPrefixMapping(prefix);
	}

	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException {
		delegate.ignorableWhitespace(ch, start, length);
	}

	public void processingInstruction(String target, String data)
			throws SAXException {
		delegate.processingInstruction(target, data);
	}

	public void setDocumentLocator(Locator locator) {
		delegate.setDocumentLocator(locator);
	}

	public void skippedEntity(String name) throws SAXException {
		delegate.skippedEntity(name);
	}

	public void startDocument() throws SAXException {
		delegate.startDocument();
	}

	/**
	 * Attributes is passed as is. A SAX parser may reuse it after the call returns, so a delegate
	 * that keeps values must copy them.
	 */
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		delegate.startElement(namespaceURI, localName, qName, atts);
	}

	public void startPrefixMapping(String prefix, String namespaceURI)
			throws SAXException {
		delegate.startPrefixMapping(prefix, namespaceURI);
	}
}
