/*
 * Implements every Xerces XNI document callback as a no-op, so it can end a pipeline or serve as a
 * base that overrides only the events it needs. Its only state is the document source, which
 * setDocumentSource stores and getDocumentSource returns unchanged.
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

/**
 * Null object for the XMLDocumentHandler interface
 **/
public class NullXmlDocumentHandler implements XMLDocumentHandler
  {

  // ------------------------------------------------------------------------
  // Instance data
  // ------------------------------------------------------------------------

  private XMLDocumentSource documentSource;

  // ------------------------------------------------------------------------
  // XMLDocumentHandler implementation
  // ------------------------------------------------------------------------

  public void startDocument(XMLLocator locator, String enc, NamespaceContext namespace, Augmentations augs) throws XNIException
    {
    // Empty
    }

  /**
   * Declaration events are dropped like all others; nothing here checks the version, encoding or
   * standalone values.
   */
  public void xmlDecl(String version, String enc, String standalone, Augmentations augs) throws XNIException
    {
    // Empty
    }

  public void doctypeDecl(String rootElement, String publicId, String systemId, Augmentations augs) throws XNIException
    {
    // Empty
    }

  public void comment(XMLString text, Augmentations augs) throws XNIException
    {
    // Empty
    }

  public void processingInstruction(String target, XMLString data, Augmentations augs) throws XNIException
    {
    // Empty
    }

  /**
   * Start tags, empty tags and end tags are all dropped, with no check that they pair up.
   */
  public void startElement(QName element, XMLAttributes attributes, Augmentations augs) throws XNIException
    {
    // Empty
    }

  public void emptyElement(QName element, XMLAttributes attributes, Augmentations augs) throws XNIException
    {
    // Empty
    }

  /**
   * Entity boundaries are ignored; the content inside an entity still arrives through the other
   * callbacks, where it is dropped too.
   */
  public void startGeneralEntity(String name, XMLResourceIdentifier id, String enc, Augmentations augs) throws XNIException
    {
    // Empty
    }

  public void textDecl(String version, String enc, Augmentations augs) throws XNIException
    {
    // Empty
    }

  public void endGeneralEntity(String name, Augmentations augs) throws XNIException
    {
    // Empty
    }

  /**
   * Text content is discarded, and so is whitespace that the parser reports separately as
   * ignorable.
   */
  public void characters(XMLString text, Augmentations augs) throws XNIException
    {
    // Empty
    }

  public void ignorableWhitespace(XMLString text, Augmentations augs) throws XNIException
    {
    // Empty
    }

  public void endElement(QName element, Augmentations augs) throws XNIException
    {
    // Empty
    }

  /**
   * CDATA markers are dropped; in XNI the text inside a CDATA section arrives through characters,
   * which ignores it as well.
   */
  public void startCDATA(Augmentations augs) throws XNIException
    {
    // Empty
    }

  public void endCDATA(Augmentations augs) throws XNIException
    {
    // Empty
    }

  public void endDocument(Augmentations augs) throws XNIException
    {
    // Empty
    }

  /**
   * The source is only stored and is never called; a null source is stored as it is.
   */
  public void setDocumentSource(XMLDocumentSource source)
    {
    documentSource = source;
    }

  public XMLDocumentSource getDocumentSource()
    {
    return documentSource;
    }
  }
