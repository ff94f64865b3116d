/*
 * Last page of the OPML import path: it lists the outlines of the chosen OPML file as checkable
 * rows and turns the checked ones into new documents. Showing the page reads and sorts the file.
 * Hiding it builds one AgentSettings per checked row and gives every item the chosen category. The
 * page counts as complete only while at least one row is checked.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class ImportFeedsPage extends PanelBase {
	private final SetupWizard wizard;
	private final Table feedTable;
	/**
	 * Message from the last failed read, or null. onShow sets it and refresh displays it.
	 */
	private String readError;

	public ImportFeedsPage(SetupWizard wizard) {
		super(wizard);
		this.wizard = wizard;
		wizard.setFeedCategoryCombo(new Combo(this, SWT.DROP_DOWN));
		wizard.getFeedCategoryCombo().setTextLimit(15);
		wizard.getFeedCategoryCombo().setVisibleItemCount(20);
		wizard.setFeedCategoryListener(new CategoryComboListener(wizard.getFeedCategoryCombo()));
		feedTable = new Table(this, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL);
		feedTable.addSelectionListener(new EventForwarder(this));
		GridBuilder builder = new GridBuilder(this, 2, 7, 7, 0);
		builder.addLabel("Select the feeds to import:", GridSpec.spannedDefault(2));
		builder.add(feedTable, new GridSpec(SWT.FILL, 200, true, 2, 0, SWT.FILL, 60, true, 1));
		builder.addLabel("You can specify a category for the documents.", GridSpec.spannedDefault(2));
		builder.addLabel("Category", GridSpec.indentedDefault(14));
		builder.add(wizard.getFeedCategoryCombo(), GridSpec.hinted(75, 0));
		builder.addLabel("To add the documents to the current SDL, click Finish.",
				GridSpec.spannedDefault(2));
	}

	/**
	 * Lists the feeds of the OPML file, all checked.
	 */
	@Override
	public void onShow() {
		feedTable.removeAll();
		readError = null;
		try {
			LinkEntry[] feeds = new OpmlParser(new File(wizard.getOpmlField().getText())).getOutlines();
			// Rows follow LinkEntry's natural ordering, because Arrays.sort requires the entries
			// to be Comparable.
			Arrays.sort(feeds);
			for (int i = 0; i < feeds.length; ++i) {
				TableItem item = new TableItem(feedTable, SWT.NONE);
				item.setText(feeds[i].getTitle());
				item.setData(feeds[i]);
				item.setChecked(true);
			}
		} catch (Exception e) {
			// A read failure is only recorded: rows added before it stay, and an empty table
			// leaves the page incomplete.
			readError = "Could not read the OPML file: " + e.getMessage();
		}
		wizard.getFeedCategoryListener().populateItems();
	}

	@Override
	public void onHide() {
		// One document per checked feed, made from the list's default settings.
		List items = new ArrayList();
		TableItem[] rows = feedTable.getItems();
		for (int i = 0; i < rows.length; ++i) {
			if (rows[i].getChecked()) {
				LinkEntry feed = (LinkEntry) rows[i].getData();
				AgentSettings root = wizard.getDocumentSet().getRoot();
				// Each feed starts from root.copy(), or from blank settings when there is no root,
				// and then takes the feed's title and URL.
				AgentSettings item = root == null ? new AgentSettings("", new SourceSpec("")) : root.copy();
				item.setName(feed.getTitle());
				item.getSourceSpec().setUrl(feed.getUrl());
				items.add(item);
			}
		}
		wizard.setItems((AgentSettings[]) items.toArray(new AgentSettings[items.size()]));
		for (int i = 0; i < wizard.getItems().length; ++i) {
			String category = WidgetUtils.getTextOrNull(wizard.getFeedCategoryCombo());
			// Any letter case of "unfiled" maps to null, the same rule DocumentSettingsPage
			// applies.
			if ("unfiled".equalsIgnoreCase(category)) {
				category = null;
			}
			wizard.getItems()[i].setCategory(category);
		}
		wizard.setKind(SetupWizard.PageKind.IMPORTED_DOCUMENTS);
	}

	public void refresh() {
		if (readError != null)
			wizard.setErrorMessage(readError);
		boolean checked = false;
		for (int i = 0; i < feedTable.getItemCount(); ++i)
			checked |= feedTable.getItem(i).getChecked();
		wizard.setPageComplete(checked);
	}

	@Override
	public String getTitle() {
		return "Import the feeds";
	}

	@Override
	public String getKey() {
		return "Finish";
	}

	@Override
	public boolean isFinishAllowed() {
		return true;
	}

	@Override
	public PanelBase getNextPanel() {
		return null;
	}

	@Override
	public PanelBase getParentPanel() {
		return wizard.getOpmlFilePage();
	}

}
