/*
 * SAX filter placed in front of another content handler while a page is crawled. It tracks the
 * document's base URI, rewrites href, src and form action attributes to absolute form before
 * passing each element on, and turns a and img targets into child UriNodes. Anchor children are
 * queued on the page's request at once; image children are held until endDocument and kept only
 * when image collection was requested. A link filter on the request, if set, may rewrite or
 * exclude each child first.
 */
package unnamed;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class SpiderContentHandler extends ForwardingContentHandler {
    /**
     * The page being parsed: its URL is the first base URI, its depth sets child levels, and its
     * request receives queued children.
     */
    private final CrawlNode node;
    private final boolean collectImages;
    /**
     * Starts as the page URL; a base element's href, resolved against it, replaces it, so only
     * links after that element use the new base.
     */
    private URI baseUri;
    /**
     * Image children, held until endDocument queues them.
     */
    private List images = new ArrayList();
    private final Logger logger = Logger.getLogger("spider");
    
    public SpiderContentHandler(ContentHandler handler, CrawlNode node, boolean collectImages) {
        super(handler);
        this.node = node;
        this.collectImages = collectImages;
        try {
            this.baseUri = new URI(node.getUrl());
        }
        catch (URISyntaxException e) {
            // With assertions on, an AssertionError is thrown instead; either way construction
            // fails, so every instance has a non-null baseUri.
            assert false;
            throw new IllegalArgumentException("Error in URI: " + e.getMessage());
        }
    }
    
    /**
     * Collected images are added to the request only after the whole document, so they come after
     * all page links. Then the end of the document is passed on.
     */
    public void endDocument() throws SAXException {
        for (Iterator i = images.iterator(); i.hasNext(); ) {
            UriNode imageUri = (UriNode)i.next();
            node.getRequest().enqueue(imageUri);
        }
        super.endDocument();
    }
    
    /**
     * Escapes the text with UrlUtil, then resolves it against the current base, e.g. base
     * ".../dir/a.html" and "b.html" give ".../dir/b.html". javascript: URIs, matched in any case,
     * come back escaped but unresolved.
     */
    private String resolve(String uri) throws URISyntaxException {
        uri = UrlUtil.escapeUrl(uri);
        if (uri.toLowerCase().startsWith("javascript:")) {
            return uri;
        }
        return baseUri.resolve(new URI(uri)).toString();
    }

    public void startElement(String namespaceUri, String localName, String qName, Attributes attrs) throws SAXException {
        if (qName.equals("base")) {
            String href = attrs.getValue("href");
            if (href != null) {
                try {
                    // A malformed base href only logs a warning and keeps the previous base; the
                    // base element itself is still forwarded unchanged.
                    baseUri = baseUri.resolve(new URI(UrlUtil.escapeUrl(href)));
                }
                catch (URISyntaxException e) {
                    logger.warning("Error parsing <base href> value: " + e.getMessage());
                }
            }
        }
        else if (attrs.getValue("href") != null || attrs.getValue("src") != null || attrs.getValue("action") != null && qName.equals("form")) {
            String attrName = "href";
            String uri = attrs.getValue(attrName);
            if (uri == null) {
                attrName = "src";
                uri = attrs.getValue(attrName);
            }
            if (uri == null) {
                attrName = "action";
                uri = attrs.getValue(attrName);
            }
            assert uri != null;
            try {
                uri = resolve(uri);
                // Only a and img create crawl children; other qualifying elements, such as link or
                // script, just get their attribute made absolute.
                if (qName.equals("a") || qName.equals("img")) {
                    // The child's level is node.getDepth(); a links add one, img links keep
                    // it.
                    int level = node.getDepth();
                    if (qName.equals("a")) {
                        ++level;
                    }
                    UriNode childNode = new UriNode(uri, level, qName, node);
                    if (!uri.toLowerCase().startsWith("javascript:")) {
                        LinkFilter handler = node.getRequest().linkHandler;
                        if (handler != null) {
                            handler.handle(childNode);
                            // The filter may change the child's URI, so it is resolved again and
                            // stored back; this final value is also what the rewritten attribute
                            // receives.
                            uri = resolve(childNode.getUri());
                            childNode.setUri(uri);
                        }
                        // Excluded children are neither queued nor collected.
                        if (!childNode.isExcluded()) {
                            if (qName.equals("img")) {
                                if (collectImages) {
                                    images.add(childNode);
                                }
                            }
                            else {
                                node.getRequest().enqueue(childNode);
                            }
                        }
                    }
                    else {
                        // For a and img, a javascript: target is neither queued nor collected, and
                        // the attribute passed on carries this fixed text instead.
                        uri = "javascript: <not handled>";
                    }
                }
                // Copies every attribute, replacing only the one the URI came from; if resolving
                // threw, this is skipped and the original attributes go on.
                AttributesImpl filteredAttributes = new AttributesImpl();
                int count = attrs.getLength();
                for (int i = 0; i < count; ++i) {
                    String name = attrs.getQName(i);
                    String value = attrs.getValue(i);
                    if (name.equals(attrName)) {
                        value = uri;
                    }
                    filteredAttributes.addAttribute(attrs.getURI(i), attrs.getLocalName(i), name, attrs.getType(i), value);
                }
                attrs = filteredAttributes;
            }
            catch (URISyntaxException e) {
                logger.warning("Could not parse link: " + uri + " (" + e.getMessage() + ")");
            }
        }
        // Every element is forwarded, including base and elements whose link failed to parse.
        super.startElement(namespaceUri, localName, qName, attrs);
    }
}
