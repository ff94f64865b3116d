package unnamed;

/**
 * A user interface component.
 */
public interface Refreshable {
	/**
	 * Updates the user interface to reflect the object's model. 
	 */
	public void refresh();
}
