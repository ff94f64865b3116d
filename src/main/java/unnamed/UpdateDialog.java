/*
 * Progress window for updating a batch of documents. updateDocuments sets the expected total and
 * hands update copies to a DocumentList. The list reports each finished or cancelled document to a
 * listener, which counts it, refreshes the label and progress bar on the UI thread and, once the
 * count reaches the total, starts a single CloseWorker thread. That worker waits for outstanding
 * updates, disposes the AppContext and disposes the shell, reaching them through the static
 * accessors. Stop starts the same close thread, and Details shows or hides the document table.
 */
package unnamed;

import EDU.oswego.cs.dl.util.concurrent.SynchronizedInt;

import com.tallelin.sunrise.apps.Conduit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

public class UpdateDialog extends ShellWindow {
    /**
     * Thread-safe counters, because they are incremented and compared in listener callbacks and
     * read on the UI thread by updateTask.
     */
    private final SynchronizedInt completedCount = new SynchronizedInt(0);
    /**
     * Zero width and height hints; swapping this in collapses the details panel.
     */
    private final GridData hiddenLayoutData;
    private final ProgressBar progressBar;
    private final Composite detailsPanel;
    private final Label statusLabel;
    /**
     * Runs on the UI thread through syncExec and reads both counters when it runs, so the text can
     * be ahead of the event that queued it.
     */
    private final Runnable updateTask = new Runnable() {
        public void run() {
            statusLabel.setText(new StringBuffer("Updating documents (").
                    append(completedCount.get()).
                    append(" of ").
                    append(totalCount.get()).
                    append(" completed)").toString());
            progressBar.setSelection(completedCount.get());
            progressBar.setMaximum(totalCount.get());
        }
    };
    private final AppContext context = AppContext.getInstance();
    private final SynchronizedInt totalCount = new SynchronizedInt(0);
    private final DocumentList documentList;
    /**
     * The GridData that GridBuilder gave the details panel, kept to restore its expanded size.
     */
    private final GridData detailsLayoutData;
    /**
     * Close thread; it is set once, under the lock of startCloseThread.
     */
    private Thread worker;

    public UpdateDialog() {
        // No parent shell and only the TITLE and BORDER styles, so the window has no close box and
        // closes through CloseWorker.
        super(null, SWT.TITLE | SWT.BORDER);
        
        Composite topPanel = new Composite(shell, SWT.NULL);
        GridBuilder rowBuilder = new GridBuilder(topPanel, 2, 7, 3, 0);
        statusLabel = rowBuilder.addLabel("Updating documents", GridSpec.FILL_VERTICAL);

        // Stop passes its event to the list's menu action and then starts the close thread, which
        // still waits for updates before closing.
        rowBuilder.addButton(new ActionButton("&Stop") {
                    public void onSelected(SelectionEvent evt) {
                        documentList.getMenuAction().onSelected(evt);
                        startCloseThread();
                    } // onSelected()
                }); // addButton()

        progressBar = new ProgressBar(topPanel, SWT.SMOOTH | SWT.HORIZONTAL);
        rowBuilder.add(progressBar, GridSpec.FILL_VERTICAL);

        // Toggles between the saved details layout data and the zero-size one and flips the label
        // between "&Details >>" and "<< &Details". It then repacks the shell so the window grows
        // or shrinks to fit.
        rowBuilder.addButton(new ActionButton("&Details >>") {
                    private boolean expanded;
                
                    public void onSelected(SelectionEvent e) {
                        expanded = !expanded;
                        if (expanded) {
                            detailsPanel.setLayoutData(detailsLayoutData);
                            setText("<< &Details");
                        } else {
                            detailsPanel.setLayoutData(hiddenLayoutData);
                            setText("&Details >>");
                        }
                        shell.pack(true);
                    } // onSelected()
                }); // addButton()

        detailsPanel = new Composite(shell, SWT.NULL);
        detailsPanel.setLayout(new FillLayout());
        
        GridBuilder detailBuilder = new GridBuilder(detailsPanel, 1, 1, 7, 0);
        detailBuilder.add(new Label(detailsPanel, SWT.SEPARATOR | SWT.HORIZONTAL), GridSpec.FILL_VERTICAL);

        documentList = new DocumentList(detailsPanel, true);
        detailBuilder.add(documentList.getTableTree(),
                GridSpec.fillBoth(0, 0));

        rowBuilder = new GridBuilder(shell, 1, 1, 7, 7);
        rowBuilder.add(topPanel, GridSpec.horizontalFill(250, 0));

        rowBuilder.add(detailsPanel,
                GridSpec.fillBoth(250, 100));

        // Read back after adding, since GridBuilder assigned this layout data to the panel.
        detailsLayoutData = (GridData) detailsPanel.getLayoutData();

        hiddenLayoutData = new GridData();
        hiddenLayoutData.heightHint = 0;
        hiddenLayoutData.widthHint = 0;
        
        // Hidden before the first pack, so the window starts collapsed.
        detailsPanel.setLayoutData(hiddenLayoutData);

        shell.setText("Sunrise");
        shell.setImages(new Image[] {
                ImageCache.loadImage("icon16.gif"),
                ImageCache.loadImage("icon32.gif")});
        shell.pack();

        DialogUnitConverter converter = new DialogUnitConverter(shell);
        
        WidgetUtils.setColumnWidths(
                documentList.getTableTree().getTable(),
                new double[] {6, 4},
                converter.convertHorizontalDlus(230));

        // Hidden and packed again after the table columns are sized, so the window opens at its
        // collapsed size.
        detailsPanel.setLayoutData(hiddenLayoutData);
        shell.pack();

        // Cancelled and finished updates count as completed documents. Unchanged items skip the UI
        // refresh. Reaching the total starts the close thread.
        documentList.addUpdateListener(new UpdateListener() {
                    public void updateCancelled(UpdateEvent holder) {
                        completedCount.increment();
                        if (holder.getWorker().getStatus() !=
                                DocumentState.UNCHANGED) {
                            // syncExec blocks this callback until the UI thread has run
                            // updateTask.
                            Display.getDefault().syncExec(
                                    updateTask);
                        }
                        // Several events may reach this point; startCloseThread starts only one
                        // thread.
                        if (completedCount.equals(totalCount)) {
                            startCloseThread();
                        }
                    } // updateCancelled()

                    public void updateFinished(UpdateEvent holder) {
                        completedCount.increment();
                        // Only finished updates, not cancelled ones, call notifyDocumentUpdated.
                        Conduit.notifyDocumentUpdated();
                        if (holder.getWorker().getStatus() !=
                                DocumentState.UNCHANGED) {
                            Display.getDefault().syncExec(
                                    updateTask);
                        }
                        if (completedCount.equals(totalCount)) {
                            startCloseThread();
                        }
                    } // updateFinished()

                    public void updateQueued(UpdateEvent holder) {
                    } // updateQueued()

                    public void updateStarted(UpdateEvent holder) {
                    } // updateStarted()
                }); // addUpdateListener()
    } // UpdateDialog

    /**
     * Synchronized so only the first caller creates and starts the worker. Later calls from Stop
     * or further events do nothing.
     */
    private synchronized void startCloseThread() {
        CloseWorker closeWorker = new CloseWorker(this);
        if (worker == null) {
            worker = new Thread(closeWorker);
            worker.start();
        }
    } // startCloseThread()

    /**
     * The list works on update copies, so the caller's settings are not changed by the update;
     * only its results reach them.
     */
    public void updateDocuments(AgentSettings[] docs) throws AppException {
        // Example: three settings give three copies and a total of 3, so the close thread starts
        // when the third document finishes or is cancelled.
        AgentSettings[] clones = new AgentSettings[docs.length];
        for (int i = 0; i < clones.length; i++) {
            clones[i] = docs[i].createUpdateCopy();
        }
        // The total is set before the updates start, so that a document that ends at once
        // still finds it.
        totalCount.set(docs.length);
        documentList.update(clones);
        // The label starts at 0 of the total; later text comes from updateTask.
        statusLabel.setText(new StringBuffer("Updating documents (0 of ")
                .append(docs.length)
                .append(" completed)")
                .toString());
    } // updateDocuments()

    // Accessors used by CloseWorker.
    public static Label statusLabelOf(UpdateDialog dialog) {
        return dialog.statusLabel;
    }

    public static DocumentList documentListOf(UpdateDialog dialog) {
        return dialog.documentList;
    }

    public static AppContext contextOf(UpdateDialog dialog) {
        return dialog.context;
    }

    public static Shell shellOf(UpdateDialog dialog) {
        return dialog.shell;
    }

} // UpdateDialog
