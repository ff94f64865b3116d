/*
 * Shows an update list in an SWT table tree and runs document updates on a thread pool. update()
 * adds a row per document, counts the updates in activeCount, and queues one job per document. A
 * job may call listeners and post row changes from a pool thread. The first update takes the
 * AppContext lock, and the last one to end releases it. ProgressLabel connects a worker to its
 * row. Its listener methods only post Runnables to the display, so the row is changed on the UI
 * thread. fire() tells registered UpdateListeners when an update is queued, started, finished or
 * cancelled. refresh() enables the actions to match the selection, then refreshes everything in
 * refreshList.
 */
package unnamed;

import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;
import EDU.oswego.cs.dl.util.concurrent.WaitableInt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableTree;
import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The update list: one top-level row per document being updated, with a child row per URL
 * fetched. Documents are converted as SunriseCL does, each by an HtmlPageGenerator on a pool
 * limited to the number of updates at a time, under the AppContext update lock, which is held
 * while any update of the list is active.
 */
public class DocumentList implements Refreshable {
    /**
     * Upper bound for the pool size. It is also the number of entries in the updates-at-a-time
     * menu.
     */
    private static final int MAX_CONCURRENCY = 5;

    private final Display display;
    private final TableTree tree;
    private final ToolBar header;
    private final Menu contextMenu;
    private final Menu popup;
    private final DropTarget dropTarget;
    private final Font font;
    private final Image limitImage;
    private final UserSettings settings = UserSettings.getInstance();
    /**
     * Sized once from the preference in the constructor.
     */
    private final PooledExecutor pool;
    /** CrawlNode -> child TableTreeItem; used on the UI thread only */
    private final Map items = new HashMap();
    /**
     * Refreshed at the end of each refresh(), in the order they were added.
     */
    private final List refreshList = new ArrayList();
    private final List listeners = new ArrayList();
    /** updates started and not yet ended; the lock is held while it is above 0 */
    private final WaitableInt activeCount = new WaitableInt(0);

    private final CancelUpdateAction cancelAction = new CancelUpdateAction(this);
    private final CancelAllAction cancelAllAction = new CancelAllAction(this);
    private final RemoveUpdateAction removeAction = new RemoveUpdateAction(this);
    private final RemoveAllAction removeAllAction = new RemoveAllAction(this);
    private final ClearAutomaticallyAction clearAction = new ClearAutomaticallyAction(this);
    private final ExpandAllAction expandAllAction = new ExpandAllAction(this);
    private final CollapseAllAction collapseAllAction = new CollapseAllAction(this);
    private final CopyLinkAction copyLinkAction = new CopyLinkAction(this);
    /**
     * One entry per possible limit. Entry i stands for i + 1 updates at a time.
     */
    private final ActionButton[] limitActions = new ActionButton[MAX_CONCURRENCY];

    /**
     * @param compact true for the list of the update dialog, which has no tool bar
     */
    public DocumentList(Composite parent, boolean compact) {
        display = parent.getDisplay();
        // The preference is clamped to 1..5, so 0 gives 1, 8 gives 5 and 3 stays 3.
        int concurrency = Math.max(1, Math.min(MAX_CONCURRENCY, GeneralPreferences.getInstance().getMaxUpdates()));
        // The queue is unbounded, so execute queues a job rather than refusing it when all threads
        // are busy.
        pool = new PooledExecutor(new LinkedQueue(), concurrency);
        // A PooledExecutor adds threads only while it has fewer than its minimum and otherwise
        // queues. Setting the minimum to the maximum lets it run concurrency jobs at once.
        pool.setMinimumPoolSize(concurrency);

        tree = new TableTree(parent, SWT.FULL_SELECTION | SWT.SINGLE | (compact ? SWT.BORDER : SWT.FLAT));
        Table table = tree.getTable();
        table.setHeaderVisible(!compact);
        new TableColumn(table, SWT.LEFT).setText("Document");
        new TableColumn(table, SWT.LEFT).setText("Status");
        // A new Font built from the table font's data, not the table's own Font object.
        font = new Font(display, table.getFont().getFontData());
        limitImage = new Image(display, DocumentList.class.getResourceAsStream("threads_obj.gif"));
        tree.addDisposeListener(new FontDisposeListener(this));
        tree.addDisposeListener(new ImageDisposeListener(this));
        tree.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                // the pool's idle threads would keep the program running for their keep-alive time
                pool.shutdownNow();
            }
        });
        tree.addSelectionListener(new ToggleExpandListener(this));
        // Refreshing on each selection keeps the enabled actions in step with the selected row.
        tree.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                refresh();
            }
        });

        contextMenu = new Menu(tree);
        cancelAction.addMenuItem(contextMenu);
        removeAction.addMenuItem(contextMenu);
        new MenuItem(contextMenu, SWT.SEPARATOR);
        cancelAllAction.addMenuItem(contextMenu);
        removeAllAction.addMenuItem(contextMenu);
        clearAction.addCheckMenuItem(contextMenu);
        new MenuItem(contextMenu, SWT.SEPARATOR);
        expandAllAction.addMenuItem(contextMenu);
        collapseAllAction.addMenuItem(contextMenu);
        new MenuItem(contextMenu, SWT.SEPARATOR);
        copyLinkAction.addMenuItem(contextMenu);
        tree.setMenu(contextMenu);

        popup = new Menu(parent.getShell(), SWT.POP_UP);
        // Numbers the limit actions 1 to 5 and selects the one equal to the pool size. With
        // concurrency 3, entry 2 is selected.
        for (int i = 0; i < limitActions.length; i++) {
            limitActions[i] = new ConcurrencyAction(this, i + 1);
            limitActions[i].setSelected(i + 1 == concurrency);
            limitActions[i].addRadioMenuItem(popup);
        }

        // The compact list has no tool bar, so getHeader returns null. Its column widths are also
        // not saved on dispose.
        if (compact) {
            header = null;
        } else {
            header = new ToolBar(parent, SWT.FLAT);
            cancelAction.addToolItem(header);
            cancelAllAction.addToolItem(header);
            removeAction.addToolItem(header);
            removeAllAction.addToolItem(header);
            new ToolItem(header, SWT.SEPARATOR);
            expandAllAction.addToolItem(header);
            collapseAllAction.addToolItem(header);
            new ToolItem(header, SWT.SEPARATOR);
            ToolItem limit = new ToolItem(header, SWT.DROP_DOWN);
            limit.setImage(limitImage);
            limit.setToolTipText("Updates at a time");
            limit.addListener(SWT.Selection, new DropdownListener(this));
            // Saves the current column widths when the tree goes away. restoreLayout reads them
            // back.
            tree.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent e) {
                    TableColumn[] columns = tree.getTable().getColumns();
                    int[] widths = new int[columns.length];
                    for (int i = 0; i < columns.length; i++) {
                        widths[i] = columns[i].getWidth();
                    }
                    settings.setProgressColumnWidths(widths);
                }
            });
        }

        // Accepts moves and copies of two transfer types: document arrays and files.
        dropTarget = new DropTarget(tree.getTable(), DND.DROP_MOVE | DND.DROP_COPY);
        dropTarget.setTransfer(new Transfer[] {
                DocumentArrayTransfer.getInstance(),
                FileTransfer.getInstance()
        });
        // Applies the saved widths and the Clear Automatically setting before the first refresh.
        restoreLayout();
        refresh();
    }

    /**
     * Starts updating the documents, each in its own row.
     *
     * @throws AppException when another process holds the update lock
     */
    public void update(AgentSettings[] documents) throws AppException {
        // An empty array returns here, so it neither takes the lock nor refreshes.
        if (documents.length == 0) {
            return;
        }
        // Test, acquire and add happen under the same monitor as the decrement and release in the
        // jobs. If the count hits zero in between, the lock is released and taken again rather
        // than lost. Example: with 2 running, adding 3 gives 5, and the lock is released only when
        // all 5 have ended. If acquireLock throws, nothing is added or queued.
        synchronized (activeCount) {
            if (activeCount.get() == 0) {
                AppContext.acquireLock();
            }
            activeCount.add(documents.length);
        }
        AppContext context = AppContext.getInstance();
        for (int i = 0; i < documents.length; i++) {
            final AgentSettings document = documents[i];
            final HtmlPageGenerator worker = new HtmlPageGenerator(document, context,
                    AppContext.getLogger(), context.getImageSemaphore());
            // The row is created here, before the job is queued, so it shows Pending while the job
            // waits.
            final ProgressLabel label = new ProgressLabel(this, worker);
            document.setStatus(Status.PENDING);
            fire(0, worker);
            Runnable job = new Runnable() {
                public void run() {
                    try {
                        // a job cancelled while it waited in the queue is not run
                        if (worker.getStatus() == null) {
                            document.setStatus(Status.ACTIVE);
                            fire(1, worker);
                            worker.run();
                        }
                    } finally {
                        // The nested finally decrements the count even if the status change, the
                        // listeners or the post throw, so the lock is still released.
                        try {
                            document.setStatus(Status.IDLE);
                            // Marked ended before the result is posted, so the label reads as
                            // ended by the time the posted update runs.
                            label.ended = true;
                            // A job skipped because it was cancelled while queued still ends here.
                            // It reports cancelled or finished, and its count is decremented.
                            fire(worker.getStatus() == DocumentState.CANCELLED ? 3 : 2, worker);
                            label.post(new ResultUpdater(label));
                        } finally {
                            synchronized (activeCount) {
                                if (activeCount.decrement() == 0) {
                                    AppContext.releaseLock();
                                }
                            }
                        }
                    }
                }
            };
            try {
                pool.execute(job);
            } catch (InterruptedException e) {
                // Keeps the interrupt status for the caller. This document's job is not queued.
                Thread.currentThread().interrupt();
            }
        }
        refresh();
    }

    /**
     * Tells the listeners: 0 queued, 1 started, 2 finished, 3 cancelled.
     */
    private void fire(int kind, ProjectWorker worker) {
        // Listeners are copied under the lock so that a listener added or removed during dispatch
        // does not disturb the loop. fire runs on pool threads as well as the UI thread.
        Object[] targets;
        synchronized (listeners) {
            targets = listeners.toArray();
        }
        UpdateEvent event = new UpdateEvent(this, worker);
        for (int i = 0; i < targets.length; i++) {
            UpdateListener listener = (UpdateListener) targets[i];
            switch (kind) {
                case 0: listener.updateQueued(event); break;
                case 1: listener.updateStarted(event); break;
                case 2: listener.updateFinished(event); break;
                // Any kind other than 0, 1 or 2 is reported as cancelled.
                default: listener.updateCancelled(event);
            }
        }
    }

    public boolean isUpdating() {
        return activeCount.get() > 0;
    }

    /**
     * Blocks until no update of the list is active.
     */
    public void waitForUpdates() throws InterruptedException {
        // Waits on the counter's monitor until it reads 0. The null argument means no action runs
        // when it does.
        activeCount.whenEqual(0, null);
    }

    public void addUpdateListener(UpdateListener listener) {
        synchronized (listeners) {
            // Adding a listener twice has no effect, so each event reaches it once.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * A document tab hears the updates of its documents.
     */
    public void addTab(UpdateListener tab) {
        addUpdateListener(tab);
    }

    public void removeTab(UpdateListener tab) {
        synchronized (listeners) {
            listeners.remove(tab);
        }
    }

    /**
     * @return the document of the selected top-level row, or null
     */
    public AgentSettings getSelectedDocument() {
        TableTreeItem[] selection = tree.getSelection();
        // Only top-level rows have a document. A selected child URL row gives null.
        if (selection.length == 0 || selection[0].getParentItem() != null) {
            return null;
        }
        // Top-level rows carry their ProgressLabel as data, which the label's constructor sets.
        return ((ProgressLabel) selection[0].getData()).worker.getProject();
    }

    public void restoreLayout() {
        int[] widths = settings.getProgressColumnWidths();
        TableColumn[] columns = tree.getTable().getColumns();
        // Stops at the shorter of the two arrays, so a saved list with fewer or more widths than
        // columns is tolerated.
        for (int i = 0; i < columns.length && i < widths.length; i++) {
            columns[i].setWidth(widths[i]);
        }
        clearAction.setSelected(settings.isAutoCleanProgress());
    }

    /**
     * Enables the actions for the rows and the selection, then refreshes the refresh list.
     */
    public void refresh() {
        // Posted updates can still arrive after the tree is gone, so a disposed tree is skipped.
        if (tree.isDisposed()) {
            return;
        }
        TableTreeItem[] selection = tree.getSelection();
        // True only when a top-level row is selected. Copy Link is enabled for child rows instead.
        boolean row = selection.length > 0 && selection[0].getParentItem() == null;
        boolean any = tree.getItemCount() > 0;
        cancelAction.setEnabled(row);
        removeAction.setEnabled(row);
        copyLinkAction.setEnabled(selection.length > 0 && !row);
        cancelAllAction.setEnabled(any);
        removeAllAction.setEnabled(any);
        expandAllAction.setEnabled(any);
        collapseAllAction.setEnabled(any);
        for (Iterator i = refreshList.iterator(); i.hasNext();) {
            ((Refreshable) i.next()).refresh();
        }
    }

    public boolean isDisposed() {
        return tree.isDisposed();
    }

    public TableTree getTableTree() {
        return tree;
    }

    public ToolBar getHeader() {
        return header;
    }

    public DropTarget getDropTarget() {
        return dropTarget;
    }

    public List getRefreshList() {
        return refreshList;
    }

    /**
     * @return Cancel All, for the File menu and the update dialog's Stop
     */
    public ActionButton getMenuAction() {
        return cancelAllAction;
    }

    public Menu getContextMenu() {
        return contextMenu;
    }

    public Menu getHeaderMenu() {
        return popup;
    }

    // Accessors used by the list's actions and listeners.
    public static TableTree getTree(DocumentList list) {
        return list.tree;
    }

    public static UserSettings getSettings(DocumentList list) {
        return list.settings;
    }

    public static ActionButton getCancelAllAction(DocumentList list) {
        return list.cancelAllAction;
    }

    public static PooledExecutor getPool(DocumentList list) {
        return list.pool;
    }

    public static ActionButton[] getLimitActions(DocumentList list) {
        return list.limitActions;
    }

    public static Menu getPopup(DocumentList list) {
        return list.popup;
    }

    public static Font getFont(DocumentList list) {
        return list.font;
    }

    public static Image getLimitImage(DocumentList list) {
        return list.limitImage;
    }

    public static Map getItems(DocumentList list) {
        return list.items;
    }

    /**
     * The colour used for the rows of updates whose result is an error.
     */
    public static Color colorOf(DocumentList list) {
        return list.display.getSystemColor(SWT.COLOR_RED);
    }

    /**
     * The row of one update. It hears the update's progress on the worker's threads and posts the
     * changes of the row to the display.
     */
    public static class ProgressLabel implements StateListener, ProgressListener {
        private final DocumentList list;
        private final ProjectWorker worker;
        private final TableTreeItem item;
        /** set once the update has ended */
        private volatile boolean ended;

        /**
         * Appends a top-level row showing Pending. It refreshes the row text once on the current
         * thread, then registers for the worker's events.
         */
        ProgressLabel(DocumentList list, ProjectWorker worker) {
            this.list = list;
            this.worker = worker;
            item = new TableTreeItem(list.tree, SWT.NULL);
            item.setData(this);
            item.setText(1, Status.PENDING.toString());
            new TextRefresher(this).run();
            worker.addTreeListener(this);
            worker.addProgressListener(this);
        }

        public void cancel() {
            worker.stop();
        }

        /**
         * Events are dropped once the display is disposed. Otherwise they run later on the UI
         * thread, in the order they were posted.
         */
        void post(Runnable runnable) {
            if (!list.display.isDisposed()) {
                list.display.asyncExec(runnable);
            }
        }

        public void onDocumentStarted(ItemRef itemRef) {
            post(new UpdatingStatusRunnable(this));
        }

        public void onNodeStarted(ItemRef itemRef) {
        }

        public void onNodeProcessed(ItemRef itemRef) {
            // Two separate posts, so the child row changes before the progress text is recomputed.
            post(new TreeItemUpdater(this, itemRef));
            post(new ProgressUpdater(this, worker));
        }

        public void onNodeCreated(ItemRef itemRef) {
            post(new RetrievingRowAdder(this, itemRef));
        }

        public void onBytesRead(ItemRef itemRef) {
            post(new ProgressTextRunnable(this, itemRef));
        }

        public void handle(ProgressEvent element) {
            post(new ByteCountUpdater(this, element));
        }

        /**
         * Shows the result of the ended update in its row; with Clear Automatically the row goes.
         */
        public static void update(ProgressLabel label) {
            // Skips rows that have been disposed, for example rows that were removed, so the
            // result is not written to a disposed widget.
            if (isDisposed(label)) {
                return;
            }
            DocumentState state = label.worker.getStatus();
            // With no status, the row keeps its current text and colour.
            if (state != null) {
                label.item.setText(1, state.toString());
                if (state.isError()) {
                    label.item.setForeground(colorOf(label.list));
                }
            }
            // With Clear Automatically on, the row is disposed right after its result is set. The
            // refresh below then sees the row count without it.
            if (label.list.settings.isAutoCleanProgress()) {
                label.item.dispose();
            }
            label.list.refresh();
        }

        public static boolean isDisposed(ProgressLabel label) {
            return label.item.isDisposed();
        }

        public static boolean isEnded(ProgressLabel label) {
            return label.ended;
        }

        public static DocumentList getDocumentList(ProgressLabel label) {
            return label.list;
        }

        public static TableTreeItem getItem(ProgressLabel label) {
            return label.item;
        }

        public static ProjectWorker getWorker(ProgressLabel label) {
            return label.worker;
        }

        /**
         * Integer percentage that rounds down: 30 of 120 gives 25, and a total of 0 or less gives
         * 0.
         */
        public static int getPercent(ProgressLabel label, int value, int total) {
            return total > 0 ? value * 100 / total : 0;
        }
    }
}
