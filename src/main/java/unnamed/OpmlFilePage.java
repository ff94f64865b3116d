/*
 * First page of the OPML import path, asking for the OPML file by typing or browsing. refresh
 * checks the path on disk to decide whether Next is enabled, and getNextPanel leads to the feed
 * selection page.
 */
package unnamed;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class OpmlFilePage extends PanelBase {
	private final SetupWizard wizard;
	/**
	 * Stays true until getNextPanel has run once. After that, Next stays enabled even when the
	 * path is empty or fails the file check.
	 */
	private boolean firstVisit = true;

	public OpmlFilePage(SetupWizard wizard) {
		super(wizard);
		this.wizard = wizard;
		Composite panel = new Composite(this, SWT.NONE);
		wizard.setOpmlField(WidgetUtils.createTextField(panel));
		GridBuilder builder = new GridBuilder(panel, 2, 4, 0, 0);
		builder.add(wizard.getOpmlField(), GridSpec.horizontalFill(140, 0));
		builder.addButton(new BrowseFileListener(wizard, wizard.getOpmlField(), this, "OPML files",
				"*.opml"), GridSpec.DEFAULT);
		builder = new GridBuilder(this, 1, 0, 4, 0);
		builder.addLabel("Specify the OPML file:");
		builder.addSpacers(1);
		builder.add(panel, GridSpec.indentedFill(14, 0, 0));
		builder.addSpacers(1);
		builder.addLabel("You can select the feeds on the next page.");
		wizard.getOpmlField().addModifyListener(new EventForwarder(this));
		WidgetUtils.installTextListeners(this);
	}

	public void refresh() {
		wizard.setPageComplete(true);
		String fileField = WidgetUtils.getTextOrNull(wizard.getOpmlField());
		boolean gonext = !firstVisit;
		if (fileField == null) {
			if (active)
				wizard.clearErrorMessage();
			else
				wizard.setErrorMessage("OPML filename not specified");
		} else {
			File file = new File(fileField);
			// Only an existing regular file clears the error and enables Next on the first visit.
			// A directory or a missing path shows "File not found".
			if (file.exists() && file.isFile()) {
				wizard.clearErrorMessage();
				gonext = true;
			} else
				wizard.setErrorMessage("File not found");
		}
		host.setNextEnabled(gonext);
	}

	@Override
	public void focusFirst() {
		wizard.getOpmlField().setFocus();
	}

	@Override
	public String getTitle() {
		return "Specify the OPML file";
	}

	@Override
	public String getKey() {
		return "Import OPML feeds";
	}

	@Override
	public PanelBase getNextPanel() {
		firstVisit = false;
		return wizard.getImportFeedsPage();
	}

	@Override
	public PanelBase getParentPanel() {
		return wizard.getStartPage();
	}

}
