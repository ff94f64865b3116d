/*
 * Gives its element a level-2 heading style and starts a paragraph with spacing 3, then opens a
 * block with spacing 3 when the element ends; being Alignable lets an align attribute set its
 * alignment.
 */
package unnamed;

/**
 * Handler for block elements starting a new paragraph.
 */
public class HeadingLevel2Action implements ElementListener, Alignable {

    public void onStart(HtmlSaxHandler request, StyledElement tag) {
        TextStyle style = new TextStyle();
        style.setHeading(2);
        tag.setStyle(style);
        request.startParagraph().setParagraphSpacing(3);
    }

    public void onFinish(HtmlSaxHandler request, StyledElement tag) {
        request.startBlockWithLevel(3);
    }
}
