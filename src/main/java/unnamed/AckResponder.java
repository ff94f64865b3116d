package unnamed;

/**
 * Decoder implementation for Record
 */
public class AckResponder implements RecordListener, Ackable {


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
