package unnamed;

public class LineBreakTagHandler extends TagHandler {

	public void onStart(HtmlSaxHandler handler, StyledElement cell) {
		int currentX = handler.getOutput().getSize();
		
		// Below an output X of 15000 a plain new line is used; otherwise a new block starts.
		if (currentX < 15000) {
			handler.getOutput().addLineBreak();
		} else {
			handler.startBlock(0, true);
		}
	}
}
