package unnamed;

import java.util.Map;

import org.eclipse.swt.custom.TableTreeItem;

import unnamed.DocumentList.ProgressLabel;

public final class ByteCountUpdater implements Runnable {

	public final ProgressLabel item;
	
	private final ProgressEvent info;
	
	public ByteCountUpdater(ProgressLabel monitor, ProgressEvent info) {
		this.item = monitor;
		this.info = info;
	}

	/**
	 * Does nothing once the monitor has stopped. Column 1 gets e.g. "2048 bytes", plus a
	 * percentage from ProgressLabel.percent when getMax() is above 0.
	 */
	public void run() {
		if (ProgressLabel.isDisposed(item)) {
			return;
		}
		
		Map componentData = DocumentList.getItems(ProgressLabel.getDocumentList(item));
		
		// The row must already be in the items map under info.getNode().
		TableTreeItem treeItem = (TableTreeItem)componentData.get(info.getNode());
		
		String text = info.getCurrent() + " bytes";
		
		if (info.getMax() > 0) {
			text += " (" + ProgressLabel.getPercent(item, info.getCurrent(), info.getMax()) + "%)";
		}
		
		treeItem.setText(1, text);
	}
}
