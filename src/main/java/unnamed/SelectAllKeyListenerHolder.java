/*
 * Shares one key listener that selects all text in a Text widget on Ctrl+A.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Text;

public class SelectAllKeyListenerHolder {
	/*
	 * Select all keyboard handler.
	 */
	private static KeyAdapter listener = new KeyAdapter() {
		public void keyPressed(KeyEvent e) {
			// The key code for a letter is its lowercase character, and only the Ctrl bit is
			// tested, so Ctrl+Shift+A also matches.
			if (e.keyCode == 'a' && ((e.stateMask & SWT.CTRL) > 0)) {
				((Text) e.widget).selectAll();
			}
		}
	};

	public static KeyAdapter get() {
		return listener;
	}
}
