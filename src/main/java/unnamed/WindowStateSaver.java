/*
 * Restores an SWT shell's position, size and maximized state from preference keys built from a
 * prefix at construction, and writes them back when saveBounds is called.
 */
package unnamed;

import java.util.prefs.Preferences;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

public class WindowStateSaver {

	private final Shell shell;
	private Preferences preferences;
	private String prefix;
	
	public WindowStateSaver(Preferences preferences, String prefix, Shell shell, int minimumWidth, int minimumHeight) {
		this.preferences = preferences;
		this.prefix = prefix;
		this.shell = shell;
		
		restoreBounds(minimumWidth, minimumHeight);
	}

	private void restoreBounds(int minimumWidth, int minimumHeight) {
		int x = preferences.getInt(prefix+"-x",-1);
		int y = preferences.getInt(prefix+"-y",-1);
		int width = preferences.getInt(prefix+"-width",-1);
		int height = preferences.getInt(prefix+"-height",-1);
		boolean maximized = preferences.getBoolean(prefix+"-maximized",false);
		// Only the stored x decides whether saved bounds exist, because -1 is the default when the
		// key is absent.
		if (x>-1 ) {
			Rectangle bounds = new Rectangle(x,y,width,height);
			shell.setBounds(bounds);
		} else {
			//Preferences have not been set; use the default size
			shell.setSize(minimumWidth, minimumHeight);
			WidgetUtils.centerShell(shell);
			
		}
		// Runs on both paths; with no stored value the shell is set unmaximized.
		shell.setMaximized(maximized);
	}
	
	public void saveBounds() {
		Rectangle bounds = shell.getBounds();
		// Prefix "main" gives keys "main-x" and so on, the same keys restoreBounds reads.
		preferences.putInt(prefix+"-x",bounds.x);
		preferences.putInt(prefix+"-y",bounds.y);
		preferences.putInt(prefix+"-width",bounds.width);
		preferences.putInt(prefix+"-height",bounds.height);
		preferences.putBoolean(prefix+"-maximized",shell.getMaximized());			
	}
}
