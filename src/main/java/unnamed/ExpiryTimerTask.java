package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

import org.eclipse.swt.widgets.Display;

/**
 * Collects due, idle entries from the owner's sets and hands sorted copies to the manager on
 * the UI thread.
 */
public class ExpiryTimerTask extends TimerTask {
	public final ExpiryTimer owner;

	public ExpiryTimerTask(ExpiryTimer owner) {
		super();
		this.owner = owner;
	}

	public void run() {
		// The owner's lock keeps its items and task stable while they are read and replaced.
		synchronized (owner) {
			if (AppContext.isBusy()) {
				/* try again a minute later */
				owner.task = new ExpiryTimerTask(owner);
				// The retry is based on the current time, so each retry comes a minute after the last.
				owner.timer.schedule(owner.task, new Date(System.currentTimeMillis() + 60000));
				return;
			}
			
			final List list = new ArrayList();
			for (Iterator i = owner.items.iterator(); i.hasNext();) {
				DocumentSet doc = (DocumentSet) i.next();
				AgentSettings[] entries = doc.getDocuments();
				for (int j = 0; j < entries.length; j++) {
					AgentSettings entry = entries[j];
					// Only documents whose schedule has come round are sent, as update copies, so
					// the results reach the listed document and it stops being due.
					if (entry.isDue() && entry.getStatus() == Status.IDLE) {
						list.add(entry.createUpdateCopy());
					}
				}
			}
			
			Collections.sort(list, AgentSettings.COMPARATOR);

			Runnable r = new Runnable() {
				public void run() {
					try {
						owner.manager.update((AgentSettings[]) list
								.toArray(new AgentSettings[list.size()]));
					} catch (AppException e) {
					}
				}
			};
			// syncExec blocks this timer thread, with the owner's lock held, until the update has
			// run on the UI thread.
			Display.getDefault().syncExec(r);
		}
	}
}
