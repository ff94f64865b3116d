package unnamed;

/**
 * Handles blockquote and bq: the quote is indented in its own paragraph.
 */
public class BlockquoteTagHandler implements ElementListener {

	/**
	 * Indents and spaces the container by six scaled units, then opens a new paragraph.
	 */
	public void onStart(HtmlSaxHandler controller, StyledElement container) {
		TextStyle st = new TextStyle();
		st.setIndent(controller.scale(6));
		st.setSpacing(controller.scale(6));
		container.setStyle(st);

		controller.startParagraph();
	}

	public void onFinish(HtmlSaxHandler controller, StyledElement container) {
		controller.startParagraph();
	}

}
