/*
 * Keeps a set of action buttons without duplicates, so one call to setButtonsEnabled switches
 * every added button on or off together; the set's iteration order is unspecified.
 */
package unnamed;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Container that collates associated button states for easier updating.
 */
public class ButtonGroup {

	private Set buttons = new HashSet();
	
	public void addButton(ActionButton b) {
		if (!buttons.contains(b))
			buttons.add(b);
	}
	
	public void setButtonsEnabled(boolean enable) {
		for (Iterator it = buttons.iterator(); it.hasNext(); ) {
			ActionButton b = (ActionButton) it.next();
			b.setEnabled(enable);
		}		
	}
	
}
