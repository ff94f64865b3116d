package unnamed;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * The main window's status bar: a message (a temporary one, or the help text of the highlighted
 * menu item), the document counts and the AutoUpdate state.
 */
public class StatusBar extends Composite implements Listener {
    private final Label messageLabel;
    private final Label countLabel;
    private final Label autoUpdateLabel;

    /**
     * Increases with every temporary message, so that only the latest one is cleared.
     */
    private int messageCount;

    private ExpiryTimer autoUpdater;

    public StatusBar(Composite parent) {
        super(parent, SWT.NONE);
        GridLayout layout = new GridLayout(3, false);
        layout.marginHeight = 2;
        layout.marginWidth = 2;
        setLayout(layout);
        messageLabel = new Label(this, SWT.NONE);
        messageLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        countLabel = new Label(this, SWT.BORDER);
        countLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        autoUpdateLabel = new Label(this, SWT.BORDER);
        autoUpdateLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
    }

    /**
     * Shows the help text, stored as the "message" data of each item, while a menu item is
     * highlighted. Submenus, and items that a menu adds later, are covered too.
     */
    public void addMenu(Menu menu) {
        if (menu == null || menu.getData("statusbar") != null) {
            return;
        }
        menu.setData("statusbar", Boolean.TRUE);
        menu.addListener(SWT.Show, this);
        menu.addListener(SWT.Hide, this);
        hookItems(menu);
    }

    private void hookItems(Menu menu) {
        MenuItem[] items = menu.getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].getData("statusbar") == null) {
                items[i].setData("statusbar", Boolean.TRUE);
                items[i].addListener(SWT.Arm, this);
            }
            addMenu(items[i].getMenu());
        }
    }

    public void handleEvent(Event event) {
        switch (event.type) {
            case SWT.Show:
                hookItems((Menu) event.widget);
                break;
            case SWT.Hide:
                setMessage("");
                break;
            case SWT.Arm:
                Object message = event.widget.getData("message");
                setMessage(message == null ? "" : message.toString());
                break;
        }
    }

    private void setMessage(String message) {
        if (!messageLabel.isDisposed()) {
            messageLabel.setText(message);
        }
    }

    /**
     * Shows a message for the given number of seconds.
     */
    public void showMessage(String message, int seconds) {
        final int count = ++messageCount;
        setMessage(message);
        getDisplay().timerExec(seconds * 1000, new Runnable() {
            public void run() {
                if (count == messageCount) {
                    setMessage("");
                }
            }
        });
    }

    public void setCounts(int total, int selected, int sizeKB) {
        countLabel.setText(new StringBuffer().append(total).append(" document(s), ").append(selected)
                .append(" selected, ").append(sizeKB).append(" KB").toString());
        layout();
    }

    /**
     * Follows the auto-updater: whether it is on, and the time of the next update.
     */
    public void setAutoUpdater(ExpiryTimer timer) {
        autoUpdater = timer;
        timer.addUpdateListener(new AutoUpdateListener() {
            public void enabledChanged(AutoUpdateEvent event) {
                refreshAutoUpdate();
            }

            public void nextTimeChanged(AutoUpdateEvent event) {
                refreshAutoUpdate();
            }
        });
        showAutoUpdate();
    }

    /**
     * The timer calls from its own thread as well, so the label is set on the UI thread.
     */
    private void refreshAutoUpdate() {
        Display display = Display.getDefault();
        if (display.isDisposed()) {
            return;
        }
        display.asyncExec(new Runnable() {
            public void run() {
                if (!isDisposed()) {
                    showAutoUpdate();
                }
            }
        });
    }

    private void showAutoUpdate() {
        StringBuffer text = new StringBuffer("AutoUpdate ");
        if (!autoUpdater.isEnabled()) {
            text.append("off");
        } else {
            long next = autoUpdater.getNextTime();
            text.append("on, Next Update: ").append(
                    next > 0 ? DateUtil.formatRelative(new Date(next)) : "<never>");
        }
        autoUpdateLabel.setText(text.toString());
        layout();
    }
}
