/*
 * A Runnable that updates the status column and font of the table tree row bound to one crawl
 * node. The row is found through the owning DocumentList's item map. It touches SWT widgets, which
 * SWT allows only on the display thread.
 */
package unnamed;

import org.eclipse.swt.custom.TableTreeItem;

public final class TreeItemUpdater implements Runnable {
  private final ItemRef model;
  public final DocumentList.ProgressLabel owner;

  public TreeItemUpdater(DocumentList.ProgressLabel o, ItemRef l) {
    this.owner = o;
    this.model = l;
  }

  public void run() {
    CrawlNode node = model.getNode();
    TableTreeItem item = (TableTreeItem) DocumentList.getItems(DocumentList.ProgressLabel.getDocumentList(owner)).get(node);

    // Returns without change when the node has no row or its row is disposed.
    if (item == null || item.isDisposed())
      return;

    DocumentState state = node.getResult();
    String status = node.getResult().toString();

    String details = node.getResultDetail();

    // Detail text follows a colon, so a result and its detail show as "result: detail".
    if (details != null)
      status = new StringBuffer().append(status).append(": ").append(details).toString();

    // Only error results get the list's colour; other results keep the row's current foreground.
    if (state.isError())
      item.setForeground(DocumentList.colorOf(DocumentList.ProgressLabel.getDocumentList(owner)));

    item.setText(1, status);
    item.setFont(DocumentList.getFont(DocumentList.ProgressLabel.getDocumentList(owner)));
  }
}
