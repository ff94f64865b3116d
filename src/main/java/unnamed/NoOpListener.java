package unnamed;

/**
 * Implements a placeholder listener using the Null Pattern.
 */
public class NoOpListener implements DocumentVisitor {

	/**
	 * Every callback ignores its holder; subclasses override only the ones they need.
	 */
	public void visitComment(ItemHolder holder) {
		// Not implemented
	}

	public void visitEnd(ItemHolder holder) {
		// Not implemented
	}

	public void visitStart(ItemHolder holder) {
		// Not implemented
	}

	public void visitText(ItemHolder holder) {
		// Not implemented
	}

}
