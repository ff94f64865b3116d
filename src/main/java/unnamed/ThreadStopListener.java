/*
 * When its widget is disposed, it cancels the extractor and interrupts the worker thread if that
 * thread is still alive. Otherwise it does nothing.
 */
package unnamed;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

public final class ThreadStopListener implements DisposeListener {
	private final SetupWizard wizard;

	public ThreadStopListener(SetupWizard wizard) {
		this.wizard = wizard;
	}

	public void widgetDisposed(DisposeEvent event) {
		if (wizard.getWorkerThread() != null) {
			if (wizard.getWorkerThread().isAlive()) {
				wizard.getExtractor().cancel();
				wizard.getWorkerThread().interrupt();
			}
		}
	}
}
