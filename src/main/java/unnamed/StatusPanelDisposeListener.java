/*
 * Releases a StatusPanel's graphics resources when the panel is disposed: the bold title font, the
 * image given to the panel if there is one, and the warning and error icons if they were loaded.
 * The error icon stays null until showError runs.
 */
package unnamed;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;

public final class StatusPanelDisposeListener implements DisposeListener {
    public final StatusPanel panel;
    private final Image icon;

    public StatusPanelDisposeListener(StatusPanel panel, Image icon) {
        this.panel = panel;
        this.icon = icon;
    }

    public void widgetDisposed(DisposeEvent e) {
        StatusPanel.titleFontOf(panel).dispose();

        if (icon != null) {
            icon.dispose();
        }
        if (StatusPanel.warnIconOf(panel) != null) {
            StatusPanel.warnIconOf(panel).dispose();
        }
        if (StatusPanel.errorIconOf(panel) != null) {
            StatusPanel.errorIconOf(panel).dispose();
        }
    }
}
