/*
 * Reads an Atom feed as SAX events and fills the given Feed with its title, tagline, alternate
 * link and one FeedEntry per entry element. Each event goes through the outer methods, which keep
 * the shared text buffer and then forward the event to the current inner handler. Outside an entry
 * that is the metadata handler; between an entry's start and end it is the entry handler, which
 * builds the entry. At the entry's end the finished entry is added to the Feed. The content, mode
 * and type fields carry a content element's state from its start tag to its end tag.
 */
package unnamed;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AtomFeedParser extends DefaultHandler {
    /**
     * Starts as metaHandler, becomes entryHandler at each entry start and goes back at each entry
     * end.
     */
    private ContentHandler currentHandler;
    private FeedEntry entry;
    private final Feed listener;
    private String type;
    private String mode;
    /**
     * Holds the body of the current content element; in xml mode nested tags are rebuilt into it
     * as markup, and it is emptied when content ends.
     */
    private StringBuffer content = new StringBuffer();
    private final ContentHandler entryHandler = new DefaultHandler() {
        public void characters(char[] buffer, int offset, int length) throws SAXException {
            // The mode is null outside a content element, so only text inside content in xml or
            // escaped mode is kept; any other mode drops its characters.
            if ("xml".equalsIgnoreCase(AtomFeedParser.this.mode) || "escaped".equalsIgnoreCase(AtomFeedParser.this.mode)) {
                AtomFeedParser.this.content.append(buffer, offset, length);
            }
        }

        public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
            // Once inside xml-mode content, each child start tag is written back using its qName,
            // so any prefix is kept, followed by the output of XmlText.toXmlAttributes.
            if ("xml".equalsIgnoreCase(AtomFeedParser.this.mode)) {
                AtomFeedParser.this.content.append('<').append(qName).append(' ').append(XmlText.toXmlAttributes(attrs)).append('>');
            } else if (localName.equals("content")) {
                AtomFeedParser.this.type = attrs.getValue("type");
                AtomFeedParser.this.mode = attrs.getValue("mode");
                // A content element with no mode attribute is treated as xml, so its child
                // elements become markup in the description.
                if (AtomFeedParser.this.mode == null) {
                    AtomFeedParser.this.mode = "xml";
                }
            } else if (localName.equals("link") && AtomFeedParser.this.entry.alternateLink == null && AtomFeedParser.this.isAlternateHtml(attrs)) {
                AtomFeedParser.this.entry.alternateLink = attrs.getValue("href");
            }
        }

        public void endElement(String uri, String localName, String qName) throws SAXException {
            assert AtomFeedParser.this.entry != null;
            // The text buffer holds only the characters seen since the last start or end tag, so
            // for a leaf element such as title this is its trimmed text.
            String text = AtomFeedParser.this.text.toString().trim();
            if (localName.equals("content")) {
                // Content of any other type is thrown away, but the mode, type and buffer are
                // still reset below.
                if ("application/xhtml+xml".equalsIgnoreCase(AtomFeedParser.this.type) || "text/html".equalsIgnoreCase(AtomFeedParser.this.type) || "text/plain".equalsIgnoreCase(AtomFeedParser.this.type)) {
                    AtomFeedParser.this.entry.description = AtomFeedParser.this.content.toString();
                }
                AtomFeedParser.this.mode = null;
                AtomFeedParser.this.type = null;
                AtomFeedParser.this.content.delete(0, AtomFeedParser.this.content.length());
            } else if ("xml".equals(AtomFeedParser.this.mode)) {
                AtomFeedParser.this.content.append("</").append(qName).append(">");
            } else if (localName.equals("issued")) {
                AtomFeedParser.this.entry.date = DateParser.parseDate(text);
            } else if (localName.equals("title")) {
                AtomFeedParser.this.entry.title = text;
            }
        }
    };
    private final ContentHandler metaHandler = new DefaultHandler() {
        public void endElement(String uri, String localName, String qName) throws SAXException {
            // Outside entries a tagline becomes the feed description and a title becomes the feed
            // title.
            String text = AtomFeedParser.this.text.toString().trim();
            if (localName.equals("tagline")) {
                AtomFeedParser.this.listener.description = text;
            } else if (localName.equals("title")) {
                AtomFeedParser.this.listener.title = text;
            }
        }

        public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
            if (localName.equals("link") && AtomFeedParser.this.isAlternateHtml(attrs)) {
                AtomFeedParser.this.listener.link = attrs.getValue("href");
            }
        }
    };
    /**
     * Characters since the last start or end tag; emptied at both.
     */
    private final StringBuffer text = new StringBuffer();

    public AtomFeedParser(Feed listener) {
        this.listener = listener;
        this.currentHandler = this.metaHandler;
    }

    public void characters(char[] buff, int offset, int length) throws SAXException {
        // Every character run goes into text; the current handler decides whether it also goes
        // into content.
        this.text.append(buff, offset, length);
        this.currentHandler.characters(buff, offset, length);
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        // The handler runs before text is cleared, so it still sees the element's own characters.
        this.currentHandler.endElement(uri, localName, qName);
        this.text.delete(0, this.text.length());
        // At entry end the finished entry goes to the Feed, and the field is cleared until the
        // next entry start.
        if (localName.equals("entry")) {
            this.currentHandler = this.metaHandler;
            this.listener.addChild(this.entry);
            this.entry = null;
        }
    }

    private boolean isAlternateHtml(Attributes attrs) {
        // A missing rel or type attribute makes this false; both comparisons ignore case.
        return "alternate".equalsIgnoreCase(attrs.getValue("rel")) && "text/html".equalsIgnoreCase(attrs.getValue("type"));
    }

    public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
        // inside an entry the entry handler collects the data, outside it the feed metadata handler
        if (localName.equals("entry")) {
            // The switch happens before delegation, so the entry tag itself already reaches the
            // entry handler.
            this.currentHandler = this.entryHandler;
            this.entry = new FeedEntry();
        }
        // Text between sibling tags is cleared here so it does not leak into the next element's
        // text.
        this.text.delete(0, this.text.length());
        this.currentHandler.startElement(uri, localName, qName, attrs);
    }
}
