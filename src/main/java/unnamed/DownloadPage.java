/*
 * Progress page shown while settings are fetched in the background. Showing the page turns the
 * source text into a URL and creates a UrlResolver that reports to the progress bar. It then
 * starts a SettingsFetcher thread, which later moves the wizard to another page. refresh keeps the
 * page incomplete and Next disabled.
 */
package unnamed;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.ProgressBar;

public class DownloadPage extends PanelBase {
	private final SetupWizard wizard;

	public DownloadPage(SetupWizard wizard) {
		super(wizard);
		this.wizard = wizard;
		wizard.setProgressBar(new ProgressBar(this, SWT.HORIZONTAL));
		GridBuilder builder = new GridBuilder(this, 1, 0, 7, 0);
		builder.addLabel("Retrieving page and extracting settings...");
		builder.add(wizard.getProgressBar(), GridSpec.indentedFill(14, 150, 0));
	}

	public void refresh() {
		wizard.setPageComplete(false);
		wizard.setNextEnabled(false);
	}

	@Override
	public void onShow() {
		// Text without an http, https or file scheme is treated as a local path and turned into an
		// absolute file URI. For example, "page.html" resolves against the current working
		// directory.
		if (!wizard.getSourceText().toLowerCase().startsWith("http://") &&
			!wizard.getSourceText().toLowerCase().startsWith("https://") &&
			!wizard.getSourceText().toLowerCase().startsWith("file:/")) {
			File file = new File(wizard.getSourceText());
			wizard.setSourceText(file.getAbsoluteFile().toURI().toString());
		}
		wizard.setExtractor(new UrlResolver(wizard.getSourceText()));
		ProgressBarListener listener = new ProgressBarListener(wizard.getProgressBar());
		wizard.getExtractor().addProgressListener(listener);
		wizard.setWorkerThread(new Thread(new SettingsFetcher(wizard)));
		wizard.getWorkerThread().start();
	}

	@Override
	public String getTitle() {
		return "Downloading and extracting settings";
	}

	@Override
	public String getKey() {
		return "Downloading page";
	}

	@Override
	public PanelBase getNextPanel() {
		return null;
	}

	@Override
	public PanelBase getParentPanel() {
		return null;
	}

}
