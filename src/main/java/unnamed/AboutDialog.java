/*
 * Builds a modal dialog with a tab folder and a close button below it that cancels the dialog. The
 * About page shows a splash image and a version line. The System page lists every JVM system
 * property sorted by name. A License page is added only when an eula.txt resource is found. The
 * properties table and the inner copy action work together: selection events on the table are
 * forwarded to the action, which enables its button only while rows are selected and copies those
 * rows to the clipboard as text.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Displays information about the application and system.
 */
public class AboutDialog extends ModalDialog {
    /**
     * Created in the constructor and read afterwards by the copy action and the column-width
     * listener.
     */
    private Table propertiesTable;
    /**
     * Initialised before the constructor body runs, so the copy button can be created from it
     * while the System page is built.
     */
    private CopyToClipboardAction copyAction = new CopyToClipboardAction();

    public AboutDialog(Shell parent) {
        super(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        
        final GridBuilder rowBuilder = new GridBuilder(shell, 1, 0, 4, 7);
        final TabFolder tabFolder = new TabFolder(shell, SWT.TOP);
        rowBuilder.add(tabFolder, GridSpec.fillBoth(0, 0));
        
        // Selecting this button runs CancelAction, so closing here is handled as a cancel.
        final Button closeButton = rowBuilder.addButton("Close", GridSpec.sizedAligned(SWT.CENTER, SWT.CENTER, 50, 14));
        closeButton.addSelectionListener(new CancelAction(this));
        
        // Fill the About tab.
        final TabItem generalTab = new TabItem(tabFolder, SWT.NONE);
        generalTab.setText("About");
        final Composite generalPage = new Composite(tabFolder, SWT.NONE);
        generalTab.setControl(generalPage);
        final GridBuilder generalPageBuilder = new GridBuilder(generalPage, 1, 0, 4, 7);
        
        // Load the splash image.
        final InputStream imageStream = AboutDialog.class.getResourceAsStream("splash-screen.jpg");
        // The image holds native resources on the current display; it is released by the dispose
        // listener added on the shell further down, not here.
        final Image splashImage = new Image(Display.getCurrent(), imageStream);
        StreamUtils.closeQuietly(imageStream);

        final Label splashImageLabel = WidgetUtils.createLabel(generalPage, SWT.LEFT);
        splashImageLabel.setImage(splashImage);
        generalPageBuilder.add(splashImageLabel, GridSpec.horizontalFill(0, 0));
        
        // The text is built as "Version <version> (<release date>)" from ApplicationInfo.
        generalPageBuilder.addLabel("Version " + ApplicationInfo.getVersion() + " (" + ApplicationInfo.getReleaseDate() + ")", GridSpec.aligned(SWT.CENTER, SWT.CENTER));
        generalPageBuilder.addLabel("(C) 2004-2005 Jane Doe. All rights reserved.", SWT.CENTER, GridSpec.aligned(SWT.CENTER, SWT.CENTER));
        
        // Fill the System tab.
        final TabItem statusTab = new TabItem(tabFolder, SWT.NONE);
        final Composite statusPage = new Composite(tabFolder, SWT.NONE);
        statusTab.setText("System");
        statusTab.setControl(statusPage);
        final GridBuilder statusRowBuilder = new GridBuilder(statusPage, 1, 0, 4, 7);
        // MULTI with FULL_SELECTION lets several whole rows be selected, and the copy action
        // copies all of them together.
        propertiesTable = new Table(statusPage, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
        statusRowBuilder.add(propertiesTable, GridSpec.fillBoth(0, 110));
        
        final Button copyButton = copyAction.createButton(statusPage);
        statusRowBuilder.add(copyButton);
        
        propertiesTable.setHeaderVisible(true);
        
        final TableColumn propertyColumn = new TableColumn(propertiesTable, SWT.NONE);
        propertyColumn.setText("System Property");
        final TableColumn valueColumn = new TableColumn(propertiesTable, SWT.NONE);
        valueColumn.setText("Value");
        
        // The keys are copied into a list and sorted so that the rows appear in name order; each
        // key is cast back to String when read.
        final Properties systemProperties = System.getProperties();
        final List propertyNames = new ArrayList();
        propertyNames.addAll(systemProperties.keySet());
        Collections.sort(propertyNames);
        
        for (int i = 0; i < propertyNames.size(); i++) {
            String key = (String)propertyNames.get(i);
            String value = systemProperties.getProperty(key);
            
            final TableItem item = new TableItem(propertiesTable, SWT.NONE);
            item.setText(0, key);
            item.setText(1, value);
        }
        
        // Fill the License tab (if we find an eula.txt resource).
        final InputStream licenseStream = getClass().getClassLoader().getResourceAsStream("eula.txt");
        try {
            // With no eula.txt there is no License tab, and the dialog has only the About and
            // System tabs.
            if (licenseStream != null) {
                final TabItem licenseTab = new TabItem(tabFolder, SWT.NONE);
                final Composite licensePage = new Composite(tabFolder, SWT.NONE);
                licenseTab.setText("License");
                licenseTab.setControl(licensePage);
                final GridBuilder licensePageBuilder = new GridBuilder(licensePage, 1, 0, 0, 7);
            
                final int styles = SWT.READ_ONLY | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP | SWT.BORDER | SWT.LEFT;
                final Text licenseText = new Text(licensePage, styles);
                licensePageBuilder.add(licenseText, GridSpec.fillBoth(10, 10));
                
                final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                StreamUtils.copy(licenseStream, buffer, 8192);
                // The whole resource is buffered before the text is set; new String(byte[])
                // decodes it with the platform default charset.
                licenseText.setText(new String(buffer.toByteArray()));
            }
        } catch (IOException e) {
            // A read failure is only printed, and the dialog still opens; the License tab was
            // already created, so it may show partial or no text.
            e.printStackTrace();
        } finally {
            // This runs whether reading succeeded or threw.
            StreamUtils.close(licenseStream);
        }
        
        // The white tab background is applied only on Windows XP and only when the user setting
        // asks for it.
        if (Platform.isWindowsXp() && UserSettings.getInstance().isUseWhiteTabBackground()) {
            WidgetUtils.setTabBackground(tabFolder, Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        }

        shell.setText("About Sunrise Desktop");
        // Packing after every page is filled lets the shell size account for all the tabs.
        shell.pack();
        
        // Ensure that the splash image is disposed when the dialog closes.
        shell.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                splashImage.dispose();
            }
        });
        
        // Adjust column widths when the table is shown or resized.
        final Listener tableChangeListener = new Listener() {
            public void handleEvent(Event event) {
                // Equal weights of 1.0 are given to both columns, measured against the table's
                // current client-area width.
                WidgetUtils.setColumnWidths(propertiesTable, new double[] {1.0f, 1.0f}, propertiesTable.getClientArea().width);
            }
        };
        // Adjust when the dialog shell is shown.
        propertiesTable.getShell().addListener(SWT.Show, tableChangeListener);
        
        // Also adjust when the table itself is resized.
        propertiesTable.addListener(SWT.Resize, tableChangeListener);
        
        // Focus starts on the tab folder, not on the close button.
        initialFocus = tabFolder;
        
        // Listen for the selection of the properties table.
        propertiesTable.addSelectionListener(new EventForwarder(copyAction));
        // Called once now so the copy button starts disabled, because no row is selected yet.
        copyAction.refresh();
    }
    
    /**
     * An inner class so it can read propertiesTable; its refresh runs on each table selection
     * event forwarded by EventForwarder.
     */
    private class CopyToClipboardAction extends ActionButton implements Refreshable {
        public CopyToClipboardAction() {
            super("Copy to clipboard");
        }
        
        public void refresh() {
            setEnabled(propertiesTable.getSelectionCount() > 0);
        }
        
        public void onSelected(SelectionEvent e) {
            StringBuffer buffer = new StringBuffer();
            
            // Each selected row becomes one "key = value" line ending in the platform line
            // separator, in the order getSelectionIndices returns, so two selected rows give two
            // lines.
            int[] indices = propertiesTable.getSelectionIndices();
            for (int i = 0; i < indices.length; i++) {
                TableItem item = propertiesTable.getItem(indices[i]);
                buffer.append(item.getText(0)).append(" = ").append(item.getText(1)).append(System.getProperty("line.separator"));
            }
            
            // The clipboard is disposed in finally right after its contents are set, so its native
            // handle is released even if setContents throws.
            final Clipboard clipboard = new Clipboard(Display.getDefault());
            try {
                clipboard.setContents(new Object[] {buffer.toString()}, new Transfer[] {TextTransfer.getInstance()});
            } finally {
                clipboard.dispose();
            }
        }
    }
}
