/*
 * Passes each Xerces XNI document event on to a fixed array of handlers, calling them in array
 * order with the same arguments. The array is copied on construction, so later changes to the
 * caller's array do not change the set of targets. The document source is only stored and returned
 * here; it is not handed on to the wrapped handlers. An exception from any handler ends the loop,
 * so handlers later in the array miss that event.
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

public class MultiDocumentHandler implements XMLDocumentHandler {
    /**
     * Private copy of the targets, fixed at construction; its order is the order in which every
     * event is delivered.
     */
    private XMLDocumentHandler[] handlers;
    private XMLDocumentSource documentSource;

    /**
     * A null array throws NullPointerException at handlers.length; an empty array gives a handler
     * that ignores every event.
     */
    public MultiDocumentHandler(XMLDocumentHandler[] handlers) {
        this.handlers = new XMLDocumentHandler[handlers.length];
        // Only the references are copied, so the handler objects themselves are shared with the
        // caller.
        System.arraycopy(handlers, 0, this.handlers, 0, handlers.length);
     }

    /**
     * Every handler receives the same XMLString instance, so a handler that changes its buffer
     * changes what the handlers after it see.
     */
    public void characters(XMLString text, Augmentations augs) throws XNIException {
        for (int i = 0; i < handlers.length; i++) {
            handlers[i].characters(text, augs);
        }
    }

    public void comment(XMLString text, Augmentations augs) throws XNIException {
        for (int i = 0; i < handlers.length; i++) {
            handlers[i].comment(text, augs);
        }
    }

    public void doctypeDecl(String rootElement, String pubid, String sysId, Augmentations augs) throws XNIException {
        for (int i = 0; i < handlers.length; i++) {
            handlers[i].doctypeDecl(rootElement, pubid, sysId, augs);
        }
    }

    /**
     * Delivered as a single event; the wrapped handlers do not get a start and end pair for an
     * empty element.
     */
    public void emptyElement(QName element, XMLAttributes attrs, Augmentations augs) throws XNIException {
        for (int i = 0; i < handlers.length; i++) {
            handlers[i].emptyElement(element, attrs, augs);
        }
    }

    public void endCDATA(Augmentations augs) throws XNIException {
        for (int i = 0; i < handlers.length; i++) {
            handlers[i].endCDATA(augs);
        }
    }

    /**
     * Ends go out in the same order as starts, so the first handler is the first to start and also
     * the first to end.
     */
    public void endDocument(Augmentations augs) throws XNIException {
        for (int i = 0; i < handlers.length; i++) {
            handlers[i].endDocument(augs);
        }
    }

    public void endElement(QName element, Augmentations augs) throws XNIException {
        for (int i = 0; i < handlers.length; i++) {
            handlers[i].endElement(element, augs);
        }
    }

    public void endGeneralEntity(String name, Augmentations augs) throws XNIException {
        for (int i = 0; i < handlers.length; i++) {
            handlers[i].endGeneralEntity(name, augs);
        }
    }

    /**
     * Returns only what setDocumentSource stored; it is null until that setter is called.
     */
    public XMLDocumentSource getDocumentSource() {
        return documentSource;
    }

    public void ignorableWhitespace(XMLString whitespace, Augmentations augs) throws XNIException {
        for (int i = 0; i < handlers.length; i++) {
            handlers[i].ignorableWhitespace(whitespace, augs);
        }
    }

    public void processingInstruction(String target, XMLString data, Augmentations augs) throws XNIException {
        for (int i = 0; i < handlers.length; i++) {
            handlers[i].processingInstruction(target, data, augs);
        }
    }

    /**
     * The source is not passed to the wrapped handlers, so each keeps whatever source it was given
     * before.
     */
    public void setDocumentSource(XMLDocumentSource source) {
        this.documentSource = source;
    }

    public void startCDATA(Augmentations augs) throws XNIException {
        for (int i = 0; i < handlers.length; i++) {
            handlers[i].startCDATA(augs);
        }
    }

    public void startDocument(XMLLocator locator, String encoding, NamespaceContext nsCtx, Augmentations augs) throws XNIException {
        for (int i = 0; i < handlers.length; i++) {
            handlers[i].startDocument(locator, encoding, nsCtx, augs);
        }
    }

    /**
     * All handlers share the same attrs object, so a change one handler makes to the attributes is
     * visible to the handlers after it.
     */
    public void startElement(QName element, XMLAttributes attrs, Augmentations augs) throws XNIException {
        for (int i = 0; i < handlers.length; i++) {
            handlers[i].startElement(element, attrs, augs);
        }
    }

    public void startGeneralEntity(String name, XMLResourceIdentifier identifier, String encoding, Augmentations augs) throws XNIException {
        for (int i = 0; i < handlers.length; i++) {
            handlers[i].startGeneralEntity(name, identifier, encoding, augs);
        }
    }

    public void textDecl(String version, String encoding, Augmentations augs) throws XNIException {
        for (int i = 0; i < handlers.length; i++) {
            handlers[i].textDecl(version, encoding, augs);
        }
    }

    public void xmlDecl(String version, String encoding, String standalone, Augmentations augs) throws XNIException {
        for (int i = 0; i < handlers.length; i++) {
            handlers[i].xmlDecl(version, encoding, standalone, augs);
        }
    }
}
