package unnamed;

public class LineBreakTagHandler extends TagHandler {

	public void onStart(HtmlSaxHandler handler, StyledElement cell) {
		int size = handler.getOutput().getSize();
		
		// Below a paragraph size of 15000 a plain new line is used; otherwise a new block starts.
		if (size < 15000) {
			handler.getOutput().addLineBreak();
		} else {
			handler.startBlock(0, true);
		}
	}
}
