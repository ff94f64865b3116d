/*
 * Turns SAX events for an RSS document into a Feed with one FeedEntry per item. The parser
 * receives every event and forwards child elements to a delegate. That delegate is channelHandler
 * inside a channel and itemHandler inside an item. An image handler, built when an image starts,
 * takes precedence over both. All delegates share textBuffer, which collects character data and is
 * read and cleared at each end tag. They also share inRawContent, which keeps markup inside
 * titles, descriptions and encoded content as text. Finished items are collected and attached only
 * in endDocument, which also builds the feed if no channel closed.
 */
package unnamed;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cyberneko.html.HTMLEntities;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RssFeedParser extends DefaultHandler 
{
    /**
     * Holds the character data of the open element. Every delegate trims and empties it at each
     * end tag, so text never carries over to the next element.
     */
    private java.lang.StringBuffer textBuffer = new StringBuffer();
    private String feedUrl;
    private Feed feed;
    private List<FeedEntry> items = new ArrayList<FeedEntry>();
    /**
     * While true, nested start and end tags are written back into textBuffer as markup instead of
     * being dispatched. This lets an HTML description reach its closing tag in one piece.
     */
    private boolean inRawContent;
    /**
     * The delegate for children of the open channel or item; it is null outside both.
     */
    private ContentHandler currentHandler;
    
    /**
     * Fills the current ItemData from the children of an item.
     */
    private DefaultHandler itemHandler = new DefaultHandler() 
    {
        @Override
        public void startElement(String uri, String localName,
                                 String qName, Attributes attributes) 
                        throws SAXException 
        {
            if (localName.equals("guid")) {
                // isPermaLink, named in lower case like the elements, as the HTML parser gives it.
                getCurrentItem(RssFeedParser.this).guidIsPermalink = "true".equalsIgnoreCase(
                    attributes.getValue("ispermalink"));
            }
            else if (localName.equals("title")) {
                setInRawContent(RssFeedParser.this, true);
            }
        }
        
        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException 
        {
            String text = getTextBuffer(RssFeedParser.this).toString().trim();
            getTextBuffer(RssFeedParser.this).delete(0, getTextBuffer(RssFeedParser.this).length());
            
            // Blank elements leave earlier values in place.
            if (text.length() == 0) {
                return;
            }
            
            // Local names are compared in lower case. creator and subject count only in the Dublin
            // Core namespace, so an unqualified creator is ignored.
            if (localName.equals("author") ||
                    (localName.equals("creator") && matchesDublinCore(RssFeedParser.this, uri))) {
                getCurrentItem(RssFeedParser.this).author = text;
            }
            else if (localName.equals("category") ||
                    (matchesDublinCore(RssFeedParser.this, uri) && localName.equals("subject"))) {
                getCurrentItem(RssFeedParser.this).categories.add(text);
            }
            else if (localName.equals("comments")) {
                getCurrentItem(RssFeedParser.this).comments = text;
            }
            else if (localName.equals("date") || localName.equals("pubdate")) {
                getCurrentItem(RssFeedParser.this).publishDate = DateParser.parseDate(text);
            }
            else if (localName.equals("description")) {
                getCurrentItem(RssFeedParser.this).description = text;
            }
            else if (localName.equals("encoded") && uri.equals("http://purl.org/rss/1.0/modules/content/")) {
                getCurrentItem(RssFeedParser.this).content = text;
            }
            else if (localName.equals("guid")) {
                getCurrentItem(RssFeedParser.this).guid = text;
            }
            else if (localName.equals("link")) {
                getCurrentItem(RssFeedParser.this).link = text;
            }
            else if (localName.equals("title")) {
                // Entities are decoded before XmlText.stripTags runs, so escaped markup reaches it
                // as real tags.
                getCurrentItem(RssFeedParser.this).title = XmlText.stripTags(unescapeText(text));
                setInRawContent(RssFeedParser.this, false);
            }
        }
    };
    
    /**
     * Fills ChannelData from the children of a channel. It has no blank-text check, so an empty
     * element still reaches its branch with empty text.
     */
    private DefaultHandler channelHandler = new DefaultHandler() 
    {
        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException 
        {
            String text = getTextBuffer(RssFeedParser.this).toString().trim();
            getTextBuffer(RssFeedParser.this).delete(0, getTextBuffer(RssFeedParser.this).length());
            
            // Names appear in lower case, so pubdate, managingeditor and lastbuilddate stand for
            // their mixed-case RSS names.
            if (localName.equals("category") ||
                    (matchesDublinCore(RssFeedParser.this, uri) && localName.equals("subject"))) {
                getChannel(RssFeedParser.this).categories.add(text);
            }
            else if (localName.equals("copyright") ||
                    (localName.equals("rights") && matchesDublinCore(RssFeedParser.this, uri))) {
                getChannel(RssFeedParser.this).copyright = text;
            }
            else if (localName.equals("creator") && matchesDublinCore(RssFeedParser.this, uri)) {
                getChannel(RssFeedParser.this).author = text;
            }
            else if (localName.equals("date") || localName.equals("pubdate")) {
                getChannel(RssFeedParser.this).publishDate = DateParser.parseDate(text);
            }
            else if (localName.equals("description")) {
                getChannel(RssFeedParser.this).description = text;
            }
            else if (localName.equals("generator")) {
                getChannel(RssFeedParser.this).generator = text;
            }
            else if (localName.equals("link")) {
                getChannel(RssFeedParser.this).link = text;
            }
            else if (localName.equals("language")) {
                try {
                    getChannel(RssFeedParser.this).language = new LanguageTag(text);
                }
                catch (ParseException pe) {
                    // Invalid language tags are ignored.
                }
            }
            else if (localName.equals("managingeditor")) {
                getChannel(RssFeedParser.this).managingEditor = text;
            }
            else if (localName.equals("lastbuilddate")) {
                getChannel(RssFeedParser.this).lastBuildDate = DateParser.parseDate(text);
            }
            else if (localName.equals("title")) {
                getChannel(RssFeedParser.this).title = XmlText.stripTags(unescapeText(text));
            }
            else if (localName.equals("ttl")) {
                getChannel(RssFeedParser.this).ttl = IntParser.parseInt(text);
            }
            else if (localName.equals("webmaster")) {
                getChannel(RssFeedParser.this).webmaster = text;
            }
        }
    };
    
    /**
     * Non-null only between the start and end of an accepted image. While set, it receives end
     * tags in place of currentHandler.
     */
    private DefaultHandler imageHandler;
    /**
     * Taken once when the parser is created and shared by every item as its fallback date.
     */
    private final Date defaultDate = new Date();
    private ChannelData channel;
    private ItemData item;
    /**
     * Matches named and numeric entities such as "&amp;" or "&#65;".
     */
    private static Pattern entityPattern = Pattern.compile("&#?\\w+;");
    
    public RssFeedParser(String feedUrl)
    {
        this.feedUrl = feedUrl;
    }
    
    @Override
    public void startElement(String uri, String localName,
                             String qName, Attributes attributes)
                    throws SAXException 
    {
        // Inside raw content, a nested start tag is rebuilt from its qualified name and the
        // attributes as XmlText.toXmlAttributes renders them. Nothing is dispatched.
        if (inRawContent) {
            textBuffer.append("<").append(qName);
            String attrs = XmlText.toXmlAttributes(attributes);
            
            if (attrs.length() > 0) {
                textBuffer.append(" ").append(attrs);
            }
            
            textBuffer.append('>');
            return;
        }
        else {
            if (localName.equals("channel")) {
                currentHandler = channelHandler;
                // Discards text gathered before the channel so it cannot leak into its first
                // child.
                textBuffer.delete(0, textBuffer.length());
                // A fresh ChannelData for each channel element, so a second channel replaces the
                // first.
                channel = new ChannelData() {
                    public Date lastBuildDate;
                    public String copyright;
                    public String managingEditor;
                    public String generator;
                    public FeedImage image;
                    public LanguageTag language;
                    public int ttl;
                    public String webmaster;
                };
            }
            else if (localName.equals("item")) {
                currentHandler = itemHandler;
                textBuffer.delete(0, textBuffer.length());
                item = new ItemData() {
                    public String comments;
                    public String content;
                    public Date fallbackDate;
                    public String guid;
                    public boolean guidIsPermalink;
                };
                // Each item starts with the parser's creation time as its fallbackDate.
                item.fallbackDate = defaultDate;
            }
            else if (localName.equals("description") || (localName.equals("encoded") && 
                       uri.equals("http://purl.org/rss/1.0/modules/content/"))) {
                // Raw mode starts here, but the delegate still sees this start tag below. The
                // matching end tag turns raw mode off before dispatch.
                inRawContent = true;
            }
            else if (localName.equals("title")) {
                inRawContent = true;
            }
            else if (localName.equals("image") && channel.image == null &&
                    attributes.getIndex("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource") == -1 &&
                    attributes.getIndex("rdf:resource") == -1) {
                // Images that only reference another resource through an
                // rdf:resource attribute are skipped.
                channel.image = new FeedImage();
                // If the channel has already closed and its feed exists, the image is handed to
                // the feed directly.
                if (this.feed != null) {
                    this.feed.setImage(channel.image);
                }
                // Each image child fills the FeedImage field of its name.
                imageHandler = new DefaultHandler() 
                {
                    @Override
                    public void endElement(String uri, String localName,
                                           String qName) 
                            throws SAXException 
                    {
                        String text = getTextBuffer(RssFeedParser.this).toString().trim();
                        getTextBuffer(RssFeedParser.this).delete(0, getTextBuffer(RssFeedParser.this).length());
                        
                        if (localName.equals("height")) {
                            getChannel(RssFeedParser.this).image.height = IntParser.parseInt(text);
                        }
                        else if (localName.equals("link")) {
                            getChannel(RssFeedParser.this).image.link = text;
                        }
                        else if (localName.equals("title")) {
                            getChannel(RssFeedParser.this).image.title = XmlText.stripTags(unescapeText(text));
                        }
                        else if (localName.equals("url")) {
                            getChannel(RssFeedParser.this).image.url = text;
                        }
                        else if (localName.equals("width")) {
                            getChannel(RssFeedParser.this).image.width = IntParser.parseInt(text);
                        }
                    }
                };
            }
        }
        
        // While an image is open, start tags only clear the buffer so that each image child
        // collects its own text.
        if (imageHandler != null) {
            textBuffer.delete(0, textBuffer.length());
        }
        else if (this.currentHandler != null) {
            currentHandler.startElement(uri, localName, qName, attributes);
        }
    }
    
    @Override
    public void characters(char[] chars, int start, int length) throws SAXException 
    {
        // SAX may split one element's text over several calls, so the pieces are appended.
        textBuffer.append(chars, start, length);
    }
    
    @Override
    public void endElement(String uri, String localName, String qName) 
                    throws SAXException 
    {
        // Closing a raw element turns raw mode off first. This keeps its own end tag out of the
        // buffer and lets the delegate receive the collected text.
        if (localName.equals("description") || 
                localName.equals("encoded") && uri.equals("http://purl.org/rss/1.0/modules/content/") ||
                localName.equals("title")) {
            inRawContent = false;
        }
        
        if (inRawContent) {
            // A nested end tag inside raw content becomes text, for example </b>.
            textBuffer.append("</").append(qName).append('>');
        }
        else {
            // Delegates are dropped before dispatch. As a result, a closing item or channel tag
            // never reaches its own handler, and a closing image tag goes to currentHandler.
            if ((localName.equals("channel") || localName.equals("item"))) {
                currentHandler = null;
            }
            else if (localName.equals("image")) {
                imageHandler = null;
            }
            
            if (localName.equals("channel")) {
                // The feed is built from the ChannelData as it stands when the channel closes.
                this.feed = new Feed(feedUrl, this.channel);
            }
            
            if (localName.equals("item")) {
                items.add(new FeedEntry(this.item));
            }
            
            if (imageHandler != null) {
                imageHandler.endElement(uri, localName, qName);
            }
            else if (currentHandler != null) {
                currentHandler.endElement(uri, localName, qName);
            }
        }
    }
    
    @Override
    public void endDocument() throws SAXException 
    {
        // Make sure a feed exists even when no channel element was closed.
        if (this.feed == null) {
            this.feed = new Feed(feedUrl, this.channel);
        }
        
        // Items are attached only here, once the feed surely exists, in the order they closed.
        for (FeedEntry entry : this.items) {
            this.feed.addChild(entry);
        }
    }
    
    /**
     * A null uri gives false.
     */
    private boolean isDublinCore(String uri)
    {
        return "http://purl.org/dc/elements/1.1/".equals(uri);
    }
    
    /**
     * Replaces entities with their characters. An unknown name, or a code that is not above zero,
     * keeps the original entity text. For example, "A&amp;B&#65;" becomes "A&BA".
     */
    private static String decodeEntities(String text)
    {
        Matcher matcher = entityPattern.matcher(text);
        StringBuffer buffer = new StringBuffer();
        int start = 0;
        
        // Text between matches is copied unchanged. start moves past each entity, so the tail
        // after the last one is appended after the loop.
        while (matcher.find()) {
            String entity = matcher.group();
            // Drops the ampersand and semicolon, so "&#65;" gives "#65" and "&amp;" gives "amp". A
            // positive code is then written as one char.
            String name = entity.substring(1, entity.length() - 1);
            buffer.append(text.substring(start, matcher.start()));
            int code;
            
            if (name.startsWith("#")) {
                code = IntParser.parseInt(name.substring(1));
            }
            else {
                code = HTMLEntities.get(name);
            }
            
            if (code > 0) {
                buffer.append((char)code);
            }
            else {
                buffer.append(entity);
            }
            
            start = matcher.end();
        }
        
        buffer.append(text.substring(start, text.length()));
        return buffer.toString();
    }
    
    /**
     * Returns null until a channel closes or endDocument runs.
     */
    public Feed getFeed() 
    {
        return this.feed;
    }
    
    /**
     * These static accessors let the anonymous handlers reach this parser's private state through
     * RssFeedParser.this.
     */
    public static ItemData getCurrentItem(RssFeedParser xxitem) 
    {
        return xxitem.item;
    }
    
    public static void setInRawContent(RssFeedParser xxitem, boolean xxvalue) 
    {
        xxitem.inRawContent = xxvalue;
    }
    
    public static StringBuffer getTextBuffer(RssFeedParser xxitem) 
    {
        return xxitem.textBuffer;
    }
    
    public static boolean matchesDublinCore(RssFeedParser xxitem, String uri) 
    {
        return xxitem.isDublinCore(uri);
    }
    
    public static String unescapeText(String text) 
    {
        return decodeEntities(text);
    }
    
    public static ChannelData getChannel(RssFeedParser xxitem) 
    {
        return xxitem.channel;
    }
}
