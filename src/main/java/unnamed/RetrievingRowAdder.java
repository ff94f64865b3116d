package unnamed;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableTreeItem;

import unnamed.DocumentList.ProgressLabel;

public final class RetrievingRowAdder implements Runnable {

	public final ProgressLabel owner;

	private final ItemRef task;
	
	public RetrievingRowAdder(ProgressLabel monitor, ItemRef task) {
		this.owner = monitor;
		this.task = task;
	}
	
	/**
	 * Skipped once the monitor has stopped. Otherwise adds a "Retrieving" row for the node's
	 * URL and records it in the items map under the node, so later updates can find the row.
	 */
	public void run() {
		if (ProgressLabel.isDisposed(owner)) {
			return;
		}
		
		TableTreeItem item = new TableTreeItem(ProgressLabel.getItem(owner), SWT.NULL);
		CrawlNode h = task.getNode();
		item.setData(h);
		item.setText(0, h.getOriginalUrl());
		item.setText(1, "Retrieving");
		item.setFont(DocumentList.getFont(ProgressLabel.getDocumentList(owner)));
		
		Map m = DocumentList.getItems(ProgressLabel.getDocumentList(owner));
		
		m.put(h, item);
	}
}
