/*
 * Styles the element as a level 5 heading, and starts a new paragraph both when it opens and when
 * it closes.
 */
package unnamed;

public class HeadingLevel5Action implements ElementListener, Alignable {
	public void onStart(HtmlSaxHandler handler, StyledElement element) {
		TextStyle style = new TextStyle();
		style.setHeading(5);
		element.setStyle(style);
		handler.startParagraph();
	}

	public void onFinish(HtmlSaxHandler handler, StyledElement element) {
		handler.startParagraph();
	}
}
