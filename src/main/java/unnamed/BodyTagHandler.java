/*
 * When an element starts, its link attribute, if present, is parsed as a colour and stored in the
 * handler's config; finishing does nothing.
 */
package unnamed;

public class BodyTagHandler implements ElementListener {
	public void onStart(HtmlSaxHandler handler, StyledElement element) {
		String link = element.getAttributes().getValue("link"); //$NON-NLS-1$
		if (link != null) {
			handler.getConfig().setColor(ColorUtil.parseColor(link));
		}
	}

	public void onFinish(HtmlSaxHandler handler, StyledElement element) {
		// nothing to do here.
	}
}
