package unnamed;

/**
 * Implements a placeholder listener using the Null Pattern.
 */
public class NoOpListener implements UpdateListener {

	/**
	 * Every callback ignores its holder; subclasses override only the ones they need.
	 */
	public void updateCancelled(UpdateEvent holder) {
		// Not implemented
	}

	public void updateFinished(UpdateEvent holder) {
		// Not implemented
	}

	public void updateQueued(UpdateEvent holder) {
		// Not implemented
	}

	public void updateStarted(UpdateEvent holder) {
		// Not implemented
	}

}
