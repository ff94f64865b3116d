/*
 * Base for windows that each own one SWT Shell, created in the constructor from a parent and a
 * style. runEventLoop blocks until that shell is disposed and then disposes the display. The
 * centering helpers place the shell against its parent or against the display's client area, and
 * show then makes it visible and gives it focus.
 */
package unnamed;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Base class for windows (Shells).
 */
public abstract class ShellWindow {
    public final Shell shell;

    public ShellWindow(Shell parent, int style) {
        shell = new Shell(parent, style);
        shell.pack();
    }
    
    /**
     * Runs the application's event loop.
     */
    public static void runEventLoop(ShellWindow window) {
        final Shell shell = window.shell;
        final Display display = Display.getCurrent();
        // Blocks the caller; once the loop ends the whole display is disposed, so no other window
        // on it can be used afterwards.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) display.sleep();
        }
        display.dispose();
    }
    
    /**
     * Positions the Shell in the center of the parent window.
     */
    public void centerOnParent() {
        final Composite parent = shell.getParent();
        final Point parentSize = parent.getSize();
        final Point parentLocation = parent.getLocation();
        final Point shellSize = shell.getSize();
        
        final Rectangle clientArea = Display.getCurrent().getClientArea();
        
        // Centres the shell on its parent; for example, a parent at x 100 with width 600 and a
        // shell of width 200 gives x = 100 + 300 - 100 = 300.
        int x = parentLocation.x + parentSize.x / 2 - shellSize.x / 2;
        if (x < clientArea.x) x = 0;
        int y = parentLocation.y + parentSize.y / 2 - shellSize.y / 2;
        if (y < clientArea.y) y = 0;
        
        // Adjust if the dialog doesn't fit on the screen.
        if (x + shellSize.x > clientArea.x + clientArea.width) {
            x = clientArea.x + clientArea.width - shellSize.x;
        }
        if (y + shellSize.y > clientArea.y + clientArea.height) {
            y = clientArea.y + clientArea.height - shellSize.y;
        }
        
        shell.setLocation(x, y);
    }
    
    /**
     * Positions the Shell in the center of the display's client area.
     */
    public void centerOnScreen() {
        final Rectangle displayBounds = Display.getCurrent().getClientArea();
        final Point shellSize = shell.getSize();
        // Uses only the client area's width and height, not its x and y origin.
        final int x = displayBounds.width / 2 - shellSize.x / 2;
        final int y = displayBounds.height / 2 - shellSize.y / 2;
        shell.setLocation(x, y);
    }
    
    public void show() {
        shell.setVisible(true);
        shell.setFocus();
    }
    
    public Shell getShell() {
        return shell;
    }
}
