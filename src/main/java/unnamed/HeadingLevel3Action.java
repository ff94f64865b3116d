/*
 * When an element starts, gives it a level 3 heading text style and opens a paragraph with spacing
 * 3; when it finishes, it only opens a new paragraph.
 */
package unnamed;

/**
 * Starts a paragraph styled as a level 3 heading.
 */
public class HeadingLevel3Action implements ElementListener, Alignable {

    public HeadingLevel3Action() {
    }

    public void onStart(HtmlSaxHandler handler, StyledElement elem) {
        TextStyle style = new TextStyle();
        style.setHeading(3);
        elem.setStyle(style);
        handler.startParagraph().setParagraphSpacing(3);
    }

    public void onFinish(HtmlSaxHandler handler, StyledElement elem) {
        handler.startParagraph();
    }
}
