package unnamed;

import org.eclipse.swt.custom.CTabItem;

public final class TabRefresher implements Runnable {
	public final OwnerRef owner;

	public TabRefresher(OwnerRef owner) {
		this.owner = owner;
	}

	/**
	 * Does nothing if either the tab folder or the list view is disposed; otherwise refreshes
	 * every tab's object table.
	 */
	public void run() {
		if (MainWindow.tabFolderOf(OwnerRef.windowOf(owner)).isDisposed()
				|| MainWindow.listViewOf(OwnerRef.windowOf(owner)).isDisposed()) {
			// Nothing to refresh once the widgets are disposed
		} else {
			CTabItem[] items = MainWindow.tabFolderOf(OwnerRef.windowOf(owner)).getItems();
			for (int index = 0; index < items.length; index++) {
				// Every tab item's data must be a DocumentTab, or this cast throws.
				DocumentTab tab = (DocumentTab) items[index].getData();
				tab.getObjectTable().refresh();
				// This runs once per tab, each time with the current selection.
				MainWindow.listViewOf(OwnerRef.windowOf(owner)).updateItems(
						MainWindow.selectedItemsOf(OwnerRef.windowOf(owner)));
			}
		}
	}
}
