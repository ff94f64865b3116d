/*
 * Builds the main application window: a toolbar, a vertical split with tabbed Document Lists above
 * and the item list view below, a status bar, menus and a tray icon, all wired to ActionButton
 * actions declared as fields. Each tab stores a DocumentTab as its data, and the helpers reach the
 * active list and its ObjectTable through tabFolder's selection. Every edit goes through addItems
 * or removeItems, which save the list at once, followed by refresh, which enables the actions for
 * the current state. Update work runs outside the UI thread, so every listener that comes back
 * from it posts a Runnable through Display.asyncExec. The constructor must run createLayout before
 * restoreLayout, since restoring the layout drives widgets and the auto-updater that createLayout
 * makes.
 */
package unnamed;

import EDU.oswego.cs.dl.util.concurrent.Mutex;
import EDU.oswego.cs.dl.util.concurrent.Sync;
import EDU.oswego.cs.dl.util.concurrent.SynchronizedInt;

import com.tallelin.palm.hotsync.User;
import com.tallelin.sunrise.apps.Conduit;
import com.tallelin.sunrise.apps.Desktop;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.prefs.Preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The main Sunrise window.
 */
public class MainWindow extends ShellWindow implements Refreshable {
    /**
     * Manages the main window's state.
     */
    private WindowStateSaver listWindowState;
    
    /**
     * Actions enabled while any Document List is open.
     */
    private final ButtonGroup listButtons = new ButtonGroup();
    
    /**
     * Actions enabled while documents are selected.
     */
    private final ButtonGroup itemButtonGroup = new ButtonGroup();
    
    /**
     * Reads SDL files.
     */
    private final SdlFileCache fileService = SdlFileCache.getInstance();
    
    /**
     * Begin Actions. 
     */
    
    private final ActionButton aboutAction = new ActionButton("&About " + ApplicationInfo.getDisplayName(), null, 0,
            "Displays version and copyright information.") {
        public void onSelected(SelectionEvent e) {
            AboutDialog dialog = new AboutDialog(getShell());
            dialog.create();
            dialog.open();
        }
    };
    
    /**
     * Restores the window from the tray and brings it to the front.
     */
    private final Runnable activateRunnable = new Runnable() {
        // restoreFromTray returns early when no tray icon exists, so this also works for a window
        // that is only behind other windows; forceActive then brings it to the front either way.
        public void run() {
            restoreFromTray();
            shell.forceActive();
        }
    };
    
    /**
     * A check action. Its state is kept in UserSettings, and through the setSelected override it
     * also switches the ExpiryTimer that schedules updates.
     */
    private final ActionButton autoUpdateAction = new ActionButton("&AutoUpdate", null, 0,
            "Updates scheduled documents automatically.", "AutoUpdate", ImageCache.loadImage("profile_obj.gif")) {
        public void onSelected(SelectionEvent e) {
            // The new state is the inverse of the stored setting, not of the button, so menu,
            // toolbar and tray copies of this action all toggle the same value.
            boolean select = !settings.isAutoUpdate();
            settings.setAutoUpdate(select);
            setSelected(select);
        }
        
        // Every change of the check state passes through here, including the one restoreLayout
        // makes at startup, so the auto-updater always follows the shown state; autoUpdater must
        // exist before this is called.
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            autoUpdater.setEnabled(selected);
        }
    };
    
    /**
     * Shared by copy, cut, paste, refresh and getClipboardPath; it is disposed in exitApplication.
     */
    private final Clipboard clipboard = new Clipboard(Display.getDefault());
    
    private final ActionButton closeAction = new ActionButton("&Close", "Ctrl+W", SWT.CONTROL | 'W',
    "Closes the Document List.") {
        public void onSelected(SelectionEvent e) {
            closeTabAt(tabFolder.getSelectionIndex());
        }
    };
    
    private final ActionButton closeAllAction = new ActionButton("Close &All", null, 0,
        "Closes all Document Lists.") {
        public void onSelected(SelectionEvent e) {
            // The count is read once before the loop. For example, with 3 tabs closeTabAt(0) is
            // called up to 3 times, and each call removes the tab now at the front.
            int last = tabFolder.getItemCount();
            // Always closes the first tab, since closing shifts the others forward
            for (int i = 0; i < last; i++) {
                // A refusal (pending updates, or Cancel on a save prompt) ends the loop, so the
                // tabs after it stay open.
                if (!closeTabAt(0)) {
                    break;
                }
            }
        }
    };
    
    private final ActionButton closeOthersAction = new ActionButton("Close &Others", null, 0,
        "Closes all inactive Document Lists.") {
        public void onSelected(SelectionEvent e) {
            // Closes count minus one tabs so that only the active tab is left. For example, with 4
            // tabs the loop closes 3 times.
            int last = tabFolder.getItemCount() - 1;
            for (int i = 0; i < last; i++) {
                // Only the active tab offsets its position
                int index = 0;
                // The selection index is read again on each pass: while the active tab is at the
                // front, the tab after it is closed; otherwise the front tab is closed.
                if (tabFolder.getSelectionIndex() == 0) {
                    index = 1;
                }
                if (!closeTabAt(index)) {
                    break;
                }
            }
        }
    };
    
    private final ActionButton columnsAction = new ActionButton("&Columns...", null, 0,
			"Enables you to change the column layout.") {
        // Edits the column layout of the active table only; Cancel leaves the columns as they
        // were.
        public void onSelected(SelectionEvent e) {
        	ObjectTable t = getCurrentItems();
			ColumnOrderDialog dlg = new ColumnOrderDialog(getShell(), t.getColumns());
			dlg.create();
			if (dlg.open() == DialogResult.OK) {
				t.setColumns(dlg.getColumns());
			}
        }
    };
    
    /**
     * Registered on each tab's table, on the tab folder and on the shell; closeTabAt removes it
     * from a table before disposing that tab.
     */
    private final EventForwarder selectionHandler = new EventForwarder(this);
    
    private final ActionButton copyAction;
    
    {
        // Copies are placed on the clipboard by copyToClipboard, so later edits to the listed
        // documents do not change what will be pasted.
        copyAction = new ActionButton("&Copy", "Ctrl+C", SWT.CONTROL | 'C',
            "Copies the selected documents onto the clipboard.", "Copy",
            ImageCache.loadImage("copy_edit.gif"),
            ImageCache.loadDisabledImage("copy_edit.gif")) {
            public void onSelected(SelectionEvent e) {
                copyItems();
            }
        };
    };
    
    private final ActionButton cutAction;
    
    {
        // Puts copies on the clipboard first and then removes the originals, which also saves the
        // list.
        cutAction = new ActionButton("Cu&t", "Ctrl+X", SWT.CONTROL | 'X',
            "Removes the selected documents and copies them onto the clipboard.",
            "Cut", ImageCache.loadImage("cut_edit.gif"),
            ImageCache.loadDisabledImage("cut_edit.gif")) {
            public void onSelected(SelectionEvent e) {
                cutItems();
            }
        };
    };
    
    /**
     * Sets the default properties for documents created for this document list.
     */
    private final ActionButton defaultPropertiesAction = new ActionButton("Default Properties...", null, 0,
        "Enables you to change the default document settings.") {
        // Edits the list's root settings, which newDocumentAction and dropped HTML files copy as
        // their starting values.
        public void onSelected(SelectionEvent e) {
        	DocumentSet items = getCurrentList();
            AgentSettings settings = items.getRoot();
            if (settings == null) {
                // This document list does not have a default yet
            	settings = new AgentSettings("", new SourceSpec(""));
            	// The new root is attached before the dialog opens, so it stays on the list in
            	// memory even if the dialog is cancelled; only OK leads to a save.
            	items.setRoot(settings);
            }
            DocumentPropertiesDialog dlg = new DocumentPropertiesDialog(getShell(), settings,
                    DocumentPropertiesDialog.DEFAULT_PROPERTIES);
            dlg.create();
            if (dlg.open() != DialogResult.OK) {
                return;
            }
            items.setRoot(settings);
            // The save goes through the document set the settings report, together with the column
            // states of the active table.
            saveList(settings.getDocumentSet(), getCurrentItems());
        }
    };
    
    private final ActionButton deleteAction;
    
    /**
     * Deletes selected documents from the list.
     */
    {
        // SWT.DEL makes the Delete key the accelerator. The action belongs to itemButtonGroup, so
        // it is enabled only while documents are selected.
        deleteAction = new ActionButton("&Delete", null, SWT.DEL, "Deletes the selected documents.", "Delete",
            ImageCache.loadImage("delete_edit.gif"),
            ImageCache.loadDisabledImage("delete_edit.gif")) {
	        public void onSelected(SelectionEvent e) {
	            MessageBox dialog = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_WARNING);
	            AgentSettings[] items = getSelectedItems();
	            // A single document is named in the prompt; any other count is reported as a
	            // number, for example "delete these 3 documents?".
	            if (items.length == 1) {
	                dialog.setText("Confirm Document Delete");
	                dialog.setMessage(new StringBuffer("Are you sure you want to delete \"").append(
	                        items[0].getName()).append('\"').append('?').toString());
	            } else {
	                dialog.setText("Confirm Multiple Document Delete");
	                dialog.setMessage(new StringBuffer("Are you sure you want to delete these ").append(
	                        items.length).append(" documents?").toString());
	            }
	            if (dialog.open() != SWT.YES) {
	                return;
	            }
	            // removeItems takes the documents out of both the list and the table and saves the
	            // list before refresh updates the actions.
	            removeItems(items);
	            refresh();
	        }
	    };
    };
    
    /**
     * Its server is stopped during exitApplication.
     */
    private final Desktop desktop = Desktop.getInstance();
    
    private final UserSettings settings = UserSettings.getInstance();

    /**
     * One instance serves both as drag source for every tab table and as drop listener on the item
     * list view.
     */
    private final DocumentDragHandler dragHandler = new DocumentDragHandler();

    /**
     * True while documents are dragged from a Document List, false while a document
     * is dragged from the item list view.
     */
    private boolean dragFromList;

    /**
     * Attached to each tab table in addTab.
     */
    private final SelectionListener selectionListener = new SelectionListener() {
        public void widgetDefaultSelected(SelectionEvent e) {
            // A double-click or Enter on a table opens the properties dialog, but only when at
            // least one document is selected.
            if (getSelectedItems().length > 0) {
                propertiesAction.onSelected(e);
            }
        }
        
        // A single click only changes the selection, so just the counts in the status bar need
        // recomputing.
        public void widgetSelected(SelectionEvent e) {
            updateStatusBar();
        }
    };
    
    /**
     * Enables you to edit the Form Logins of the current list.
     */
    private final ActionButton formLoginsAction;
   
    {
        formLoginsAction = new ActionButton("Form Logins...", null, 0,
            "Enables you to change Form Logins.") {
            public void onSelected(SelectionEvent e) {
                // The dialog works on the active list; the action is in listButtons, so it is
                // enabled only while a list is open.
                FormLoginListDialog dialog = new FormLoginListDialog(getShell(), getCurrentList());
                dialog.create();
                dialog.open();
            }
        };
    }
   
    private final ActionButton categoriesAction = new ActionButton("Categories...", null, 0,
            "Enables you to change categories.") {
            public void onSelected(SelectionEvent e) {
                CategoryDialog dialog = new CategoryDialog(getShell());
                dialog.create();
                dialog.open();
            }
        };

    private final ActionButton exitAction;
    
    {
        // Shared by the File menu and the tray menu; the shell's close button reaches
        // exitApplication too unless the window is set to minimize to the tray.
        exitAction = new ActionButton("E&xit", null, 0, "Exits the application.") {
	        public void onSelected(SelectionEvent e) {
	            exitApplication();
	        }
	    };
    }
    
    
    /**
     * Supports dropping HTML files onto the item list view.
     */
    private ListDropHandler fileDropHandler = new ListDropHandler(true);
    
    /**
     * Supports dropping files onto the Document Lists.
     */
    private ListDropHandler listDropHandler = new ListDropHandler(false);
    
    /**
     * Stored under the user preference node given here. prepareClose adds each closed list's file,
     * and the Open Recent callback removes entries whose file is gone.
     */
    private final RecentFiles fileHistory  = new RecentFiles(Preferences.userRoot().node(
            "sunrise/desktop/filehistory"), "file", 8);

    private RecentFilesMenu recentFilesMenu;
    
    /**
     * LaunchAction receives a label, the page address to open and a status description, as
     * helpContentsAction does.
     */
    private ActionButton forumAction = new LaunchAction("Sunrise Forum",
        "http://www.mobileread.com/forums/forumdisplay.php?f=64",
        "Opens the Sunrise Forum at MobileRead.");

    /**
     * Links to the help contents.
     */
    private final ActionButton helpContentsAction = new LaunchAction("Help &Contents",
        new StringBuffer(String.valueOf(Desktop.getWebResourceUrl())).append(File.separator).append("index.html")
                .toString(), "Opens help information in the web browser.") {
        {
            // This instance initializer of the anonymous subclass adds the F1 shortcut, image and
            // tooltip, which the three-argument LaunchAction constructor does not take.
            setShortcutText("F1");
            setAccelerator(SWT.F1);
            setImage(ImageCache.loadImage("linkto_help.gif"));
            setToolTip("Help Contents");
        }
    };

    private final ActionButton invertSelectionAction = new ActionButton("&Invert Selection",
            null, 0, "Reverses which documents are selected and which are not.") {
            public void onSelected(SelectionEvent e) {
                // Flips the selection of every row in the active table, then refresh updates the
                // actions that need a selection.
                getCurrentItems().toggleSelection();
                refresh();
            }
        };

    private Menu listContextMenu;
    
    /**
     * Creates a new document in the current list.
     */
    private final ActionButton newDocumentAction;
    
    {
        // The Insert key creates a document; the list context menu shows the same action under the
        // label "New".
        newDocumentAction = new ActionButton("New &Document...", "Insert", SWT.INSERT,
            "Creates a new document.", "New Document",
            ImageCache.loadImage("newfile.gif"),
            ImageCache.loadDisabledImage("newfile.gif")) {
	        public void onSelected(SelectionEvent e) {
	            DocumentSet items = getCurrentList();
	            AgentSettings settings;
	            // Without a list default a blank document is used; otherwise the default is copied
	            // so edits in the dialog do not touch the root.
	            if (items.getRoot() == null) {
	                settings = new AgentSettings("", new SourceSpec(""));
	            } else {
	                settings = items.getRoot().copy();
	            }
	            // A URL or an existing file path on the clipboard is filled in as the source; for
	            // any other text the source stays as it was.
	            String url = getClipboardPath();
	            if (url != null) {
	                settings.getSourceSpec().setUrl(url);
	            }
	            DocumentPropertiesDialog dlg = new DocumentPropertiesDialog(getShell(), settings,
	                    DocumentPropertiesDialog.NEW_DOCUMENT);
	            dlg.create();
	            if (dlg.open() != DialogResult.OK) {
	                return;
	            }
	            // Only after OK is the document added, saved with the list and selected, so a
	            // cancelled dialog leaves the list unchanged.
	            AgentSettings[] newItems = { settings };
	            addItems(newItems);
	            getCurrentItems().setSelectedObjects(newItems);
	            refresh();
	        }
	    };
    };
    
    private final ActionButton newItemWizardAction;
    
    {
        /**
         * Begins a session with the New Item Wizard.
         */
        newItemWizardAction = new ActionButton("&New Item Wizard...", "Ctrl+N", SWT.CONTROL | 'N',
        	"Opens the New Item Wizard", "New", ImageCache.loadImage("new.gif")) {
        	public void onSelected(SelectionEvent e) {
        		// The wizard receives the active list, which may be null when no tab is open.
        		SetupWizard wizard = new SetupWizard(MainWindow.this, getCurrentList());
    	        wizard.create();
    	        wizard.open();
    	        // A new list gets its own tab, which becomes active and takes focus; new or
    	        // imported documents instead join the active list and become its selection.
    	        if (wizard.getResultKind() == SetupWizard.PageKind.NEW_LIST) {
    	            CTabItem tab = addTab(wizard.getDocumentSet());
    	            tabFolder.setSelection(tab);
    	            tab.getControl().setFocus();
                    refresh();
    	        } else if (wizard.getResultKind() == SetupWizard.PageKind.NEW_DOCUMENTS
    	                || wizard.getResultKind() == SetupWizard.PageKind.IMPORTED_DOCUMENTS) {
    	            AgentSettings[] items = wizard.getItems();
	    	        // Update underlying list
	    	        addItems(items);
	    	        getCurrentItems().setSelectedObjects(items);
                    refresh();
    	        }
        	}
        };
    };
    
    /**
     * Opens the Sunrise blog.
     */
    private final ActionButton blogAction = new LaunchAction("Sunrise Blog",
            "http://blog.example/", "Opens the Sunrise blog.");

    private final ActionButton openAction;

    {
        /**
         * Opens a Document List.
         */
        openAction = new ActionButton("Open &Document List...", "Ctrl+O", SWT.CONTROL | 'O',
            "Opens a Document List file.", "Open Document List",
            ImageCache.loadImage("fldr_obj.gif")) {
            public void onSelected(SelectionEvent e) {
                openDocumentList();
            }
            
            // The dialog repeats until an existing file ending in ".sdl" is chosen; Cancel (a null
            // path) leaves without opening anything.
            private void openDocumentList() {
                FileDialog fileDialog = new FileDialog(MainWindow.this.shell, SWT.OPEN);
                fileDialog.setText("Open SDL file");
                fileDialog.setFilterNames(new String[] { "Sunrise Document List (*.sdl)" });
                fileDialog.setFilterExtensions(new String[] { "*.sdl" });
                fileDialog.setFilterPath(settings.getLastOpenedDirectory());
                File file = null;
                while (file == null) {
                    String path = fileDialog.open();
                    if (path == null) {
                        return;
                    }
                    // The extension test is case-sensitive: a name ending in ".SDL" is reported as
                    // not an SDL file and the dialog opens again.
                    if (!path.endsWith(".sdl")) {
                        MessageBox messageBox = new MessageBox(MainWindow.this.shell, SWT.OK
                                | SWT.ICON_ERROR);
                        messageBox.setText("Not an SDL file");
                        messageBox.setMessage(new StringBuffer("Not an SDL file:\n").append(path)
                        		.toString());
                        messageBox.open();
                        continue;
                    }
                    file = new File(path);
                    // A missing file resets file to null, so the while loop shows the dialog
                    // again.
                    if (!file.exists()) {
                        MessageBox messageBox = new MessageBox(MainWindow.this.shell, SWT.OK
                                | SWT.ICON_ERROR);
                        messageBox.setText("File Not Found");
                        messageBox.setMessage(new StringBuffer("File not found:\n").append(path)
                        		.toString());
                        messageBox.open();
                        file = null;
                    }
                }
                // The chosen directory becomes the start folder of later open and save dialogs.
                settings.setLastOpenedDirectory(file.getParent());
                openFile(file);
            }
        };
    };

    private final ActionButton pasteAction;
    
    {
        // Enabled by refresh only while a list is open and the clipboard holds document data.
        pasteAction = new ActionButton("&Paste", "Ctrl+V", SWT.CONTROL | 'V',
            "Inserts documents from the clipboard.", "Paste",
            ImageCache.loadImage("paste_edit.gif"),
            ImageCache.loadDisabledImage("paste_edit.gif")) {
            public void onSelected(SelectionEvent e) {
                pasteItems();
            }
        };
    };
    
    private final ActionButton pasteSpecialAction;
    
    /**
     * Begins a session with the Paste Special Dialog.
     */
    {
        pasteSpecialAction = new ActionButton("Paste &Special...", null, 0,
            "Inserts documents from the clipboard") {
            public void onSelected(SelectionEvent e) {
                PasteSpecialDialog dlg = new PasteSpecialDialog(shell);
                dlg.create();
                // On OK the clipboard documents are adjusted by pasteAsNew according to the paste
                // preferences before being added.
                if (dlg.open() == DialogResult.OK) {
                    pasteAsNew();
                }
            }
        };
    };
    
    private final ActionButton preferencesAction;
    
    {
        /**
         * Begins a session with the Preferences Dialog.
         */
        preferencesAction = new ActionButton("Pr&eferences...", null, 0,
                "Enables you to change the application settings.") {
                public void onSelected(SelectionEvent e) {
                    // While updates run the preferences dialog is refused, so settings do not
                    // change under an active update.
                    if (AppContext.isUpdating()) {
                        MessageBox messageBox = new MessageBox(shell, SWT.OK
                                | SWT.ICON_ERROR);
                        messageBox.setText("Preferences");
                        messageBox.setMessage("Cannot change Preferences while updates are active.\n\n"
                                + "Please wait until all updates have completed.");
                        messageBox.open();
                        return;
                    }
                    PreferencesDialog dlg = new PreferencesDialog(getShell());
                    dlg.create();
                    dlg.open();
            }
        };
    }
   
    private final ActionButton propertiesAction;

    {
        // Edits one document in place; it is in itemButtonGroup and is also triggered by a
        // double-click on a table.
        propertiesAction = new ActionButton("P&roperties", null, 0,
            "Enables you to change the selected document's settings.", "Properties",
            ImageCache.loadImage("edit_page.gif"),
            ImageCache.loadDisabledImage("edit_page.gif")) {
	        public void onSelected(SelectionEvent e) {
	        	ObjectTable t = getCurrentItems();
	            // With several rows selected, getSelectedObject decides which one is edited.
	            AgentSettings settings = (AgentSettings)t.getSelectedObject();
	            DocumentPropertiesDialog dlg = new DocumentPropertiesDialog(getShell(),
	                    settings, DocumentPropertiesDialog.PROPERTIES);
	            dlg.create();
	            if (dlg.open() != DialogResult.OK) {
	                return;
	            }
	            // After OK the edited row is redrawn, the list saved and the status bar refreshed;
	            // Cancel skips all three.
	            t.refreshObject(settings);
	            saveList(getCurrentList(), t);
                refresh();
	        }
	    };
    };
    
    private ActionButton quickDocumentAction;
    
    {
        /**
         * Provides access to the Quick Document settings.
         */
        quickDocumentAction = new ActionButton("Quick Document...", null, 0,
            "Enables you to change the settings for Quick Documents.") {
	        // Edits the shared Quick Document settings from AppContext. activateQuickDocument
	        // calls this with a null event, which onSelected does not read.
	        public void onSelected(SelectionEvent e) {
	            AgentSettings s = AppContext.getInstance().getQuickDocument();
	            DocumentPropertiesDialog dlg = new DocumentPropertiesDialog(shell, s,
	                    DocumentPropertiesDialog.QUICK_DOCUMENT);
	            dlg.create();
	            if (dlg.open() != DialogResult.OK) {
	                return;
	            }
	            // The Quick Document is saved through its own document set, not through a tab, and
	            // a failure is reported in a dialog.
	            try {
                    s.getDocumentSet().save();
                } catch (Exception ex) {
                    WidgetUtils.showException(ex);
                }
	        }
	    };
    };

    private final ActionButton saveAsAction;
	
    /**
     * Saves a Document List to another SDL.
     */
    {
        saveAsAction = new ActionButton("Save &As...", null, 0,
            "Saves the Document List to an SDL file.", "Save As",
            ImageCache.loadImage("saveas_edit.gif"),
            ImageCache.loadDisabledImage("saveas_edit.gif")) {
            public void onSelected(SelectionEvent e) {
                // saveListAs returns whether it saved; that result is used only when confirmClose
                // calls it directly.
                saveListAs();
            }
        };
    };

    /**
     * Selects all documents in the current list.
     */
    private final ActionButton selectAllAction;
    
    {
        selectAllAction = new ActionButton("Select &All", "Ctrl+A", SWT.CONTROL | 'A',
            "Selects all documents.") {
            public void onSelected(SelectionEvent e) {
                // Selects every object in the active table; refresh then enables the item actions.
                ObjectTable t = getCurrentItems();
                t.setSelectedObjects(t.getObjects());
                refresh();
            }
        };
    };
    
    private final ActionButton selectDueAction;
    
    {
        /**
         * Selects documents that are due for an update.
         */
        selectDueAction = new ActionButton("Select &Due", "Ctrl+D", SWT.CONTROL | 'D',
            "Selects documents that are due.") {
	        // Selects exactly the documents whose isDue is true; with none due the selection
	        // becomes empty.
	        public void onSelected(SelectionEvent e) {
	            ObjectTable t = getCurrentItems();
	            Object[] ao = t.getObjects();
	            List l = new ArrayList();
	            for (int i = 0; i < ao.length; i++) {
	                AgentSettings item = (AgentSettings) ao[i];
	                if (item.isDue()) {
	                    l.add(item);
	                }
	            }
	            t.setSelectedObjects(l.toArray());
			    refresh();
	        }
	    };
    }

    /**
     * Determines whether to show the status bar or not.
     */
    private final ActionButton statusBarAction = new ActionButton("&Status Bar",
            null, 0, "Shows or hides the status bar.") {
            // Toggles the stored setting and applies it through setSelected, as autoUpdateAction
            // does.
            public void onSelected(SelectionEvent e) {
                boolean select = !settings.isStatusbar();
                settings.setStatusbar(select);
                setSelected(select);
            }
            
            public void setSelected(boolean selected) {
                super.setSelected(selected);
                // The split form's bottom edge is attached to the status bar when it is shown, or
                // to the window's bottom edge (100 percent) when hidden, so the lists take the
                // freed space.
                FormData d = (FormData) splitForm.getLayoutData();
                if (selected) {
                    d.bottom = new FormAttachment(statusBar);
                } else {
                    d.bottom = new FormAttachment(100);
                }
                statusBar.setVisible(selected);
                // Without this layout pass the changed attachments would not take effect until the
                // next resize.
                shell.layout(true);
            }
        };
    
    private final ActionButton toolBarAction;
    
    private ToolBar toolBar;
    
    {
        /**
         * Determines whether to show the toolbar or not.
         */
        toolBarAction = new ActionButton("&Tool Bar", null, 0,
            "Shows or hides the toolbar.") {
	        public void onSelected(SelectionEvent e) {
	            boolean select = !settings.isToolbar();
	            settings.setToolbar(select);
	            setSelected(select);
	        }
	        
	        public void setSelected(boolean selected) {
		        super.setSelected(selected);
		        FormData d = (FormData) splitForm.getLayoutData();
		        if (selected) {
		            // Attached under the toolbar when shown, or to the top of the window (0
		            // percent) when hidden; the separator and toolbar are hidden together.
		            d.top = new FormAttachment(toolBar);
		        } else {
		            d.top = new FormAttachment(0);		            
		        }
		        toolBarSeparator.setVisible(selected);
	            toolBar.setVisible(selected);
	            shell.layout(true);
	        }
	    };
	};
	
    /**
     * Created in createLayout over the item list view; addTab adds each list to it and closeTabAt
     * removes it, and exitApplication clears it.
     */
    private ExpiryTimer autoUpdater;
    
	/**
	 * Updates the current/selected documents.
	 */
	private final ActionButton updateAction;
	
	private final ActionButton updateAllAction;
	
	private final ActionButton updateDueAction;

	private final ActionButton updateFullyAction;
	
	private MenuItem updateMenuItem;
	
	{
	    // Updates the selected documents with conditional updating left as configured; with
	    // nothing selected a message appears in the status bar instead.
	    updateAction = new ActionButton("&Update", "F5", SWT.F5,
            "Updates the selected documents.", "Update",
            ImageCache.loadImage("update.gif"),
            ImageCache.loadDisabledImage("update.gif")) {
	        public void onSelected(SelectionEvent e) {
	            AgentSettings[] items = getSelectedItems();
	            if (items.length == 0) {
	                statusBar.showMessage("No documents selected.", 2);
	                return;
	            }
	            updateDocuments(items, false);
	        }
	    };
	    
	    updateAllAction = new ActionButton("Update All", "Shift+F5",
	            SWT.F5 | SWT.SHIFT, "Updates all documents.") {
	            public void onSelected(SelectionEvent e) {
	                // The table's objects come as Object[], so they are copied into an
	                // AgentSettings array before being handed on.
	                Object[] ao = getCurrentItems().getObjects();
	                AgentSettings[] items = new AgentSettings[ao.length];
	                System.arraycopy(ao, 0, items, 0, items.length);
	                updateDocuments(items, false);
	            }
	        };
	        
	    // Collects due documents in two passes: the first counts, the second fills an array of
	    // exactly that size. For example, 5 documents with 2 due give a 2-element array.
	    updateDueAction = new ActionButton("Update Due",
	            "Ctrl+Shift+F5", SWT.F5 | SWT.CONTROL | SWT.SHIFT,
	            "Updates documents that are due.") {
	            public void onSelected(SelectionEvent e) {
	                Object[] ao = getCurrentItems().getObjects();
	                AgentSettings[] items = new AgentSettings[ao.length];
	                System.arraycopy(ao, 0, items, 0, items.length);

	                int count = 0;
	                for (int i = 0; i < items.length; i++) {
	                    if (items[i].isDue()) {
	                        count += 1;
	                    }
	                }
	                // With nothing due, a short status bar message appears and no update starts.
	                if (count == 0) {
	                    statusBar.showMessage("No items are due.", 2);
	                    return;
	                }
	                AgentSettings[] dueItems = new AgentSettings[count];
	                int index = 0;
	                for (int i = 0; i < items.length && index < count; i++) {
	                    if (items[i].isDue()) {
	                    	dueItems[index++] = items[i];
	                    }
	                }
	                updateDocuments(dueItems, false);
	            }
	        };
	    
	    // Same as Update except that updateDocuments turns off conditional updating on each copy.
	    updateFullyAction = new ActionButton("Update Fully",
	            "Ctrl+F5", SWT.F5 | SWT.CONTROL,
	            "Forces a full update of the selected documents.") {
	            public void onSelected(SelectionEvent e) {
	                AgentSettings[] items = getSelectedItems();
	                if (items.length == 0) {
	                    statusBar.showMessage("No documents selected.", 2);
	                    return;
	                }
	                updateDocuments(items, true);
	            }
	        };
	}
        
    /**
     * Drawn under the toolbar and hidden with it by toolBarAction.
     */
    private Label toolBarSeparator;
    
    private ItemDragHandler itemDragHandler = new ItemDragHandler();
	
	/**
	 * Drag source on the item list view's table; disposed in exitApplication.
	 */
	private DragSource dragSource;
	
	/**
	 * Taken by UpdateCounter before it posts a completion message and released by
	 * SunriseMessageTask after showing it, so one completion message is handled at a time.
	 */
	private Sync updateLock = new Mutex();
    
	/**
	 * Its layout data is edited by the toolbar and status bar actions, and its weights are saved
	 * at exit.
	 */
	private SashForm splitForm;

	/**
	 * Holds a SWT-based list view of items.
	 */
	private DocumentList itemListView;

	/**
	 * Accepts files dropped on the tab folder; disposed in exitApplication.
	 */
	private DropTarget dropTarget;
	
	/**
     * List of opened SDLs.
     */
	private CTabFolder tabFolder;
  
    private Composite leftComposite;
    
    /**
     * Close and column actions for the tab folder; refresh attaches it only while a list is open.
     */
    private Menu contextMenu;
    /**
	 * Shows selection status. 
	 */
	private StatusBar statusBar;

	/**
	 * Cached instance to the base window title.
	 */
	private final String windowTitleBase = new StringBuffer(String.valueOf(ApplicationInfo.getDisplayName()))
	        .append(" ").append(ApplicationInfo.getVersion()).toString();

    /**
     * The tray item for when Sunrise is minimized to the system tray / notification area.
     */
    private TrayItem trayItem;
    
    /**
     * Shown when the tray icon asks for a context menu.
     */
    private Menu trayMenu;
    
    /**
     * Restores the window from the system tray.
     */
    private final ActionButton showAction = new ActionButton("Show") {
        // The default item of the tray menu.
        public void onSelected(SelectionEvent e) {
            restoreFromTray();
        }
    };
    
    /**
     * Fires once a day to redraw the tables; cancelled in exitApplication.
     */
    private final Timer midnightTimer = new Timer();
                
    /**
     * Creates an instance of Sunrise.
     */
    public MainWindow() {
        // No parent shell; the window has the normal title bar controls and a border.
        super(null, SWT.SHELL_TRIM | SWT.BORDER);
        listWindowState = new WindowStateSaver(Preferences.userRoot().node(
            "sunrise/desktop/ui"), "mainwindow", shell, 500, 450);
        // createLayout makes the widgets and autoUpdater, restoreLayout applies stored settings to
        // them, and refresh then sets the actions' enabled state.
        createLayout();
        restoreLayout();
        refresh();
        
        // The first run is one second past the next midnight. For example, from any time today the
        // calendar becomes tomorrow 00:00:00, then 00:00:01.
        Calendar calendar = DateUtil.truncateToDay(Calendar.getInstance());
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        calendar.add(Calendar.SECOND, 1);
        // Repeats every 24 × 60 × 60 × 1000 = 86,400,000 ms.
        midnightTimer.scheduleAtFixedRate(new TimerTask() {
        	public void run() {
        		// The Timer thread must not touch SWT widgets, so the refresh is posted to the UI
        		// thread.
        		Display.getDefault().asyncExec(new TabRefresher());
        	}
        }, calendar.getTime(), 24L * 60L * 60L * 1000L);
    }

    /**
     * Restores the window from the tray, or brings it to the front.
     */
    public void activate() {
        // Restores the window if it sits in the tray, otherwise only raises it.
        if (isTrayShown()) {
            restoreFromTray();
        } else {
            shell.forceActive();
        }
    }

    /**
     * Opens the Quick Document dialog.
     */
    public void activateQuickDocument() {
        quickDocumentAction.onSelected(null);
    }

    /**
     * Adds the documents to the current list and saves it.
     */
    private void addItems(AgentSettings[] items) {
        // Each document goes into both the list model and the visible table, and the list is then
        // saved once for the whole batch.
        DocumentSet list = getCurrentList();
        ObjectTable t = getCurrentItems();
        for (int i = 0; i < items.length; i++) {
        	AgentSettings item = items[i];
            list.addDocument(item);
            t.addObject(item);
        }
        saveList(list, t);
    }

    /**
     * Runs when the window opens. Without a disk cache nothing happens; a cache reporting an
     * unfinished update is closed, deleted and opened again empty.
     */
    private void checkDownloadCache() {
        try {
            DiskCache cache = AppContext.getInstance().getDiskCache();
            if (cache == null) {
                return;
            }
            boolean clean = cache.isUpdateFinished();
            if (!clean) {
                MessageBox dialog = new MessageBox(shell, SWT.OK | SWT.ICON_WARNING);
                dialog.setText("Download Cache");
                dialog.setMessage("The download cache may have become corrupted.\n\n"
                        + "Sunrise will recreate the download cache.");
                dialog.open();
                // The close, delete and open order recreates the cache; an IOException from any of
                // these steps is reported in a dialog.
                cache.close();
                cache.delete();
                cache.open();
            }
        } catch (IOException ex) {
            WidgetUtils.showException(ex);
        }
    }

    /**
     * Prepares to close a List: offers to save a list that has no file yet and
     * records the list's file in the history.
     * @param tabItem  a Document List
     * @return  false if the operation was cancelled
     */
    private boolean prepareClose(CTabItem tabItem) {
        // Returns true for a tab with no document.
        final MainWindow window = this;
        DocumentTab tab = (DocumentTab) tabItem.getData();
        final DocumentSet list = tab.getDocument();
        if (list == null) {
            return true;
        }
        // An unsaved list brings the window out of the tray and selects its tab first, so the save
        // prompt refers to a list the user can see.
        if (list.isUnsaved()) {
           window.restoreFromTray();
           window.tabFolder.setSelection(tabItem);
           if (!confirmClose()) {
                return false;
            }
        }
        // Lists that have a file enter the recent files history, and the Open Recent menu is
        // rebuilt to show it.
        if (list.getFile() != null) {            
	        window.fileHistory.add(list.getFile());
	        window.recentFilesMenu.refresh();
        }
        return true;
    }

    /**
     * Returns false when the tab stays open. The steps run in order: refuse while updates are
     * pending, run prepareClose, save a modified table, then dispose the tab and drop it from the
     * auto-updater.
     */
    private boolean closeTabAt(int index) {
        CTabItem tabItem = tabFolder.getItem(index);
        DocumentTab tab = (DocumentTab) tabItem.getData();
        // A list with updates pending cannot close; the user is told to wait.
        if (tab.hasPending()) {
            MessageBox dialog = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
            dialog.setText("Close SDL");
            dialog.setMessage("Updates are currently active in this SDL.\n\n"
                    + "Please wait for the updates to finish.");
            dialog.open();
            return false;
        }
        if (!prepareClose(tabItem)) {
            return false;
        }
        
        ObjectTable t = tab.getObjectTable();
        DocumentSet list = tab.getDocument();
        // Column states and edits not yet stored are saved before the widgets go away.
        if (t.isModified()) {
            saveList(list, t);
        }
        Table table = (Table) tabItem.getControl();
        table.removeSelectionListener(selectionHandler);
        // Disposing fires the dispose listener added in addTab, which removes the tab from the
        // item list view.
        tabItem.dispose();
        refresh();
        // The list leaves the auto-updater schedule after refresh has run on the remaining tabs.
        autoUpdater.removeItem(list);
        return true;
    }
    
    private void copyItems() {
        copyToClipboard();
        refresh();
    }

    private void copyToClipboard() {
        AgentSettings[] items = getSelectedItems();
        AgentSettings[] itemCopies = new AgentSettings[items.length];
        for (int i = 0; i < items.length; i++) {
            // Each selected document is copied, so the clipboard holds its own objects.
            itemCopies[i] = items[i].copy();
        }
        // Only the document array transfer is offered, so only this application's paste can read
        // the data.
        clipboard.setContents(
            new Object[] { itemCopies },
            new Transfer[] { DocumentArrayTransfer.getInstance() });
    }
    
    private CTabItem addTab(DocumentSet list) {
        // SWT.CLOSE gives the tab a close button, whose event is caught by the tab folder listener
        // in createLayout.
        CTabItem tabItem = new CTabItem(tabFolder, SWT.CLOSE);
        tabItem.setImage(ImageCache.loadImage("channel.gif"));
        // A multi-selection table with full-row selection and the list context menu.
        Table table = new Table(tabFolder, SWT.FULL_SELECTION | SWT.MULTI);
        table.setMenu(this.listContextMenu);
        table.addSelectionListener(selectionHandler);
        table.addSelectionListener(selectionListener);
        tabItem.setControl(table);        
        
        // The DocumentTab is stored as the tab's data; every lookup from a tab item back to its
        // list and table goes through it.
        final DocumentTab n = new DocumentTab(list, tabItem, table);
        tabItem.setData(n);
        
        // Allow dragging and dropping documents
	    DragSource s = new DragSource(table, DND.DROP_MOVE);	    
	    // Rows dragged from this table carry document arrays and are handled by dragHandler.
	    s.setTransfer(new Transfer[] { DocumentArrayTransfer.getInstance() });
	    s.addDragListener(dragHandler);
	
	    // The table accepts documents dragged from the item list view (itemDragHandler) and files
	    // from the desktop (listDropHandler).
	    DropTarget t = new DropTarget(table, DND.DROP_MOVE);
	    t.setTransfer(new Transfer[] {
	    		DocumentArrayTransfer.getInstance(),
        		FileTransfer.getInstance()
	    });
	    t.addDropListener(itemDragHandler);
	    t.addDropListener(listDropHandler);
                
        tabItem.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                itemListView.removeTab(n);
            }
        });
        
        // The new tab is registered with the item list view and its list with the auto-updater.
        itemListView.addTab(n);
        autoUpdater.addItem(list);
        return tabItem;
    }

    /**
     * Moves the selected documents onto the clipboard.
     */
    private void cutItems() {
        copyToClipboard();
        removeItems(getSelectedItems());
        refresh();
    }
    
    /**
     * Recomputes the enabled state of every action group, the Update menu, the tab context menu,
     * the window title and the status bar from the open tabs, the selection and the clipboard.
     */
    public void refresh() {
        ObjectTable t = getCurrentItems();
        boolean anyLists = tabFolder.getItemCount() > 0;
        boolean anyItems = t != null && t.getSelectionCount() > 0;
        
        DocumentArrayTransfer dat = DocumentArrayTransfer.getInstance();
        // Paste is offered only when one of the clipboard's current types is the document array
        // type.
        TransferData[] types = clipboard.getAvailableTypes();
        boolean supported = false;
        for (int i = 0; i < types.length; i++) {
            if (dat.isSupportedType(types[i])) {
                supported = true;
                break;
            }
        }

        listButtons.setButtonsEnabled(anyLists);
        updateMenuItem.setEnabled(anyLists);
        // The disabled image is set by hand because updateMenuItem is a cascade item and not an
        // ActionButton.
        updateMenuItem.setImage(anyLists ? updateAction.getImage() : updateAction.getDisabledImage());
        tabFolder.setMenu(anyLists ? contextMenu : null);
        pasteAction.setEnabled(anyLists && supported);
        pasteSpecialAction.setEnabled(anyLists && supported);
        itemButtonGroup.setButtonsEnabled(anyItems);
        
        // With no tab the title is the base title alone; otherwise the tab text comes first, as in
        // "news.sdl - " followed by the base title.
        final CTabItem selection = tabFolder.getSelection();
        if (selection == null) {
            updateTitle(null);
        } else {
            updateTitle(selection.getText());
            updateStatusBar();
        }
    }
    
    /**
     * Only documents whose status is IDLE are updated; the others are skipped silently. For
     * example, 3 documents with one already busy yield 2 update copies.
     */
    private void updateDocuments(AgentSettings[] items, boolean force) {
        int count = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i].getStatus() == Status.IDLE) {
                count += 1;
            }
        }
        AgentSettings[] filteredItems = new AgentSettings[count];
        int index = 0;
        for (int i = 0; i < items.length && index < count; i++) {
        	AgentSettings item = items[i];
            if (item.getStatus() == Status.IDLE) {
            	// The update works on a copy from createUpdateCopy, not on the listed document
            	// itself.
            	AgentSettings itemCopy = item.createUpdateCopy();
                // A forced update turns off conditional updating on the copy only.
                if (force) {
                    itemCopy.getSourceSpec().setConditionalUpdate(false);
                }
                filteredItems[index++] = itemCopy;
            }
        }
		// An AppException from the item list view is reported as a warning that another process is
		// updating.
		try {
			itemListView.update(filteredItems);
		} catch (AppException e) {
	        WidgetUtils.showWarning("Update", 
	                "Another Sunrise process is currently updating documents.\n\n" 
	                + "Please wait until the other process has finished updating.");
		}
    }
    
    /**
     * Refused while updates are active; otherwise the open lists are saved first, and a cancel
     * there keeps the application running.
     */
    private void exitApplication() {
        if (itemListView.isUpdating()) {
            MessageBox messageBox = new MessageBox(shell, SWT.OK
                    | SWT.ICON_ERROR);
            messageBox.setText("Exit");
            messageBox.setMessage("Cannot exit while updates are active.\n\n"
                    + "Please wait until the updates have completed.");
            messageBox.open();
            return;
        }
        if (!saveAllLists()) {
            return;
        }
        
        // The shutdown steps run under a busy cursor.
        BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
            public void run() {
                // Waits for updates to finish; an interruption skips the rest of the wait and
                // shutdown continues.
                try {
                    itemListView.waitForUpdates();
                } catch (InterruptedException e) {
                }
                
                autoUpdater.clear();
                midnightTimer.cancel();
                // Sash weights and window bounds are stored before shell.dispose, while splitForm
                // and the shell still exist.
                settings.setSashWeights(splitForm.getWeights());
                listWindowState.saveBounds();
                AppContext.getInstance().dispose();                
                desktop.stopServer();
                clipboard.dispose();
                dropTarget.dispose();
                dragSource.dispose();
                shell.dispose();
                ImageCache.clearCache();
            }
        });
    }

    /**
     * Returns clipboard text that is a URL (escaped with UrlUtil) or a path of an existing file;
     * otherwise null, also when the clipboard holds no text.
     */
    public String getClipboardPath() {
        String text = (String) clipboard.getContents(TextTransfer.getInstance());
        if (text != null) {
            // A matching URL is escaped and returned without any file check; other text is
            // returned only if a file exists at that path.
            boolean isUrl = UrlUtil.URL_PATTERN.matcher(text).matches();
            if (isUrl) {
                text = UrlUtil.escapeUrl(text);
            }
            if (isUrl || new File(text).exists()) {
                return text;
            }
        }
        return null;
    }

    private AgentSettings[] getSelectedItems() {
        ObjectTable t = getCurrentItems();
        // No open tab gives an empty array, so callers can test length instead of null.
        if (t == null) {
            return new AgentSettings[0];
        }
        Object[] objects = t.getSelectedObjects();
        AgentSettings[] items = new AgentSettings[objects.length];
        for (int i = 0; i < objects.length; i++) {
            items[i] = (AgentSettings) objects[i];
        }
        return items;
    }
    
    /**
     * Both lookups return null when no tab is open; most callers are actions that listButtons
     * disables in that case.
     */
    private DocumentSet getCurrentList() {
        CTabItem selection = tabFolder.getSelection();
        if (selection == null) {
            return null;
        }
        DocumentTab tab = (DocumentTab) selection.getData();
        return tab.getDocument();
    }

    private ObjectTable getCurrentItems() {
        CTabItem selection = tabFolder.getSelection();
        if (selection == null) {
            return null;
        }
        DocumentTab tab = (DocumentTab) selection.getData();
        return tab.getObjectTable();
    }

    /**
     * Returns the item list view.
     */
    public DocumentList getListView() {
        return itemListView;
    }
    
    private void createLayout() {
        Display display = Display.getCurrent();
  
        // The toolbar, separator, split form and status bar are stacked in a FormLayout built
        // further down.
        toolBar = new ToolBar(shell, SWT.FLAT | SWT.HORIZONTAL | SWT.SHADOW_OUT);

        toolBarSeparator = new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.SHADOW_NONE);
        toolBarSeparator.setBackground(display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));

        // The vertical SashForm holds the tab folder in its first pane and the item list view in
        // its second.
        splitForm = new SashForm(shell, SWT.VERTICAL);	        
        leftComposite = new Composite(splitForm, SWT.NONE);
        final GridBuilder gb = new GridBuilder(leftComposite, 1, 1, 0, 0);
        tabFolder = new CTabFolder(leftComposite, SWT.FLAT);
        Color c1 = display.getSystemColor(SWT.COLOR_TITLE_BACKGROUND);
        Color c2 = display.getSystemColor(SWT.COLOR_TITLE_BACKGROUND_GRADIENT);
        // The selected tab is drawn with the title bar gradient colours, from c1 to c2 across the
        // full width.
        tabFolder.setSelectionBackground(new Color[] { c1, c2 }, new int[] { 100 }, true);
        tabFolder.setSelectionForeground(display.getSystemColor(SWT.COLOR_TITLE_FOREGROUND));
        tabFolder.marginWidth = 0;
        tabFolder.marginHeight = 0;
        tabFolder.addCTabFolder2Listener(new CTabFolder2Adapter() {
        	// closeTabAt closes and disposes the tab itself when allowed; doit is set to false so
        	// the folder never disposes the item on its own, even when closing is refused.
        	public void close(CTabFolderEvent event) {
        		closeTabAt(tabFolder.indexOf((CTabItem) event.item));
        		event.doit = false;
        	}
        });
        gb.add(tabFolder, GridSpec.fillBoth(0, 0));
        Label s1 = new Label(leftComposite, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.SHADOW_OUT);
        gb.add(s1, GridSpec.FILL_HORIZONTAL);
        
        Composite rightComposite = new Composite(splitForm, SWT.NONE);
        GridBuilder gb2 = new GridBuilder(rightComposite, 1, 1, 0, 0);
        ViewForm right = new ViewForm(rightComposite, SWT.FLAT);
        gb2.add(right, GridSpec.fillBoth(0, 0));
        Label s2 = new Label(rightComposite, SWT.SEPARATOR | SWT.HORIZONTAL | SWT.SHADOW_OUT);
        gb2.add(s2, GridSpec.FILL_HORIZONTAL);
        // The item list view sits in a ViewForm, with its header at the top left.
        itemListView = new DocumentList(right, false);
        right.setContent(itemListView.getTableTree());
        right.setTopLeft(itemListView.getHeader());
        
        // UpdateRefresher refreshes the window after each update, and UpdateCounter gathers
        // results for the completion message.
        itemListView.addUpdateListener(new UpdateRefresher());
        itemListView.addUpdateListener(new UpdateCounter());
        // Documents dragged from a tab and HTML files can be dropped onto the item list view.
        itemListView.getDropTarget().addDropListener(dragHandler);
        itemListView.getDropTarget().addDropListener(fileDropHandler);
        // Lets the item list view call this window's refresh.
        itemListView.getRefreshList().add(this);

        statusBar = new StatusBar(shell);

	    FormLayout layout = new FormLayout();
	    layout.marginHeight = 0;
        layout.marginWidth = 0;
	    shell.setLayout(layout);
        FormData toolBarFormData = new FormData();
        toolBarFormData.top = new FormAttachment(0);
        toolBarFormData.left = new FormAttachment(0);
        toolBarFormData.right = new FormAttachment(100);
        toolBar.setLayoutData(toolBarFormData);
        
        FormData toolBarSeparatorFormData = new FormData();
        toolBarSeparatorFormData.height = 1;
        toolBarSeparatorFormData.top = new FormAttachment(toolBar);
        toolBarSeparatorFormData.left = new FormAttachment(0);
        toolBarSeparatorFormData.right = new FormAttachment(100);
        toolBarSeparator.setLayoutData(toolBarSeparatorFormData);
        
        // The split form fills the space between the toolbar separator and the status bar; the two
        // show/hide actions change these attachments later.
        FormData tabFormData = new FormData();
        tabFormData.top = new FormAttachment(toolBarSeparator, 0);
        tabFormData.left = new FormAttachment(0);
        tabFormData.right = new FormAttachment(100);
        tabFormData.bottom = new FormAttachment(statusBar);
        splitForm.setLayoutData(tabFormData);
            
	    FormData statusFormData = new FormData();
	    statusFormData.bottom = new FormAttachment(100);
	    statusFormData.left = new FormAttachment(0);
	    statusFormData.right = new FormAttachment(100);
	    statusBar.setLayoutData(statusFormData);

        Menu menu = new Menu(shell, SWT.BAR);
        shell.setMenuBar(menu);
        
        MenuItem subItem = new MenuItem(menu, SWT.CASCADE);
        subItem.setText("&File");	        
        Menu subMenu = new Menu(subItem);
        subItem.setMenu(subMenu);
        newItemWizardAction.addMenuItem(subMenu);
        newDocumentAction.addMenuItem(subMenu);
        new MenuItem(subMenu, SWT.SEPARATOR);
        // The shared action's menu label is shortened to "Open" here; the toolbar keeps the longer
        // label.
        MenuItem openItem = openAction.addMenuItem(subMenu);
        openItem.setText("&Open...\tCtrl+O");
        MenuItem openRecentItem = new MenuItem(subMenu, SWT.CASCADE);
        openRecentItem.setText("Open &Recent");
        openRecentItem.setData("message", "Opens a Document List that was recently accessed.");
        Menu openRecentMenu = new Menu(openRecentItem);
        openRecentItem.setMenu(openRecentMenu);
        // The Open Recent menu is built from fileHistory; the listener runs when an entry is
        // chosen.
        recentFilesMenu = new RecentFilesMenu(fileHistory,
                openRecentItem, new FileOpenListener() {
                public void open(File file) {
                	// For a missing file the user may drop it from the history; in either case
                	// nothing is opened.
                	if (!file.exists()) {
                        MessageBox dialog = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_WARNING);
        	            dialog.setText("File Not Found");
        	            dialog.setMessage("The SDL file could not be found.\n"
        	                + "It may have been moved, renamed or deleted.\n\n"
    	                    + "Remove the file from the list?");
        	            if (dialog.open() == SWT.YES) {
        	                fileHistory.remove(file);
        	                recentFilesMenu.refresh();
        	            }
	                	return;
	                }
	                openFile(file);
                }
        });
        new MenuItem(subMenu, SWT.SEPARATOR);
        saveAsAction.addMenuItem(subMenu);
        closeAction.addMenuItem(subMenu);
        new MenuItem(subMenu, SWT.SEPARATOR);
        // A cascade item, not an action, so refresh enables it and swaps its image itself.
        updateMenuItem = new MenuItem(subMenu, SWT.CASCADE);
        updateMenuItem.setText("Update");
        updateMenuItem.setImage(ImageCache.loadImage("update.gif"));
        Menu updateMenu = new Menu(updateMenuItem);
        updateMenuItem.setMenu(updateMenu);
        updateAction.addPushMenuItem(updateMenu);
        updateFullyAction.addMenuItem(updateMenu);
        new MenuItem(updateMenu, SWT.SEPARATOR);
        updateAllAction.addMenuItem(updateMenu);
        updateDueAction.addMenuItem(updateMenu);
        this.itemListView.getMenuAction().addMenuItem(subMenu);
        new MenuItem(subMenu, SWT.SEPARATOR);
        exitAction.addMenuItem(subMenu);

        subItem = new MenuItem(menu, SWT.CASCADE);
        subItem.setText("&Edit");
        subMenu = new Menu(subItem);
        subItem.setMenu(subMenu);
        cutAction.addMenuItem(subMenu);
        copyAction.addMenuItem(subMenu);
        pasteAction.addMenuItem(subMenu);
        pasteSpecialAction.addMenuItem(subMenu);
        new MenuItem(subMenu, SWT.SEPARATOR);
        deleteAction.addMenuItem(subMenu);
        propertiesAction.addMenuItem(subMenu);
        new MenuItem(subMenu, SWT.SEPARATOR);
        this.defaultPropertiesAction.addMenuItem(subMenu);
        formLoginsAction.addMenuItem(subMenu);
        categoriesAction.addMenuItem(subMenu);
        new MenuItem(subMenu, SWT.SEPARATOR);
        selectAllAction.addMenuItem(subMenu);
        selectDueAction.addMenuItem(subMenu);
        invertSelectionAction.addMenuItem(subMenu);
        
        subItem = new MenuItem(menu, SWT.CASCADE);
        subItem.setText("&Tools");  
        // The Tools and Help menus are created on the shell with SWT.DROP_DOWN, the File and Edit
        // menus on their cascade items.
        subMenu = new Menu(shell, SWT.DROP_DOWN);
        subItem.setMenu(subMenu);
        this.toolBarAction.addCheckMenuItem(subMenu);
        this.statusBarAction.addCheckMenuItem(subMenu);
        new MenuItem(subMenu, SWT.SEPARATOR);
        this.autoUpdateAction.addCheckMenuItem(subMenu);
        
        // The sync submenu appears only when Conduit reports it is installed and at least one user
        // exists, with one item per user.
        User[] users = User.getAll();
        if (Conduit.isInstalled() && users.length > 0) {
	        MenuItem syncItem = new MenuItem(subMenu, SWT.CASCADE);
	        syncItem.setText("HotSync");
	        Menu syncMenu = new Menu(syncItem);
	        syncItem.setMenu(syncMenu);
	        for (int i = 0; i < users.length; i++) {
	        	// Copied into a final local so each anonymous action keeps its own user.
	        	final User user = users[i];
	            ActionButton syncAction = new ActionButton(
	                    user.getName(), null, 0,
	                    new StringBuffer(
	                            "Configure HotSync settings for ")
	                            .append(user.getName())
	                            .append('.')
	                            .toString()) {
	                public void onSelected(SelectionEvent e) {
	                    SdlDialog dialog = new SdlDialog(shell, user);
	                    dialog.create();
	                    dialog.open();
	                }
	            };
	            syncAction.addMenuItem(syncMenu);
	        }
        }
        new MenuItem(subMenu, SWT.SEPARATOR);
        this.columnsAction.addMenuItem(subMenu);
        new MenuItem(subMenu, SWT.SEPARATOR);
        quickDocumentAction.addMenuItem(subMenu);
        new MenuItem(subMenu, SWT.SEPARATOR);
        preferencesAction.addMenuItem(subMenu);

        subItem = new MenuItem(menu, SWT.CASCADE);
        subItem.setText("&Help");
        subMenu = new Menu(shell, SWT.DROP_DOWN);
        subItem.setMenu(subMenu);
        helpContentsAction.addMenuItem(subMenu);	
        new MenuItem(subMenu, SWT.SEPARATOR);
        blogAction.addMenuItem(subMenu);
        forumAction.addMenuItem(subMenu);
        new MenuItem(subMenu, SWT.SEPARATOR);
        aboutAction.addMenuItem(subMenu);

        // The pop-up menu of every tab table, attached in addTab.
        listContextMenu = new Menu(shell, SWT.POP_UP);
        updateAction.addMenuItem(listContextMenu);
        new MenuItem(listContextMenu, SWT.SEPARATOR);
        cutAction.addMenuItem(listContextMenu);
        copyAction.addMenuItem(listContextMenu);
        pasteAction.addMenuItem(listContextMenu);
        new MenuItem(listContextMenu, SWT.SEPARATOR);
        newDocumentAction.addMenuItem(listContextMenu).setText("&New");
        deleteAction.addMenuItem(listContextMenu);
        new MenuItem(listContextMenu, SWT.SEPARATOR);
        propertiesAction.addMenuItem(listContextMenu);

        // Used as the drop-down of the toolbar's New Item Wizard button.
        Menu newDocumentMenu = new Menu(shell, SWT.POP_UP);
        newItemWizardAction.addMenuItem(newDocumentMenu);
        newDocumentAction.addMenuItem(newDocumentMenu);
        
        Menu updateDocMenu = new Menu(shell, SWT.POP_UP);
        updateAction.addPushMenuItem(updateDocMenu);
        updateFullyAction.addMenuItem(updateDocMenu);
        new MenuItem(updateDocMenu, SWT.SEPARATOR);
        updateAllAction.addMenuItem(updateDocMenu);
        updateDueAction.addMenuItem(updateDocMenu);
        
        // The toolbar buttons for New and Update carry drop-down menus made above.
        newItemWizardAction.addToolItemWithMenu(this.toolBar, newDocumentMenu);
        new ToolItem(this.toolBar, SWT.SEPARATOR);
        openAction.addToolItem(this.toolBar);
        saveAsAction.addToolItem(this.toolBar);
        new ToolItem(this.toolBar, SWT.SEPARATOR);
        updateAction.addToolItemWithMenu(this.toolBar, updateDocMenu);
        new ToolItem(this.toolBar, SWT.SEPARATOR);
        propertiesAction.addToolItem(this.toolBar);
        deleteAction.addToolItem(this.toolBar);
        new ToolItem(this.toolBar, SWT.SEPARATOR);
        cutAction.addToolItem(this.toolBar);
        copyAction.addToolItem(this.toolBar);
        pasteAction.addToolItem(this.toolBar);
        new ToolItem(this.toolBar, SWT.SEPARATOR);
        autoUpdateAction.addCheckToolItem(this.toolBar);
        new ToolItem(this.toolBar, SWT.SEPARATOR);
        helpContentsAction.addToolItem(this.toolBar);
        
        // Context menu for Document Lists
        contextMenu = new Menu(shell, SWT.POP_UP);
        // Tab folder context menu, shown only while a list is open.
        closeAction.addMenuItem(contextMenu);
        closeOthersAction.addMenuItem(contextMenu);
        closeAllAction.addMenuItem(contextMenu);        
        new MenuItem(contextMenu, SWT.SEPARATOR);
        columnsAction.addMenuItem(contextMenu);
        
        trayMenu = new Menu(shell, SWT.POP_UP);
        // Show is both the first item and the default item of the tray menu.
        trayMenu.setDefaultItem(showAction.addMenuItem(trayMenu));
        autoUpdateAction.addCheckMenuItem(trayMenu);
        new MenuItem(trayMenu, SWT.SEPARATOR);
        exitAction.addMenuItem(trayMenu);
        
        // Every menu is registered with the status bar, including the item list view's context and
        // header menus.
        statusBar.addMenu(menu);
        statusBar.addMenu(listContextMenu);
        statusBar.addMenu(newDocumentMenu);
        statusBar.addMenu(contextMenu);
        statusBar.addMenu(updateDocMenu);
        statusBar.addMenu(itemListView.getContextMenu());
        statusBar.addMenu(itemListView.getHeaderMenu());
        
        // Everything in listButtons is enabled by refresh only while at least one tab is open.
        listButtons.addButton(closeAction);
        listButtons.addButton(closeOthersAction);
        listButtons.addButton(closeAllAction);
        listButtons.addButton(columnsAction);
        listButtons.addButton(defaultPropertiesAction);
        listButtons.addButton(formLoginsAction);
        listButtons.addButton(invertSelectionAction);
        listButtons.addButton(newDocumentAction);
        listButtons.addButton(pasteAction);
        listButtons.addButton(pasteSpecialAction);
        listButtons.addButton(saveAsAction);
        listButtons.addButton(selectAllAction);
        listButtons.addButton(selectDueAction);
        listButtons.addButton(updateAction);
        listButtons.addButton(updateAllAction);
        listButtons.addButton(updateDueAction);
        listButtons.addButton(updateFullyAction);
        
        // These need a selection; they start disabled because no tab is open yet.
        itemButtonGroup.addButton(cutAction);
        itemButtonGroup.addButton(copyAction);
        itemButtonGroup.addButton(deleteAction);
        itemButtonGroup.addButton(propertiesAction);
        itemButtonGroup.setButtonsEnabled(false);
                
        tabFolder.addSelectionListener(selectionHandler);
        // The same forwarder also listens to shell events.
        shell.addShellListener(selectionHandler);
        
        /**
         * Supports dropping files onto the tab folder.
         */
	    dropTarget = new DropTarget(tabFolder, DND.DROP_MOVE);
	    // Only files are accepted on the tab folder; listDropHandler allows just SDL files there
	    // while no list is open.
	    dropTarget.setTransfer(new Transfer[] {
	        FileTransfer.getInstance()
	    });
        dropTarget.addDropListener(listDropHandler);
	    
	    autoUpdater = new ExpiryTimer(itemListView);
        // These events may come from the updater's own thread, so the tray tooltip is updated on
        // the UI thread.
        autoUpdater.addUpdateListener(new AutoUpdateListener() {
            public void enabledChanged(AutoUpdateEvent event) {
                Display.getDefault().asyncExec(new EnabledTooltipUpdater());
            }
            public void nextTimeChanged(AutoUpdateEvent event) {
                Display.getDefault().asyncExec(new NextTimeTooltipUpdater());
            }
        });
	    
	    // Rows of the item list view can be dragged into a Document List, handled by
	    // itemDragHandler.
	    dragSource = new DragSource(itemListView.getTableTree().getTable(), DND.DROP_MOVE);
	    dragSource.setTransfer(new Transfer[] { DocumentArrayTransfer.getInstance() });
	    dragSource.addDragListener(itemDragHandler);
	    
        shell.setImages(new Image[] {   
            ImageCache.loadImage("icon16.gif"),
            ImageCache.loadImage("icon32.gif")
        });
        
        shell.addShellListener(new ShellAdapter() {
            public void shellClosed(ShellEvent e) {
                // The shell is never closed directly: the close button either hides it in the tray
                // or runs exitApplication, which may refuse.
                e.doit = false;
                if (settings.isMinimizeToTray()) {
                	minimizeToTray();
                } else {
                	exitApplication();
                }
            }
        });
    }

    /**
     * True exactly while a tray icon exists; minimizeToTray creates it and restoreFromTray
     * disposes it and sets the field to null.
     */
    public boolean isTrayShown() {
        if (trayItem != null) {
            return true;
        }
        return false;
    }
    
    public void minimizeToTray() {
    	final Display display = Display.getCurrent();
    	Tray tray = display.getSystemTray();
    	// Without a system tray the window is only minimized, so that it can be brought back.
    	if (tray == null) {
    	    shell.setMinimized(true);
    	    shell.setVisible(true);
    	    return;
    	}
        // The shell is hidden and a tray icon takes its place.
        shell.setMinimized(true);
    	shell.setVisible(false);
        trayItem = new TrayItem(tray, SWT.NULL);
        trayItem.setImage(ImageCache.loadImage("icon16.gif"));
        trayItem.setVisible(true);
        trayItem.setToolTipText(ApplicationInfo.getDisplayName());
        // Right-click (MenuDetect) on the icon shows the tray menu; double-click (default
        // selection) restores the window.
        trayItem.addListener(SWT.MenuDetect, new Listener() {
			public void handleEvent(Event event) {
				trayMenu.setVisible(true);
			}
        });
	    trayItem.addSelectionListener(new SelectionAdapter() {
	        public void widgetDefaultSelected(SelectionEvent e) {
	            restoreFromTray();
	        }
	    });
        // Sets the tooltip with the AutoUpdate state, replacing the display name just set.
        updateTrayTooltip();
	}

    public void openFile(final File f) {
        BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
            public void run() {
                try {
                    // The loaded list is compared by identity with each open tab's document; a
                    // matching tab is selected instead of opening a second one.
                    DocumentSet list = fileService.open(f);
                    // Determine if this list is already opened and find the associated tab
                    int count = tabFolder.getItemCount();
                    for (int i = 0; i < count; i++) {
                        CTabItem tabItem = tabFolder.getItem(i);
                        DocumentTab tab = (DocumentTab) tabItem.getData();
                        if (list == tab.getDocument()) {
	                        tabFolder.setSelection(i);
	                        tabFolder.getSelection().getControl().setFocus();                           
                            return;
                        }
                    }
                    // Otherwise a new tab is added, selected and focused; read errors are shown in
                    // a dialog.
                    CTabItem tabItem = addTab(list);
                    tabFolder.setSelection(tabItem);
                    tabItem.getControl().setFocus();
    		        refresh();
                } catch (final IOException ex) {
                    WidgetUtils.showException(ex);
                }
            }
        });
    }

    private void pasteItems() {
        // Only called from enabled paste actions, which refresh allows only when the clipboard has
        // document data.
        AgentSettings[] items = (AgentSettings[]) clipboard.getContents(DocumentArrayTransfer.getInstance());
        assert items != null : "Clipboard contents cannot be null.";
        addItems(items);
        getCurrentItems().setSelectedObjects(items);
        refresh();
    }

    private void pasteAsNew() {
        // Takes the clipboard documents and, for each part the paste preferences exclude, replaces
        // it with the list default (when one exists and defaults are enabled) or with an empty
        // value.
        PasteSpecialPreferences prefs = PasteSpecialPreferences.getInstance();
        AgentSettings[] items = (AgentSettings[]) clipboard.getContents(DocumentArrayTransfer.getInstance());
        assert items != null : "Clipboard contents cannot be null.";
        
        DocumentSet list = getCurrentList();
        AgentSettings defaultItem = list.getRoot();
        // Defaults are used only when the list has a root and the preference asks for it;
        // otherwise the empty values below apply.
        boolean anyDefaults = defaultItem != null && prefs.getUseDefaultSettings();
        
        for (int i = 0; i < items.length; i++) {
        	AgentSettings item = items[i];
            // For example, with category pasting off and no list default, every pasted document
            // loses its category.
            if (!prefs.getPasteCategory()) {
                if (anyDefaults) {
                    item.setCategory(defaultItem.getCategory());
                } else {
                    item.setCategory(null);
                }
            }
            if (!prefs.getPasteSchedules()) {
                if (anyDefaults) {
                    item.setSchedules(defaultItem.getSchedules());
                } else {
                    item.setSchedules(new EnabledValue[0]);
                }
            }
            if (!prefs.getPasteImageSettings()) {
                if (anyDefaults) {
                    item.setImageOptions(defaultItem.getImageOptions());
                } else {
                    item.setImageOptions(ImageSize.DEFAULT);
                }
            }
            if (!prefs.getPasteDestinations()) {
                if (anyDefaults) {
                    item.setDestinations(defaultItem.getDestinations());
                } else {
                    item.setDestinations(new ExportTarget[0]);
                }
            }
            // Without last conversion settings the timestamp becomes -1 and the output size 0.
            if (!prefs.getPasteLastConversionSettings()) {
                item.setTimestamp(-1L);
                item.setOutputSize(0);
            }
        }
        addItems(items);
        getCurrentItems().setSelectedObjects(items);
        refresh();
    }

    /**
     * Asks whether to save a list before closing it.
     * @return true if the list may close, false if not
     */
    private boolean confirmClose() {
        MessageBox messageBox = new MessageBox(tabFolder.getShell(), SWT.YES | SWT.NO | SWT.CANCEL | SWT.ICON_WARNING);
	    messageBox.setText("Save Document List");
	    messageBox.setMessage("Document List has not been saved yet.\n\nSave before closing?");
	    // YES returns whether saveListAs succeeded, so cancelling the save dialog also cancels the
	    // close; any result other than CANCEL or a failed save allows closing.
	    switch (messageBox.open()) {
		    case SWT.YES: {
		        return saveListAs();
		    }
		    case SWT.NO: {
		    	return true;
		    }
		    case SWT.CANCEL: {
		    	return false;
		    }
		    default: {
		    	return true;
		    }
	    }
    }

    /**
     * Removes the documents from the current list and saves it.
     */
    private void removeItems(AgentSettings[] items) {
        // The reverse of addItems: removes from the list and the table, then saves once.
        DocumentSet list = getCurrentList();
        ObjectTable t = getCurrentItems();
        for (int i = 0; i < items.length; i++) {
        	AgentSettings item = items[i];
            list.removeDocument(item);
            t.removeObject(item);
        }
        saveList(list, t);
    }

    public void restoreFromTray() {
    	if (trayItem == null) {
    		return;
    	}
    	shell.setMinimized(false);
    	shell.setVisible(true);
    	shell.forceActive();
        // The icon is disposed and the field cleared, which isTrayShown reads.
        trayItem.dispose();
    	trayItem = null;
    }

    /**
     * Reopens the Document Lists that were open at the last exit.
     */
    public void restoreOpenTabs() {
        // Paths and the active path were stored by saveAllLists at the last exit.
        String[] openTabs = settings.getOpenTabs();
        String active = settings.getActiveTab();
        for (int i = 0; i < openTabs.length; i++) {
            String path = openTabs[i];
            File f = new File(path);
            // Files that no longer exist are skipped without a message.
            if (!f.exists()) {
                continue;
            }
            try {
                CTabItem tabItem = addTab(fileService.open(f));
                if (path.equals(active)) {
                    tabFolder.setSelection(tabItem);
                    tabItem.getControl().setFocus();
                }
            } catch (Exception ex) {
                // A list that fails to load is skipped; the others still open.
                ex.printStackTrace();
            }
        }
        // When the stored active tab did not reopen, the first tab is selected.
        if (tabFolder.getSelection() == null && tabFolder.getItemCount() > 0) { 
            tabFolder.setSelection(0);
            tabFolder.getSelection().getControl().setFocus();
        }
    }

    /**
     * Saves a Document List to its file.
     */
    private void saveList(DocumentSet list, ObjectTable t) {
        try {
            // Update the disk copy
            list.getState().setColumnStates(t.getColumnStates());
            fileService.store(list);
            // The modified flag is cleared only after a successful store, so a failed save is
            // tried again on close or exit.
            t.setModified(false);
        } catch (IOException ex) {
            WidgetUtils.showException(ex);
        }
    }

    /**
     * Saves the current Document List to a different file.
     * @return true if saved, false if cancelled
     */
    private boolean saveListAs() {
        FileDialog fileDialog = new FileDialog(tabFolder.getShell(), SWT.SAVE);
        fileDialog.setText("Save SDL file");
        fileDialog.setFilterNames(new String[] {"Sunrise Document List (*.sdl)"});
        fileDialog.setFilterExtensions(new String[] {"*.sdl"});
        fileDialog.setFilterPath(settings.getLastOpenedDirectory());
        File file = null;
        // Repeats until a usable file is chosen; Cancel returns false with nothing saved.
        while (file == null) {
            String path = fileDialog.open();
            if (path == null) {
                return false;
            }
            file = new File(path);
            // Adds the extension when it is missing, before the checks below; for example, "news"
            // becomes "news.sdl".
            if (!file.getName().endsWith(".sdl")) {
                file = new File(file.getParentFile(),
                    new StringBuffer(String.valueOf(file.getName())).append(".sdl").toString());
            }
            
            // Determine if the file is already open in another tab
            boolean opened = false;
            // Files of other tabs are checked; the active tab may be saved again over its own
            // file.
            for (int i = 0, size = tabFolder.getItemCount(); i < size; i++) {
                if (i == tabFolder.getSelectionIndex()) {
                    continue;
                }
                CTabItem tabItem = tabFolder.getItem(i);
                DocumentTab tab = (DocumentTab) tabItem.getData();
                // A file already open in another tab is refused and the dialog shows again.
                if (file.equals(tab.getDocument().getFile())) {
                    opened = true;
                    break;
                }
            }
            
            if (opened) {
                MessageBox messageBox = new MessageBox(
                    tabFolder.getShell(), SWT.OK | SWT.ICON_ERROR);
                messageBox.setText("File Opened");
                messageBox.setMessage("This file is currently opened.\n\nPlease choose a different file.");
                messageBox.open();
                file = null;
                continue;
            }
            
            if (file != null) {
                // An existing file needs confirmation; answering No opens the dialog again.
                if (file.exists()) {
                    MessageBox messageBox = new MessageBox(
                        tabFolder.getShell(), SWT.YES | SWT.NO
                            | SWT.ICON_WARNING);
                    messageBox.setText("File Already Exists");
                    messageBox.setMessage(new StringBuffer(
                            "Overwrite existing file \"").append(
                            file.getName()).append('\"').toString());
                    if (messageBox.open() != SWT.YES) {
                        file = null;
                    }
                }
            }
        }
        settings.setLastOpenedDirectory(file.getParent());
        try {
            // Update the disk copy
	        CTabItem tabItem = tabFolder.getSelection();
            DocumentTab tab = (DocumentTab) tabItem.getData();
            DocumentSet list = tab.getDocument();
            // The active list takes the new file before storing, and the tab's text and tooltip
            // then show the name and full path.
            list.setFile(file);
            fileService.store(list);
            tabItem.setText(file.getName());
            tabItem.setToolTipText(file.getAbsolutePath());
	        refresh();
            return true;
        } catch (IOException ex) {
            WidgetUtils.showException(ex);
            return false;
        }
    }

    private void restoreLayout() {
        // Each setSelected call applies the stored state to its widgets, so this must run after
        // createLayout.
        toolBarAction.setSelected(settings.isToolbar());
        statusBarAction.setSelected(settings.isStatusbar());
        autoUpdateAction.setSelected(settings.isAutoUpdate());
        splitForm.setWeights(settings.getSashWeights());
        itemListView.restoreLayout();
        // The status bar gets the auto-updater created in createLayout.
        statusBar.setAutoUpdater(autoUpdater);
    }

    /**
     * Selects the tab holding this exact list object; if none holds it, the selection is
     * unchanged.
     */
    public void selectList(DocumentSet list) {
        CTabItem[] tabs = tabFolder.getItems();
        for (int i = 0; i < tabs.length; i++) {
            CTabItem item = tabs[i];
            if (((DocumentTab) item.getData()).getDocument() == list) {
        		tabFolder.setSelection(item);
        		break;
        	}
        }
    }

    public void selectItems(AgentSettings[] items) {
        // Needs a selected tab.
        getCurrentItems().setSelectedObjects(items);
    }

    /**
     * Shows the list's total count, the selected count and a size in kilobytes; the size covers
     * the selection, or all documents when nothing is selected.
     */
    private void updateStatusBar() {
        final CTabItem selection = tabFolder.getSelection();
        if (selection == null) {
            statusBar.setCounts(0, 0, 0);
        }
        else {
	        DocumentSet list = getCurrentList();
            AgentSettings[] allItems = list.getDocuments();
            AgentSettings[] currentItems = getSelectedItems();
            int selected = currentItems.length;
            if (selected == 0) {
                currentItems = allItems;
            }
            int size = 0;
            for (int i = 0; i < currentItems.length; i++) {
                // Size in whole kilobytes, rounded up
                size += (int) Math.ceil(currentItems[i].getSize() / 1024.0);
            }
            statusBar.setCounts(allItems.length, selected, size);
        }
    }
    
    private void updateTitle(String title) {
		if (title == null) {
		    shell.setText(windowTitleBase);
		} else {
			shell.setText(new StringBuffer(String.valueOf(title))
			        .append(" - ").append(windowTitleBase).toString());
		}		
    }
    
    private void updateTrayTooltip() {
    	if (trayItem == null) {
    		return;
    	}
        // The tooltip names the AutoUpdate state and, when it is enabled, the next update time in
        // relative form, or "<never>" when the next time is not positive.
        String tooltip = new StringBuffer("Sunrise Desktop\nAutoUpdate ").append(
                autoUpdater.isEnabled() ? "enabled" : "disabled").toString();
        if (autoUpdater.isEnabled()) {
            long nextUpdate = autoUpdater.getNextTime();
            tooltip = new StringBuffer(String.valueOf(tooltip)).append(
                    "\nNext Update: ").append(nextUpdate > 0 ? DateUtil
                            .formatRelative(new Date(nextUpdate))
                            : "<never>").toString();
        }
        trayItem.setToolTipText(tooltip);
    }

    /**
     * The cache check runs after the window is visible, so its warning has a parent on screen.
     */
    public void open() {
        shell.setVisible(true);
        checkDownloadCache();
    }

    /**
     * Saves the open lists and remembers them for the next start.
     * @return  true if saved, false if cancelled
     */
    private boolean saveAllLists() {
        // Walks every tab and stops at the first cancel; tabs after it are neither saved nor
        // recorded.
        List paths = new ArrayList();
        for (int i = 0; i < tabFolder.getItemCount(); i++) {
	        CTabItem tabItem = tabFolder.getItem(i);
            // prepareClose may ask to save a new list. A cancel there stops the whole save and the
            // exit.
            if (!prepareClose(tabItem)) {
                return false;
            }
            DocumentTab tab = (DocumentTab) tabItem.getData();
            DocumentSet list = tab.getDocument();
            // Lists without a file are not saved and are not reopened at the next start.
            if (list == null || list.getFile() == null) {
                continue;
            }
            ObjectTable t = tab.getObjectTable();
            if (t.isModified()) {
                saveList(list, t);
            }
            paths.add(list.getFile().getAbsolutePath());
        }
        // The open tab list is replaced each time, with only the files of lists that have one.
        settings.setOpenTabs((String[]) paths.toArray(new String[paths.size()]));
        
        DocumentSet list = getCurrentList();
        // The active tab is stored only when it has a file; otherwise the stored value is left as
        // it was.
        if (list != null && list.getFile() != null) {
            settings.setActiveTab(list.getFile().getAbsolutePath());
        }
        return true;
    }

    /**
     * Drags documents from a Document List; dropping them onto the item list view
     * updates them.
     */
    private class DocumentDragHandler extends DropTargetAdapter
    		implements DragSourceListener {

        /**
         * The documents read in dragSetData, kept until a drop on the item list view uses them.
         */
        private AgentSettings[] items;
		
	    public void dragFinished(DragSourceEvent event) {
	    }

	    /**
	     * Relies on dragFromList, which each dragStart sets, to tell where the current drag began.
	     */
	    public void dragOver(DropTargetEvent event) {
	        if (DocumentArrayTransfer.getInstance().isSupportedType(event.currentDataType)) {
                if (!dragFromList) {
                    // Document data dropped on the item list view is refused unless the drag
                    // started in a Document List (dragFromList true). Rows dragged out of the view
                    // itself cannot land back there.
                    event.detail = DND.DROP_NONE;
                }
	        }
	    }
	    
	    public void dragSetData(DragSourceEvent event) {
	    	if (DocumentArrayTransfer.getInstance().isSupportedType(event.dataType)) {
    	        items = getSelectedItems();
    	        event.data = items;
	        }    
	    }

	    /**
	     * A drag starts only with a selection in the active tab, and it marks the drag as coming
	     * from a list.
	     */
	    public void dragStart(DragSourceEvent event) {
	    	event.doit = getCurrentItems().getSelectionCount() > 0;
            dragFromList = true;
	    }

        public void drop(DropTargetEvent event) {
        	if (items == null) {
        		return;
        	}
            if (DocumentArrayTransfer.getInstance().isSupportedType(event.currentDataType)) {
                updateDocuments(items, false);
                // Cleared after use, so a later drop with no new dragSetData does nothing.
                items = null;
            }
        }
    }
    
    /**
     * Drags a document from the item list view into a Document List.
     */
    private class ItemDragHandler extends DropTargetAdapter
    		implements DragSourceListener {

        /**
         * The one document dragged from the item list view.
         */
        private AgentSettings item;
		
	    public void dragFinished(DragSourceEvent event) {
	    }

	    public void dragOver(DropTargetEvent event) {
	        if (DocumentArrayTransfer.getInstance().isSupportedType(event.currentDataType)) {
        		DocumentSet list = getCurrentList();
	        	if (list == null) {
	        		return;
	        	}
                // Dropping on a tab is refused for drags that began in a list, and for a document
                // the active list already contains.
                if (dragFromList || list.containsDocument(itemListView.getSelectedDocument())) {
                    event.detail = DND.DROP_NONE;
                }
	        }
	    }
	    
	    public void dragSetData(DragSourceEvent event) {
	    	if (DocumentArrayTransfer.getInstance().isSupportedType(event.dataType)) {
    	    	item = itemListView.getSelectedDocument();
    	    	event.data = new AgentSettings[] { item };
	        }    
	    }

	    /**
	     * Only a single selected row with no parent row can be dragged.
	     */
	    public void dragStart(DragSourceEvent event) {
	    	event.doit = itemListView.getTableTree().getSelectionCount() == 1
	    			&& itemListView.getTableTree().getSelection()[0].getParentItem() == null;
            dragFromList = false;
	    }

        public void drop(DropTargetEvent event) {
        	if (item == null) {
        		return;
        	}
            if (DocumentArrayTransfer.getInstance().isSupportedType(event.currentDataType)) {
                // A copy is added, so the list and the item list view do not share one object;
                // addItems also saves the list.
                AgentSettings newItem = item.copy();
                addItems(new AgentSettings[] { newItem });
            }
        }
    }

    /**
     * Accepts files dropped onto the item list view (HTML files become Quick Documents)
     * or onto the Document Lists (HTML and SDL files).
     */
    class ListDropHandler extends DropTargetAdapter {
        /**
         * True for the item list view's handler (HTML files become Quick Documents), false for tab
         * tables and the tab folder.
         */
        private final boolean quickDocument;

        ListDropHandler(boolean quickDocument) {
            this.quickDocument = quickDocument;
        }

        /**
         * Creates a document for an HTML file, titled after the page.
         */
        private AgentSettings createDocument(File file) throws IOException, SAXException {
            // Parses the HTML file for its title and returns new settings based on the matching
            // defaults; the stream is closed in every case.
            BufferedInputStream stream = null;
            try {
                stream = new BufferedInputStream(new FileInputStream(file));
                String uri = file.toURI().toString();
                InputSource source = new InputSource(uri);
                source.setByteStream(stream);
                String title = FeedParser.parseHtml(source).getTitle();
                // A page without a title is named after its file.
                if (title == null) {
                    title = file.getName();
                }
                // The Quick Document or the list's root gives the defaults. Without any, the
                // source is the file URI; with defaults, the copy gets the absolute file path.
                AgentSettings defaults = quickDocument ? AppContext.getInstance().getQuickDocument()
                        : getCurrentList().getRoot();
                AgentSettings item;
                if (defaults == null) {
                    item = new AgentSettings(title, new SourceSpec(uri));
                } else {
                    item = defaults.copy();
                    item.setName(title);
                    item.getSourceSpec().setUrl(file.getAbsolutePath());
                }
                return item;
            } finally {
                StreamUtils.close(stream);
            }
        }

        public void dragOver(DropTargetEvent event) {
            if (FileTransfer.getInstance().isSupportedType(event.currentDataType)) {
                String[] paths = (String[]) FileTransfer.getInstance().nativeToJava(event.currentDataType);
                // One unsuitable path rejects the whole drop. Under GTK the paths are not known
                // before the drop (null), so only drop checks them then.
                for (int i = 0; paths != null && i < paths.length; i++) {
                    // Paths are lower-cased, so extension tests ignore case here.
                    String path = paths[i].toLowerCase();
                    if (quickDocument) {
                        if (!path.endsWith(".html") && !path.endsWith(".htm")) {
                            event.detail = DND.DROP_NONE;
                            return;
                        }
                    } else if (getCurrentList() == null) {
                        // With no list open, only SDL files can be dropped, since HTML documents
                        // would have no list to join.
                        if (!path.endsWith(".sdl")) {
                            event.detail = DND.DROP_NONE;
                            return;
                        }
                    } else if (!path.endsWith(".html") && !path.endsWith(".htm") && !path.endsWith(".sdl")) {
                        event.detail = DND.DROP_NONE;
                        return;
                    }
                }
                return;
            }
        }

        public void drop(DropTargetEvent event) {
            if (FileTransfer.getInstance().isSupportedType(event.currentDataType)) {
                // The drop work runs under a busy cursor.
                BusyIndicator.showWhile(Display.getDefault(), new DropHandler(this, event));
            }
        }
    }

    /**
     * Reacts to finished updates on the UI thread.
     */
    class UpdateRefresher extends NoOpListener {
        public void updateFinished(UpdateEvent job) {
            // Posted to the UI thread because update events arrive from the update workers.
            Display.getDefault().asyncExec(new RefreshTask(MainWindow.this));
        }
    }

    /**
     * Counts updated and failed documents and reports them once no update is active.
     */
    class UpdateCounter implements UpdateListener {
        /**
         * The number of queued updates not yet finished or cancelled; when it reaches 0 a batch is
         * complete.
         */
        private SynchronizedInt activeCount;
        private SynchronizedInt failedCount;
        private SynchronizedInt updatedCount;

        UpdateCounter() {
            activeCount = new SynchronizedInt(0);
            failedCount = new SynchronizedInt(0);
            updatedCount = new SynchronizedInt(0);
        }

        public void updateCancelled(UpdateEvent job) {
            activeCount.decrement();
        }

        public void updateFinished(UpdateEvent job) {
            activeCount.decrement();
            DocumentState status = job.getWorker().getStatus();
            // Error states add to the failures and SUCCESS to the updates; any other state counts
            // toward neither.
            if (status.isError()) {
                failedCount.increment();
            } else if (status == DocumentState.SUCCESS) {
                updatedCount.increment();
            }
            // For example, 3 queued updates with 2 successes and 1 failure produce "2 document(s)
            // updated" followed by "(1 failed)".
            if (activeCount.get() == 0) {
                if (settings.isShowCompletionMessage() && (updatedCount.get() > 0 || failedCount.get() > 0)) {
                    try {
                        // Taking the lock here blocks while a previous message is still pending,
                        // until SunriseMessageTask releases it; an interruption skips this
                        // message.
                        updateLock.acquire();
                        StringBuffer buffer = new StringBuffer();
                        buffer.append(updatedCount.get()).append(" document(s) updated");
                        if (failedCount.get() > 0) {
                            buffer.append("\n(").append(failedCount.get()).append(" failed").append(')');
                        }
                        Display.getDefault().asyncExec(new SunriseMessageTask(buffer));
                    } catch (InterruptedException e) {
                    }
                }
                // The counts restart for the next batch whether or not a message was shown.
                updatedCount.set(0);
                failedCount.set(0);
            }
        }

        public void updateQueued(UpdateEvent job) {
            // Incremented when an update is queued; every finish or cancel decrements it.
            activeCount.increment();
        }

        public void updateStarted(UpdateEvent job) {
        }
    }

    /**
     * Opens the SDL files of a drop and makes documents of the other files: on the item list view
     * they are converted at once, on a Document List they are added and selected.
     */
    final class DropHandler implements Runnable {
        private final ListDropHandler owner;
        private final DropTargetEvent event;

        DropHandler(ListDropHandler owner, DropTargetEvent event) {
            this.owner = owner;
            this.event = event;
        }

        public void run() {
            try {
                List documents = new ArrayList();
                List sdlFiles = new ArrayList();
                // The drop data is the array of file paths.
                String[] files = (String[]) event.data;
                for (int i = 0; i < files.length; i++) {
                    String file = files[i];
                    File droppedFile = new File(file);
                    // Names ending in ".sdl", in any case, are opened as files, as dragOver
                    // accepts them. Every other file is loaded as settings before anything is
                    // opened, so one load failure aborts the whole drop.
                    if (file.toLowerCase().endsWith(".sdl")) {
                        sdlFiles.add(droppedFile);
                    } else {
                        documents.add(owner.createDocument(droppedFile));
                    }
                }
                // The drop is marked as a move once all non-SDL files have been loaded.
                event.detail = DND.DROP_MOVE;

                // SDL files open in tabs before the other documents are added to the active list.
                for (Iterator i = sdlFiles.iterator(); i.hasNext();) {
                    File file = (File) i.next();
                    openFile(file);
                }
                final AgentSettings[] items = (AgentSettings[]) documents
                        .toArray(new AgentSettings[documents.size()]);
                // On the item list view the items are converted at once. An AppException there
                // shows a notice instead of an error. Otherwise the items join the current list.
                if (owner.quickDocument) {
                    try {
                        itemListView.update(items);
                    } catch (AppException e) {
                        WidgetUtils.showWarning("Update",
                            "Another Sunrise process is currently updating documents.\n\n"
                            + "Please wait until the other process has finished updating.");
                    }
                } else {
                    // The added documents become the active table's selection.
                    addItems(items);
                    getCurrentItems().setSelectedObjects(items);
                    refresh();
                }
            } catch (Exception e) {
                WidgetUtils.showException(e);
            }
        }
    }

    /**
     * Shows the completion message as a notification popup, over the tray icon while the window
     * is in the tray. The message buffer is read when run() executes, not at construction.
     */
    final class SunriseMessageTask implements Runnable {
        private final StringBuffer message;

        SunriseMessageTask(StringBuffer message) {
            this.message = message;
        }

        public void run() {
            try {
                // The window may have closed before this queued task runs.
                if (!shell.isDisposed()) {
                    ToolTip tip = new ToolTip(shell, SWT.BALLOON | SWT.ICON_INFORMATION);
                    tip.setText("Sunrise");
                    tip.setMessage(message.toString());
                    tip.setAutoHide(true);
                    // While in the tray, the balloon is attached to the tray icon.
                    if (trayItem != null) {
                        trayItem.setToolTip(tip);
                    }
                    tip.setVisible(true);
                }
            } finally {
                // UpdateCounter took the lock before posting this task.
                updateLock.release();
            }
        }
    }

    /**
     * Redraws every tab's table at midnight, when the relative dates they show change.
     */
    final class TabRefresher implements Runnable {
        public void run() {
            // The Timer may fire after exit has disposed the widgets, so disposed widgets are
            // checked first.
            if (tabFolder.isDisposed() || itemListView.isDisposed()) {
                // Nothing to refresh once the widgets are disposed
            } else {
                CTabItem[] items = tabFolder.getItems();
                for (int index = 0; index < items.length; index++) {
                    DocumentTab tab = (DocumentTab) items[index].getData();
                    // Each tab's table is redrawn so text that depends on the current day is
                    // recomputed.
                    tab.getObjectTable().refreshAll();
                }
            }
        }
    }

    /**
     * Shows the new AutoUpdate state in the tray tooltip.
     */
    final class EnabledTooltipUpdater implements Runnable {
        public void run() {
            // Posted from the auto-updater listener in createLayout; updateTrayTooltip does
            // nothing while no tray icon exists.
            updateTrayTooltip();
        }
    }

    /**
     * Shows the new next update time in the tray tooltip.
     */
    final class NextTimeTooltipUpdater implements Runnable {
        public void run() {
            // Same tooltip update as EnabledTooltipUpdater, posted when the next update time
            // changes.
            updateTrayTooltip();
        }
    }
}
