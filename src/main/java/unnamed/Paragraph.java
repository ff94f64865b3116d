package unnamed;

import java.awt.Color;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Builds one paragraph as an ordered list of text runs, style records, bullet items and
 * numbered-item prefixes. context is not serialized and must be set before addImage with alt text,
 * addText, addBullet or writeTo, since they read it.
 */
public class Paragraph implements Serializable {

    public transient TextRecord context;

    private List names = new ArrayList();

    private List elements = new ArrayList();

    private List links = new ArrayList();

    private int size;

    private int paragraphSpacing;
    private int writtenLength;

    public Paragraph(int paragraphSpacing) {
        setParagraphSpacing(paragraphSpacing);
    }

    public Paragraph() {
        this(0);
    }

    public String[] getNames() {
        return (String[])names.toArray(new String[names.size()]);
    }

    public int getSize() {
        return size;
    }

    public void setParagraphSpacing(int paragraphSpacing) {
        // Only 0 to 7 is accepted; anything else throws and leaves the previous value unchanged.
        if (paragraphSpacing < 0 || paragraphSpacing > 7) {
            throw new IllegalArgumentException("Invalid paragraph spacing " + paragraphSpacing);
        }
        this.paragraphSpacing = paragraphSpacing;
    }

    public int getParagraphSpacing() {
        return paragraphSpacing;
    }

    public Paragraph alignCenter() {
        return addElement(Styles.alignCenter());
    }

    public Paragraph alignJustify() {
        return addElement(Styles.alignJustify());
    }

    public Paragraph alignLeft() {
        return addElement(Styles.alignLeft());
    }

    public Paragraph alignRight() {
        return addElement(Styles.alignRight());
    }

    public void addName(String name) {
        if (!names.contains(name)) {
            names.add(name);
        }
    }

    public Paragraph addImage(String uri, String altText) {
        if (altText != null) {
            return addElement(new ImageRef(uri, new TextBuffer(altText, context.getEncoding())));
        }
        else {
            return addElement(new ImageRef(uri));
        }
    }

    public Paragraph fontBold() {
        return addElement(Styles.fontBold());
    }

    public Paragraph fontMonospace() {
        return addElement(Styles.fontMonospace());
    }

    public Paragraph fontHeading1() {
        return addElement(Styles.fontHeading1());
    }

    public Paragraph fontHeading2() {
        return addElement(Styles.fontHeading2());
    }

    public Paragraph fontHeading3() {
        return addElement(Styles.fontHeading3());
    }

    public Paragraph fontHeading4() {
        return addElement(Styles.fontHeading4());
    }

    public Paragraph fontHeading5() {
        return addElement(Styles.fontHeading5());
    }

    public Paragraph fontHeading6() {
        return addElement(Styles.fontHeading6());
    }

    public Paragraph fontNormal() {
        return addElement(Styles.fontNormal());
    }

    public Paragraph fontSubscript() {
        return addElement(Styles.fontSubscript());
    }

    public Paragraph fontSuperscript() {
        return addElement(Styles.fontSuperscript());
    }

    public Paragraph endStrikethrough() {
        return addElement(Styles.endStrikethrough());
    }

    public Paragraph startUnderline() {
        return addElement(Styles.startUnderline());
    }

    public Paragraph endItalic() {
        return addElement(Styles.endItalic());
    }

    public Paragraph startItalic() {
        return addElement(Styles.startItalic());
    }

    public Paragraph endLink() {
        return addElement(Styles.endLink());
    }

    public Paragraph startStrikethrough() {
        return addElement(Styles.startStrikethrough());
    }

    public Paragraph endUnderline() {
        return addElement(Styles.endUnderline());
    }

    /**
     * size grows by q.getLength(), plus 5 more for MemberRef, LinkRecord and LinkEndRecord. For
     * example, a MemberRef whose getLength() is 3 adds 8. Link names are collected once each, in
     * first-seen order.
     */
    public Paragraph addElement(Storable q) {
        elements.add(q);
        size += q.getLength();
        if (q instanceof MemberRef || q instanceof LinkRecord || q instanceof LinkEndRecord) {
            size += 5;
        }
        if (q instanceof MemberRef || q instanceof LinkRecord) {
            // Relies on MemberRef and LinkRecord both being ResolvableRef; any other type here
            // would throw ClassCastException.
            String name = ((ResolvableRef)q).getName();
            if (!links.contains(name)) {
                links.add(name);
            }
        }
        return this;
    }

    public Paragraph addRule(int width, int height) {
        return addElement(Styles.newRule(width, height));
    }

    public Paragraph addPercentRule(int width, int height) {
        return addElement(Styles.newPercentRule(width, height));
    }

    public Paragraph setMargins(int horizontal, int vertical) {
        return addElement(Styles.newMargins(horizontal, vertical));
    }

    public Paragraph addLinkTarget(String name) {
        return addElement(new MemberRef(name));
    }

    public Paragraph addBullet(int indent) {
        // Added directly rather than through addElement, so bullet items and numbered items
        // never change size.
        elements.add(new BulletItem(indent, context.isCompressed()));
        return this;
    }

    // produces "1. " "2. " etc.
    public Paragraph addNumberedItem(int x, int number) {
        elements.add(new NumberedItem(x, number));
        return this;
    }

    public Paragraph addText(String text) {
        return addTextRun(new TextBuffer(text, context.encoding), true);
    }

    public Paragraph addPlainText(String text) {
        return addTextRun(new TextBuffer(text, context.encoding), false);
    }

    /**
     * With processLinks false, a run that directly follows a text run is merged into it and no new
     * element is added. After a numbered or bullet item, its leading space is dropped first. A run
     * that ends up empty is not stored.
     */
    public Paragraph addTextRun(TextBuffer textBuffer, boolean processLinks) {
        if (!processLinks && elements.size() > 0) {
            Object e = elements.get(elements.size() - 1);
            if (e instanceof TextBuffer) {
                TextBuffer buffer = (TextBuffer)e;
                size += buffer.append(textBuffer);
                return this;
            }
            else if (e instanceof NumberedItem || e instanceof BulletItem) {
                textBuffer.stripLeadingSpace();
            }
        }

        if (textBuffer.length() > 0) {
            elements.add(textBuffer);
            size += textBuffer.length();
        }
        return this;
    }

    public Paragraph appendTextRun(TextBuffer run) {
        return addTextRun(run, false);
    }

    public Paragraph addLineBreak() {
        // Before the break, a trailing LineBreakRecord gets a non-breaking space after it, and a
        // trailing blank text run is swapped for one. size is kept in step with the removed run.
        if (elements.size() > 0) {
            Object e = elements.get(elements.size() - 1);
            if (e instanceof LineBreakRecord) {
                appendTextRun(TextBuffer.nonBreakingSpace());
            }
            else if (e instanceof TextBuffer) {
                TextBuffer buffer = (TextBuffer)e;
                if (!buffer.isNonBlank()) {
                    elements.remove(buffer);
                    size -= buffer.length();
                    appendTextRun(TextBuffer.nonBreakingSpace());
                }
            }
        }
        return addElement(Styles.lineBreak());
    }

    public Paragraph setColor(Color c) {
        return addElement(Styles.fromColor(c));
    }

    /**
     * Only elements and size are reset; names and links keep their entries.
     */
    public void clear() {
        elements.clear();
        size = 0;
    }

    // true if there is a bullet or numbered item and no non-blank text or size provider
    public boolean isNumbered() {
        boolean numbered = false;
        Iterator iter = elements.iterator();
        while (iter.hasNext()) {
            Object e = iter.next();
            if (e instanceof TextBuffer && ((TextBuffer)e).isNonBlank()) {
                return false;
            }
            if (e instanceof SizeProvider) {
                return false;
            }
            if (e instanceof BulletItem || e instanceof NumberedItem) {
                numbered = true;
            }
        }
        return numbered;
    }

    // true if there is non-blank text or a size provider
    public boolean hasBreak() {
        Iterator iter = elements.iterator();
        while (iter.hasNext()) {
            Object e = iter.next();
            if (e instanceof TextBuffer && ((TextBuffer)e).isNonBlank()) {
                return true;
            }
            if (e instanceof SizeProvider) {
                return true;
            }
        }
        return false;
    }

    /**
     * Text runs are written as they are, and every other Storable is preceded by a 0 byte.
     * writtenLength records how many bytes this call produced.
     */
    public void writeTo(EncodingDataOutputStream dos) throws IOException {
        int startOffset = dos.size();

        Color background = context.document.getBackground();
        // Falls back to the context colour when the document has no background.
        if (background == null) {
            background = context.getColor();
        }
        boolean colorWritten = false;

        boolean show = true;
        int n = elements.size();
        for (int i = 0; i < n; i++) {
            Object e = elements.get(i);
            if (e instanceof TextBuffer) {
                TextBuffer buffer = (TextBuffer)e;
                // Only a blank run in first position is skipped; blank runs later on are written.
                if (i == 0 && !buffer.isNonBlank()) {
                    continue;
                }
                buffer.writeTo(dos);
            }
            else if (e instanceof Storable) {
                Storable q = (Storable)e;

                if (q instanceof ImageRef) {
                    ImageRef image = (ImageRef)q;
                    // An ImageRef whose URI has no record is never written. When index anchors
                    // are on, its non-empty text is written in brackets instead.
                    if (context.document.findRecordByUri(image.getName()) == null) {
                        if (image.getAltText() != null && image.getAltText().length() > 0) {
                            if (context.document.isIndexAnchors()) {
                                dos.writeEncodedString("[");
                                image.getAltText().writeTo(dos);
                                dos.writeEncodedString("]");
                            }
                        }
                        continue;
                    }
                }

                if (q instanceof ResolvableRef) {
                    ((ResolvableRef)q).setOwner(context.document);
                }

                // show is false after a MemberRef was dropped, so the LinkEndRecords that follow
                // it are dropped too, until the next MemberRef is kept.
                if (q instanceof LinkEndRecord && !show) {
                    continue;
                }

                if (q instanceof MemberRef) {
                    ResolvableRef ref = (ResolvableRef)q;
                    boolean unknown = !context.document.hasUri(UrlUtil.stripFragment(ref.getName()));
                    if (unknown && context.document.isCompressed()) {
                        show = false;
                        continue;
                    }
                    show = true;

                    // In expandable documents a colour goes before the link: the foreground for
                    // unknown targets, otherwise the background. The next LinkEndRecord then
                    // restores context.backgroundColor, or the default colour when that is null.
                    if (context.document.isExpandable()) {
                        Color fg = context.document.getForeground();
                        if (unknown && fg != null) {
                            RgbColor foreground = new RgbColor(fg);
                            dos.writeByte(0);
                            foreground.writeTo(dos);
                            colorWritten = true;
                        }
                        else if (background != null) {
                            RgbColor backgroundColor = new RgbColor(background);
                            dos.writeByte(0);
                            backgroundColor.writeTo(dos);
                            colorWritten = true;
                        }
                    }
                }

                if (q instanceof RgbColor) {
                    // Colour records are written only for flushable documents. A written one also
                    // becomes the colour restored after later links.
                    if (!context.document.isFlushable()) {
                        continue;
                    }
                    context.backgroundColor = ((RgbColor)q).toColor();
                }

                dos.writeByte(0);
                q.writeTo(dos);

                if (q instanceof LinkEndRecord) {
                    if (colorWritten) {
                        dos.writeByte(0);
                        if (context.backgroundColor != null) {
                            new RgbColor(context.backgroundColor).writeTo(dos);
                        }
                        else {
                            Styles.defaultColor.writeTo(dos);
                        }
                        colorWritten = false;
                    }
                }
            }
            else if (e instanceof BulletItem) {
                BulletItem bullet = (BulletItem)e;
                bullet.writeTo(dos);
            }
            else if (e instanceof NumberedItem) {
                NumberedItem ni = (NumberedItem)e;
                ni.writeTo(dos);
            }
        }
        dos.flush();

        writtenLength = dos.size() - startOffset;
    }

    public String[] getLinks() {
        return (String[])links.toArray(new String[links.size()]);
    }

    public int getWrittenLength() {
        return writtenLength;
    }

}
