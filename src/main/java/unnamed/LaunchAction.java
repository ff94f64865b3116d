package unnamed;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

/**
 * Convenience base for opening a URL in a browser or local OS-app.
 */
public class LaunchAction extends ActionButton {

	private String target;
	
	/**
	 * Constructs a button that attempts to open the provided target with
	 * a local application associated with its file type.
	 * 
	 * @param buttonLabel text to appear on the button
	 * @param target URL or file name (including path)
	 * @param tooltip describing the action
	 */
	public LaunchAction(String buttonLabel, String target, String tooltip) {
		super(buttonLabel);
		this.target = target;
		setMessage(tooltip);
	}

	/**
	 * Hands the target to the OS to open with its associated program. final so subclasses cannot
	 * change what the button opens.
	 */
	public final void onSelected(SelectionEvent e) {
		Program.launch(target);
	}

}
