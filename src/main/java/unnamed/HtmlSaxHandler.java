package unnamed;

import java.awt.Color;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX content handler converting HTML markup into the paragraphs of a text record.
 *
 */
public class HtmlSaxHandler extends DefaultHandler implements XmlHandler {

    private static int instanceCount = 0;

    private ListStack lists = new ListStack();

    private Color currentColor = Color.BLACK;

    /**
     * names, hrefs and ids keep insertion order without duplicates; each add does a linear
     * contains check.
     */
    private List names = new ArrayList();

    private List hrefs = new ArrayList();

    private List ids = new ArrayList();

    /** Attribute name/value pairs added through addAttribute. */
    private List attributePairs = new ArrayList();

    /**
     * Zero, the default, makes parseColor return colors unadjusted.
     */
    private int colorDepth;

    private TextRecord config;

    private URI baseUri;

    private Paragraph output;

    private StringBuffer titleBuffer = new StringBuffer();

    /**
     * This is the innermost open element, and endElement pops it through its parent. It is null
     * before the first start tag.
     */
    private StyledElement currentElement;

    /**
     * These flags record which markup is open in the current paragraph, so each toggle is emitted
     * once and later closed. startBlock resets them all.
     */
    private boolean boldOpen;

    private boolean colorApplied;

    private boolean monospaceOpen;

    private boolean strikeoutOpen;

    private boolean subscriptOpen;

    private boolean superscriptOpen;

    private boolean underlineOpen;

    /**
     * The last alignment and heading applied, so applyStyle emits only changes. Both are reset to
     * 0 for each new block.
     */
    private int previousAlignment;

    private int previousHeading;

    private boolean enabled = true;

    private boolean preserveWhitespace;

    private boolean italicOpen;

    private boolean sizeApplied;

    public HtmlSaxHandler(TextRecord config) {
        this.config = config;
        // The config URL must parse as a URI; URI.create throws IllegalArgumentException
        // otherwise.
        baseUri = URI.create(config.getUri());
        output = config.newParagraph(2);
    }

    /**
     * Define base paths to resolve any relative links.
     * @param href reference string triggering the call
     */
    public void setBase(String href) {
        // Escaped as SpiderContentHandler escapes links; a base that is still no URI keeps the
        // current one, as there.
        try {
            baseUri = baseUri.resolve(UrlUtil.escapeUrl(href));
        }
        catch (IllegalArgumentException e) {
        }
    }

    /**
     * Returns whether this handler is enabled.
     * @return boolean
     */
    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * This requires an open element, since currentElement is dereferenced at once. Inside pre,
     * each newline becomes a line break or a new block, and all other characters are kept.
     */
    public void characters(char[] chars, int start, int length) throws SAXException {
        if (this.currentElement.hasSelfOrAncestor("pre")) {
            for(int pos = start; pos < start + length; pos++) {
                char chr = chars[pos];
                // substitute EOL character(s) with a break
                if (chr == '\n') {
                    if (!this.output.hasBreak()) {
                        // add a non-breaking space as anchor
                        this.output.addText(String.valueOf((char) 160));
                    }
                    if (this.preserveWhitespace) {
                        this.output.addLineBreak();
                    }
                    else {
                        startBlock(0, true);
                    }
                }
                else {
                    this.output.addText(String.valueOf(chr));
                }
            }
            // A zero-length call inside pre forces a new block.
            if (length == 0) {
                startBlock(0, true);
            }
            return;
        }
        else if (this.currentElement.hasSelfOrAncestor("script")
                || this.currentElement.hasSelfOrAncestor("style")) {
            // skip CDATA content of style and script elements
            return;
        }
        else if (this.currentElement.hasSelfOrAncestor("option")) {
            // skip the text of select options
            return;
        }
        StringBuffer buf = new StringBuffer();
        for(int pos = start; pos < start + length; pos++) {
            char chr = chars[pos];
            // Runs of whitespace collapse to one space within a call: "a \n\t b" becomes "a b".
            // Leading whitespace still yields a space, and collapsing does not span calls.
            if (Character.isWhitespace(chr)) {
                if (buf.length() > 0) {
                    // Don't add white-space if already present.
                    if (!Character.isSpaceChar(buf.charAt(buf.length() - 1))) {
                        buf.append(" ");
                    }
                }
                else {
                    buf.append(" ");
                }
            }
            else if (chr > 0x0) {
                buf.append(chr);
            }
        }
        if (buf.length() > 0) {
            String text = buf.toString();
            // Text outside title and body is discarded.
            if (this.currentElement.hasSelfOrAncestor("title")) {
                this.titleBuffer.append(buf.toString());
            }
            else if (this.currentElement.hasSelfOrAncestor("body")) {
                this.output.addPlainText(text);
            }
        }
    }

    public void endDocument() throws SAXException {
        // The collected title text becomes the record's title once the document ends.
        config.setTitle(this.titleBuffer.toString());
    }

    public void endElement(String uri, String name, String qName) throws SAXException {
        ElementListener listener = TagRegistry.findHandler(qName.toLowerCase());
        StyledElement element = this.currentElement;
        // The element is popped before onFinish runs, so the handler gets the closing element
        // while the request already points at its parent.
        this.currentElement = (StyledElement) element.getParent();
        if (listener != null) {
            listener.onFinish(this, element);
        }
        // The parent's style is re-applied to undo the child's markup; at the root the parent is
        // null and nothing is restored.
        if (this.currentElement != null && this.currentElement.computeStyle() != null) {
            applyStyle(this.currentElement.computeStyle());
        }
    }

    public void ignorableWhitespace(char ch[], int start, int length) throws SAXException {
        characters(ch, start, length);
    }

    /**
     * Returns the absolute URL of the link target with given reference, escaped as
     * SpiderContentHandler escapes it and resolved against the current base URI.
     * @param href reference string triggering the call
     * @return String
     */
    public String resolve(String href) {
        return baseUri.resolve(UrlUtil.escapeUrl(href)).toString();
    }
    /**
     * Recalculates a length for Palm rendering if "Hi Resolution" is enabled.
     * @param len original length value
     * @return resulting length
     */
    public int scale(int len) {
        // With high resolution on, lengths double: 10 becomes 20.
        return len * (this.config.isHighResolution() ? 2 : 1);
    }

    public void startElement(String uri, String name, String qName, Attributes attrs)
            throws SAXException {
        // Names are lowercased so that handler lookup ignores case.
        name = name.toLowerCase();
        qName = qName.toLowerCase();
        StyledElement element = new StyledElement(uri, name, qName, attrs);
        if (this.currentElement != null) {
            // The element is linked into the tree before its handler runs.
            this.currentElement.addChild(element);
        }
        this.currentElement = element;

        ElementListener listener = TagRegistry.findHandler(qName);
        if (listener != null) {
            listener.onStart(this, this.currentElement);

            // apply alignment attribute and pass on to further elements
            if (listener instanceof Alignable) {
                String align = attrs.getValue("align");
                if (align != null) {
                    TextStyle style = this.currentElement.getStyle();
                    if (style == null) {
                        style = new TextStyle();
                        this.currentElement.setStyle(style);
                    }
                    if (align.equalsIgnoreCase("left")) {
                        style.setAlignment(1);
                    }
                    else if (align.equalsIgnoreCase("center")
                            || align.equalsIgnoreCase("middle")) {
                        style.setAlignment(2);
                    }
                    else if (align.equalsIgnoreCase("right")) {
                        style.setAlignment(3);
                    }
                    else if (align.equalsIgnoreCase("justify")) {
                        style.setAlignment(4);
                    }
                }
            }
        }
        if (attrs.getValue("id") != null) {
            this.output.addName(attrs.getValue("id"));
        }
        // Only elements with their own style trigger applyStyle; others keep the current markup.
        if (this.currentElement.getStyle() != null) {
            applyStyle(this.currentElement.computeStyle());
        }
    }

    /**
     * Parses a color specification and returns its corresponding color value.
     * @param value color specification
     * @return Color
     */
    public Color parseColor(String value) {
        Color result = ColorUtil.parseColor(value);
        // A null parse result is returned as is.
        if (result != null && this.colorDepth != 0) {
            result = ColorUtil.adjustBrightness(result, this.colorDepth);
        }
        return result;
    }

    /**
     * Returns the output.
     * @return Paragraph
     */
    public Paragraph getOutput() {
        return this.output;
    }

    public void setPreserveWhitespace(boolean onOff) {
        this.preserveWhitespace = onOff;
    }

    public boolean isPreserveWhitespace() {
        return this.preserveWhitespace;
    }

    public ListStack getLists() {
        return this.lists;
    }

    /**
     * Returns the config.
     * @return TextRecord
     */
    public TextRecord getConfig() {
        return this.config;
    }

    public void addName(String anchor) {
        if (!this.names.contains(anchor)) {
            this.names.add(anchor);
        }
    }

    public void addHref(String anchor) {
        if (!this.hrefs.contains(anchor)) {
            this.hrefs.add(anchor);
        }
    }

    public void addId(String anchor) {
        if (!this.ids.contains(anchor)) {
            this.ids.add(anchor);
        }
    }

    /**
     * Starts a new block if not the case yet.
     * @param spacing
     * @param force
     * @return Paragraph
     */
    public Paragraph startBlock(int spacing, boolean force) {
        // check if a new paragraph is actually needed
        if (!this.preserveWhitespace && (force || this.output.hasBreak())) {
            // With whitespace preserved, no new paragraph starts here. Otherwise one starts when
            // forced or when the current paragraph already has a break.
            this.output = this.config.newParagraph(spacing);
        }
        else if (!this.output.hasBreak() && !this.output.isNumbered()) {
            // An unbroken, unnumbered paragraph is cleared and reused. Its spacing is raised to
            // the requested value, never lowered.
            this.output.clear();
            if (spacing > this.output.getParagraphSpacing()) {
                this.output.setParagraphSpacing(spacing);
            }
        }
        // reset status
        this.boldOpen = false;
        this.underlineOpen = false;
        this.monospaceOpen = false;
        this.strikeoutOpen = false;
        this.subscriptOpen = false;
        this.superscriptOpen = false;
        this.italicOpen = false;
        this.sizeApplied = false;
        this.previousAlignment = 0;
        this.previousHeading = 0;

        // The new block reopens the current element's full style.
        if (this.currentElement != null) {
            applyStyle(this.currentElement.computeStyle());
            if (this.currentElement.hasSelfOrAncestor("pre")) {
                this.output.fontMonospace();
            }
        }
        return this.output;
    }

    /**
     * Starts a new paragraph if not the case yet.
     * @return Paragraph
     */
    public Paragraph startParagraph() {
        return startBlock(2, false);
    }

    /**
     * Starts a new block if not the case yet.
     * @param spacing
     * @return Paragraph
     */
    public Paragraph startBlockWithLevel(int spacing) {
        return startBlock(spacing, false);
    }

    /**
     * Starts a new block if not the case yet.
     * @param force new block ignoring current status?
     * @return Paragraph
     */
    public Paragraph startBlockForced(boolean force) {
        return startBlock(2, force);
    }

    /**
     * Adds a new element attribute to the list.
     * @param name name of the attribute to be appended
     * @param value value of the attribute to be appended
     */
    public void addAttribute(String name, String value) {
        this.attributePairs.add(new NamedEntry(name, value));
    }

    /**
     * Returns the attribute pairs (NamedEntry) added through addAttribute: the page's bookmarks.
     * @return List
     */
    public List getAttributePairs() {
        return this.attributePairs;
    }

    /**
     * Applies text style specs to the pending paragraph.
     * @param style text style
     */
    public void applyStyle(TextStyle style) {
        // apply char spacing/white space spacing, both limited to 100
        int charSpacing = style.getSpacing();
        int ws = style.getIndent();
        // Margins are emitted once per block until startBlock clears sizeApplied. An indent of
        // 150 with spacing 20 gives setMargins(100, 20).
        if ((ws > 0 || charSpacing > 0) && !this.sizeApplied) {
            if (ws > 100) {
                ws = 100;
            }
            if (charSpacing > 100) {
                charSpacing = 100;
            }
            this.output.setMargins(ws, charSpacing);
            this.sizeApplied = true;
        }
        // apply alignment
        if (this.previousAlignment != style.getAlignment()) {
            switch (style.getAlignment()) {
                case 1:
                    this.output.alignLeft();
                    break;
                case 2:
                    this.output.alignCenter();
                    break;
                case 3:
                    this.output.alignRight();
                    break;
                case 4:
                    this.output.alignJustify();
                    break;
                default:
                    break;
            }
        }
        this.previousAlignment = style.getAlignment();
        // apply italic
        if (style.isItalic()) {
            if (!this.italicOpen) {
                this.output.startItalic();
                this.italicOpen = true;
            }
        }
        else if (this.italicOpen) {
            this.output.endItalic();
            this.italicOpen = false;
        }
        // apply underline
        if (style.isUnderline()) {
            if (!this.underlineOpen) {
                this.output.startUnderline();
                this.underlineOpen = true;
            }
        }
        else if (this.underlineOpen) {
            this.output.endUnderline();
            this.underlineOpen = false;
        }
        // apply strikeout
        if (style.isStrikeout()) {
            if (!this.strikeoutOpen) {
                this.output.startStrikethrough();
                this.strikeoutOpen = true;
            }
        }
        else if (this.strikeoutOpen) {
            this.output.endStrikethrough();
            this.strikeoutOpen = false;
        }
        // apply color
        if (style.getColor() != null) {
            // Color is emitted when first set or when it changes; dropping back to no color resets
            // to black.
            if (!this.colorApplied || !style.getColor().equals(this.currentColor)) {
                this.output.setColor(style.getColor());
                this.colorApplied = true;
            }
        }
        else if (this.colorApplied) {
            this.output.setColor(Color.BLACK);
            this.colorApplied = false;
        }
        this.currentColor = style.getColor();
        // apply heading
        if (style.getHeading() != this.previousHeading) {
            switch (style.getHeading()) {
                case 0:
                    if (style.isPlain()) {
                        this.output.fontNormal();
                    }
                    break;
                case 1:
                    this.output.fontHeading1();
                    break;
                case 2:
                    this.output.fontHeading2();
                    break;
                case 3:
                    this.output.fontHeading3();
                    break;
                case 4:
                    this.output.fontHeading4();
                    break;
                case 5:
                    this.output.fontHeading5();
                    break;
                case 6:
                    this.output.fontHeading6();
                    break;
                default:
                    break;
            }
            this.previousHeading = style.getHeading();
            if (this.previousHeading > 0) {
                this.boldOpen = false;
                this.monospaceOpen = false;
                this.subscriptOpen = false;
                this.superscriptOpen = false;
                return;
            }
        }
        // A plain style closes any open bold, monospace, subscript or superscript markup, then
        // skips all other markup.
        if (style.isPlain()) {
            // remove all markup
            if (this.boldOpen || this.monospaceOpen || this.subscriptOpen
                    || this.superscriptOpen) {
                this.output.fontNormal();
                this.boldOpen = false;
                this.monospaceOpen = false;
                this.subscriptOpen = false;
                this.superscriptOpen = false;
            }
            return;
        }
        // apply bold markup
        if (style.isBold()) {
            // Bold, monospace, subscript and superscript are exclusive: opening one clears the
            // others' flags, so when several are set the last one checked stays open.
            if (!this.boldOpen) {
                this.output.fontBold();
                this.boldOpen = true;
                this.monospaceOpen = false;
                this.subscriptOpen = false;
                this.superscriptOpen = false;
            }
        }
        // apply monospace markup
        if (style.isMonospace()) {
            if (!this.monospaceOpen) {
                this.output.fontMonospace();
                this.monospaceOpen = true;
                this.boldOpen = false;
                this.subscriptOpen = false;
                this.superscriptOpen = false;
            }
        }
        // apply subscript markup
        if (style.isSubscript()) {
            if (!this.subscriptOpen) {
                this.output.fontSubscript();
                this.subscriptOpen = true;
                this.superscriptOpen = false;
                this.monospaceOpen = false;
                this.boldOpen = false;
            }
        }
        if (style.isSuperscript()) {
            if (!this.superscriptOpen) {
                this.output.fontSuperscript();
                this.superscriptOpen = true;
                this.subscriptOpen = false;
                this.monospaceOpen = false;
                this.boldOpen = false;
            }
        }
    }

    /**
     * Marks the size modification as already applied.
     */
    public void markSizeApplied() {
        // This suppresses the margins in applyStyle until the next startBlock.
        this.sizeApplied = true;
    }

}
