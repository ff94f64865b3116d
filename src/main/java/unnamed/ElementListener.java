package unnamed;

/**
 * Receives notifications when an element starts and when it finishes.
 */
public interface ElementListener
{
	/**
	 * Called when the element starts.
	 * @param sh the parsing context
	 * @param e the element
	 */
	public void onStart(HtmlSaxHandler sh, StyledElement e);
	
	/**
	 * Called when the element ends.
	 * @param sh the parsing context
	 * @param e the element
	 */
	public void onFinish(HtmlSaxHandler sh, StyledElement e);
}
