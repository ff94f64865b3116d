/*
 * Runs on the worker thread that DownloadPage starts: it runs the wizard's extractor, then moves
 * the wizard on from the SWT UI thread based on the outcome. A cancelled extraction returns
 * without touching the UI. A successful one picks a source candidate, and a failed one asks
 * whether to continue anyway. Runtime exceptions are shown in an error box and lead back to the
 * source page.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;

public class SettingsFetcher implements Runnable {
	private final SetupWizard owner;

	public SettingsFetcher(SetupWizard owner) {
		this.owner = owner;
	}

	public void run() {
		try {
			owner.getExtractor().run();
			if (owner.getExtractor().getStatus() == DocumentState.CANCELLED)
				return;
			// syncExec blocks this worker thread until the code has run on the UI thread, where
			// SWT widgets must be accessed.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					DocumentState state = owner.getExtractor().getRoot().getResult();
					if (state == DocumentState.SUCCESS) {
						SourceCandidate candidate;
						// both a feed and the page itself are available: let the user choose
						if (owner.getExtractor().getSourceCandidate() != null
								&& owner.getExtractor().getFallbackCandidate() != null) {
							owner.getSourceChoicePage().setEnabled(true);
							owner.showPage(owner.getSourceChoicePage());
						} else {
							// Candidates are tried in order: preferred, then source, then
							// fallback. With none of them, the root's own URL is used and the name
							// is left unchanged.
							candidate = owner.getExtractor().getPreferredCandidate();
							if (candidate == null) {
								candidate = owner.getExtractor().getSourceCandidate();
								if (candidate == null)
									candidate = owner.getExtractor().getFallbackCandidate();
							}
							if (candidate != null) {
								owner.getSettings().setName(candidate.getName());
								owner.getSettings().getSourceSpec().setUrl(candidate.getUrl());
							} else {
								owner.getSettings().getSourceSpec().setUrl(owner.getExtractor().getRoot().getUrl());
							}
							owner.showPage(owner.getDocumentSettingsPage());
						}
					} else {
						String message = "Could not retrieve source:\n";
						String error = owner.getExtractor().getRoot().getResultDetail();
						if (error != null)
							message += error;
						else
							message += state.toString();
						message += "\n\nDo you want to use this source anyway?";
						MessageBox dialog = new MessageBox(owner.getShell(), SWT.ICON_WARNING | SWT.YES | SWT.NO);
						dialog.setText("Extract Settings");
						dialog.setMessage(message);
						if (dialog.open() == SWT.YES)
							owner.showPage(owner.getDocumentSettingsPage());
						else
							owner.showPage(owner.getDocumentSourcePage());
					}
				}
			});
		} catch (RuntimeException e) {
			// The message comes from the exception's cause when there is one, otherwise from the
			// exception itself.
			final Throwable cause = e.getCause() == null ? e : e.getCause();
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					MessageBox dialog = new MessageBox(owner.getShell(), SWT.ICON_ERROR | SWT.OK);
					dialog.setMessage("Error retrieving settings:\n" + cause.getMessage());
					dialog.setText("Extract Settings");
					dialog.open();
					owner.showPage(owner.getDocumentSourcePage());
				}
			});
		}
	}
}
