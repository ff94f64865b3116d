package unnamed;

/**
 * Handles h1: a level-one heading in its own paragraph.
 */
public class HeadingLevel1Action implements ElementListener, Alignable {


	/**
	 * Styles the container as a level-one heading and starts a paragraph.
	 */
	public void onStart(HtmlSaxHandler controller, StyledElement container) {
		TextStyle st = new TextStyle();
		st.setHeading(1);
		container.setStyle(st);
		controller.startParagraph().setParagraphSpacing(4);
	}

	public void onFinish(HtmlSaxHandler controller, StyledElement container) {
		controller.startBlockWithLevel(4);
	}

}
