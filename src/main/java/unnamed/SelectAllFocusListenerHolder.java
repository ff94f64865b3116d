/*
 * Shares one focus listener that selects all text when a widget gains focus. It casts the source,
 * so it fits only Text widgets.
 */
package unnamed;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Text;

public class SelectAllFocusListenerHolder {
	/*
	 * Text selection handler.
	 */
	private static FocusAdapter listener = new FocusAdapter() {
		public void focusGained(FocusEvent e) {
			((Text) e.widget).selectAll();
		}
	};

	public static FocusAdapter get() {
		return listener;
	}
}
