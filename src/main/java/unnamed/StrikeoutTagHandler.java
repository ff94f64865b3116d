/*
 * Turns strikeout on in the TextStyle given to applyStyle.
 */
package unnamed;

public class StrikeoutTagHandler extends AbstractTagHandler {

	public void applyStyle(TextStyle style) {
		style.setStrikeout(true);
	}

}
