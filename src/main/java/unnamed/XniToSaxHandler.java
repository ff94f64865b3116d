/*
 * Forwards Xerces XNI document events to a SAX ContentHandler, turning each callback into its SAX
 * counterpart. Elements, character data, ignorable whitespace, processing instructions and
 * document start and end are passed on, while comments, the doctype, CDATA boundaries, general
 * entity boundaries and XML and text declarations are dropped by empty methods. Null namespace
 * URIs on elements and attributes become empty strings, and each SAXException from the handler is
 * rethrown inside an XNIException, the exception these XNI methods are declared to throw. The
 * document source is only stored and returned, never used for forwarding.
 */
package unnamed;

import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.NamespaceContext;
import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;
import org.apache.xerces.xni.XMLDocumentHandler;
import org.apache.xerces.xni.XMLLocator;
import org.apache.xerces.xni.XMLResourceIdentifier;
import org.apache.xerces.xni.XMLString;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.parser.XMLDocumentSource;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class XniToSaxHandler implements XMLDocumentHandler {

	/**
	 * Receives every forwarded event; it is set once and never null-checked, so a null handler
	 * fails with NullPointerException on the first forwarded event.
	 */
	private ContentHandler handler;
	/**
	 * Null until setDocumentSource() is called.
	 */
	private XMLDocumentSource documentSource;

    public XniToSaxHandler(ContentHandler handler) {
        super();
        this.handler = handler;
    }
    
    /* (non-Javadoc)
     * @see org.apache.xerces.xni.XMLDocumentHandler#characters(org.apache.xerces.xni.XMLString, org.apache.xerces.xni.Augmentations)
     */
    public void characters(XMLString text, Augmentations augs)
    throws XNIException {
        // Going through a String makes toCharArray() return a new array, so the SAX call gets
        // offset 0 and the whole length instead of the parser's buffer and offset.
        String s = text.toString();
        char[] chars = s.toCharArray();
        try {
            handler.characters(chars, 0, chars.length);
        } catch (SAXException e) {
            // The SAXException is kept as the cause, and the handler's failure ends the XNI
            // callback.
            throw new XNIException(e);
        }
    }

    /* (non-Javadoc)
     * @see org.apache.xerces.xni.XMLDocumentHandler#comment(org.apache.xerces.xni.XMLString, org.apache.xerces.xni.Augmentations)
     */
    public void comment(XMLString text, Augmentations augs) throws XNIException {
    }

    /* (non-Javadoc)
     * @see org.apache.xerces.xni.XMLDocumentHandler#doctypeDecl(java.lang.String, java.lang.String, java.lang.String, org.apache.xerces.xni.Augmentations)
     */
    public void doctypeDecl(String rootElement, String publicId,
    String systemId, Augmentations augs) throws XNIException {
    }

    /* (non-Javadoc)
     * @see org.apache.xerces.xni.XMLDocumentHandler#emptyElement(org.apache.xerces.xni.QName, org.apache.xerces.xni.XMLAttributes, org.apache.xerces.xni.Augmentations)
     */
    public void emptyElement(QName element, XMLAttributes attributes,
    Augmentations augs) throws XNIException {
        // SAX has no empty-element event, so this sends startElement and then at once endElement
        // with the same names.
        try {
            AttributesImpl attrs = new AttributesImpl();
            int len = attributes.getLength();
            for (int i = 0; i < len; i++) {
                // The attribute's local part is the SAX local name and its qualified name the raw
                // name.
                String name = attributes.getLocalName(i);
                String uri = attributes.getURI(i);
                // A null URI becomes the empty string, the SAX value for no namespace.
                uri = uri == null ? "" : uri;
                String rawName = attributes.getQName(i);
                String type = attributes.getType(i);
                String value = attributes.getValue(i);
                // Attributes are added in index order, so the SAX list keeps the parser's
                // attribute order.
                attrs.addAttribute(uri, name, rawName, type, value);
            }
            String uri = element.uri == null ? "" : element.uri;
            // The element's local part and raw name become the SAX localName and qName.
            handler.startElement(uri, element.localpart, element.rawname, attrs);
            handler.endElement(uri, element.localpart, element.rawname);
        } catch (SAXException e) {
            throw new XNIException(e);
        }
    }

    /* (non-Javadoc)
     * @see org.apache.xerces.xni.XMLDocumentHandler#endCDATA(org.apache.xerces.xni.Augmentations)
     */
    public void endCDATA(Augmentations augs) throws XNIException {
    }

    /* (non-Javadoc)
     * @see org.apache.xerces.xni.XMLDocumentHandler#endDocument(org.apache.xerces.xni.Augmentations)
     */
    public void endDocument(Augmentations augs) throws XNIException {
        try {
            // A handler failure at the end of the document also surfaces as XNIException.
            handler.endDocument();
        } catch (SAXException e) {
            throw new XNIException(e);
        }
    }

    /* (non-Javadoc)
     * @see org.apache.xerces.xni.XMLDocumentHandler#endElement(org.apache.xerces.xni.QName, org.apache.xerces.xni.Augmentations)
     */
    public void endElement(QName element, Augmentations augs)
    throws XNIException {
        try {
            // Same null-to-empty URI rule as the start events, so the start and end calls for one
            // element carry matching arguments.
            String uri = element.uri == null ? "" : element.uri;
            handler.endElement(uri, element.localpart, element.rawname);
        } catch (SAXException e) {
            throw new XNIException(e);
        }
    }

    /* (non-Javadoc)
     * @see org.apache.xerces.xni.XMLDocumentHandler#endGeneralEntity(java.lang.String, org.apache.xerces.xni.Augmentations)
     */
    public void endGeneralEntity(String entityName, Augmentations augs)
    throws XNIException {
    }

    /* (non-Javadoc)
     * @see org.apache.xerces.xni.XMLDocumentHandler#getDocumentSource()
     */
    public XMLDocumentSource getDocumentSource() {
        // Returns whatever setDocumentSource() last stored, or null.
        return documentSource;
    }

    /* (non-Javadoc)
     * @see org.apache.xerces.xni.XMLDocumentHandler#ignorableWhitespace(org.apache.xerces.xni.XMLString, org.apache.xerces.xni.Augmentations)
     */
    public void ignorableWhitespace(XMLString text, Augmentations augs)
    throws XNIException {
        // Same array conversion as characters().
        String s = text.toString();
        char[] chars = s.toCharArray();
        try {
            handler.ignorableWhitespace(chars, 0, chars.length);
        } catch (SAXException e) {
            throw new XNIException(e);
        }
    }

    /* (non-Javadoc)
     * @see org.apache.xerces.xni.XMLDocumentHandler#processingInstruction(java.lang.String, org.apache.xerces.xni.XMLString, org.apache.xerces.xni.Augmentations)
     */
    public void processingInstruction(String target, XMLString data,
    Augmentations augs) throws XNIException {
        try {
            // SAX takes the instruction data as a String, so the XMLString is converted first.
            handler.processingInstruction(target, data.toString());
        } catch (SAXException e) {
            throw new XNIException(e);
        }
    }

    /* (non-Javadoc)
     * @see org.apache.xerces.xni.XMLDocumentHandler#setDocumentSource(org.apache.xerces.xni.parser.XMLDocumentSource)
     */
    public void setDocumentSource(XMLDocumentSource source) {
        // Stored only so that getDocumentSource() can return it.
        this.documentSource = source;
    }

    /* (non-Javadoc)
     * @see org.apache.xerces.xni.XMLDocumentHandler#startCDATA(org.apache.xerces.xni.Augmentations)
     */
    public void startCDATA(Augmentations augs) throws XNIException {
    }

    /* (non-Javadoc)
     * @see org.apache.xerces.xni.XMLDocumentHandler#startDocument(org.apache.xerces.xni.XMLLocator, java.lang.String, org.apache.xerces.xni.NamespaceContext, org.apache.xerces.xni.Augmentations)
     */
    public void startDocument(XMLLocator locator, String encoding,
    NamespaceContext namespaceContext, Augmentations augs)
    throws XNIException {
        // The locator, encoding and namespace context are not passed on; the handler gets only the
        // argument-free SAX startDocument(), and this class makes no setDocumentLocator or
        // prefix-mapping calls.
        try {
            handler.startDocument();
        } catch (SAXException e) {
            throw new XNIException(e);
        }
    }

    /* (non-Javadoc)
     * @see org.apache.xerces.xni.XMLDocumentHandler#startElement(org.apache.xerces.xni.QName, org.apache.xerces.xni.XMLAttributes, org.apache.xerces.xni.Augmentations)
     */
    public void startElement(QName element, XMLAttributes attributes,
    Augmentations augs) throws XNIException {
        try {
            AttributesImpl attrs = new AttributesImpl();
            // A null attribute set is accepted and gives the element an empty SAX attribute list.
            if (attributes != null) {
                int len = attributes.getLength();
                for (int i = 0; i < len; i++) {
                    String name = attributes.getLocalName(i);
                    String uri = attributes.getURI(i);
                    uri = uri == null ? "" : uri;
                    String rawName = attributes.getQName(i);
                    String type = attributes.getType(i);
                    String value = attributes.getValue(i);
                    attrs.addAttribute(uri, name, rawName, type, value);
                }
            }
            // Null URI becomes the empty string here as well, matching endElement().
            String uri = element.uri == null ? "" : element.uri;
            handler.startElement(uri, element.localpart, element.rawname, attrs);
        } catch (SAXException e) {
            throw new XNIException(e);
        }
    }

    /* (non-Javadoc)
     * @see org.apache.xerces.xni.XMLDocumentHandler#startGeneralEntity(java.lang.String, org.apache.xerces.xni.XMLResourceIdentifier, java.lang.String, org.apache.xerces.xni.Augmentations)
     */
    public void startGeneralEntity(String name,
    XMLResourceIdentifier identifier, String encoding, Augmentations augs)
    throws XNIException {
    }

    /* (non-Javadoc)
     * @see org.apache.xerces.xni.XMLDocumentHandler#textDecl(java.lang.String, java.lang.String, org.apache.xerces.xni.Augmentations)
     */
    public void textDecl(String version, String encoding, Augmentations augs)
    throws XNIException {
    }

    /* (non-Javadoc)
     * @see org.apache.xerces.xni.XMLDocumentHandler#xmlDecl(java.lang.String, java.lang.String, java.lang.String, org.apache.xerces.xni.Augmentations)
     */
    public void xmlDecl(String version, String encoding, String standalone,
    Augmentations augs) throws XNIException {
    }
    

}
