package unnamed;

/**
 * Base class for record listeners whose finish callback does nothing.
 */
public abstract class TagHandler implements ElementListener {

	/**
	 * Final, so subclasses cannot override it; finish events are always ignored.
	 */
	public final void onFinish(HtmlSaxHandler request, StyledElement response) {}

}
