/*
 * Tracks document sets and, while enabled, keeps one timer task scheduled five seconds after the
 * earliest next scheduled time among them. Adding or removing a set, a change to a tracked set, a
 * finished or cancelled update, and a change to the enabled flag all lead to reschedule.
 * reschedule first cancels any pending task. Listeners hear when the enabled flag or the computed
 * next time changes. The items list, the task and the timer are shared with ExpiryTimerTask under
 * this object's lock.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ExpiryTimer implements ItemChangeListener, UpdateListener {
	private boolean enabled;

	private final AutoUpdateEvent event = new AutoUpdateEvent(this);

	private List updateListeners = new ArrayList();

	/**
	 * -1 means no tracked set has a scheduled time. Otherwise this holds the reported time in
	 * milliseconds, which is never earlier than the moment it was computed.
	 */
	long nextTime = -1;

	final List items = new ArrayList();

	final Timer timer = new Timer();

	final DocumentList manager;

	TimerTask task;

	public ExpiryTimer(DocumentList manager) {
		this.manager = manager;
		manager.addUpdateListener(this);
	}

	public void addUpdateListener(AutoUpdateListener listener) {
		if (updateListeners.contains(listener)) {
			return;
		}
		updateListeners.add(listener);
	}

	public synchronized void addItem(DocumentSet item) {
		if (!items.contains(item)) {
			items.add(item);
			item.addListener(this);
			reschedule();
		}
	}

	/**
	 * Timer.cancel is permanent, so after clear any later scheduling on this timer throws
	 * IllegalStateException.
	 */
	public synchronized void clear() {
		if (task != null) {
			task.cancel();
			task = null;
		}
		timer.cancel();
		items.clear();
	}

	private void fireEnabledChanged() {
		for (Iterator i = updateListeners.iterator(); i.hasNext();) {
			AutoUpdateListener listener = (AutoUpdateListener) i.next();
			listener.enabledChanged(event);
		}
	}

	private void fireNextTimeChanged() {
		for (Iterator i = updateListeners.iterator(); i.hasNext();) {
			AutoUpdateListener listener = (AutoUpdateListener) i.next();
			listener.nextTimeChanged(event);
		}
	}

	public long getNextTime() {
		return nextTime;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public synchronized void removeItem(DocumentSet item) {
		if (items.remove(item)) {
			item.removeListener(this);
			reschedule();
		}
	}

	/*
	 * Schedules a task five seconds after the earliest scheduled time of the
	 * items, or after now if that time has passed.
	 */
	private void reschedule() {
		// Cancelling first leaves at most one pending task from here, and it also drops a queued
		// run when the timer is disabled.
		if (task != null) {
			task.cancel();
			task = null;
		}
		if (!enabled) {
			return;
		}
		Date nextUpdatesAt = null;
		for (Iterator i = items.iterator(); i.hasNext();) {
			DocumentSet doc = (DocumentSet) i.next();
			long time = doc.getNextScheduledTime();
			// Times of zero or below mean a set has nothing scheduled, so they are skipped.
			if (time > 0) {
				Date docNext = new Date(time);
				if (nextUpdatesAt == null || docNext.before(nextUpdatesAt)) {
					nextUpdatesAt = docNext;
				}
			}
		}
		if (nextUpdatesAt == null) {
			if (nextTime != -1) {
				nextTime = -1;
				fireNextTimeChanged();
			}
		} else {
			Date now = new Date();
			// A time in the past is raised to now, so an overdue set fires five seconds from now
			// instead of at once.
			if (nextUpdatesAt.before(now)) {
				nextUpdatesAt = now;
			}
			if (nextTime != nextUpdatesAt.getTime()) {
				nextTime = nextUpdatesAt.getTime();
				fireNextTimeChanged();
			}
			task = new ExpiryTimerTask(this);
			// The task fires 5000 ms after the reported time: a set due at time t fires at t +
			// 5000.
			timer.schedule(task, new Date(nextTime + 5000));
		}
	}

	public synchronized void onItemChanged(DocumentAddedEvent event) {
		DocumentSet set = event.getDocument().getDocumentSet();
		if (set != null && items.contains(set)) {
			reschedule();
		}
	}

	public synchronized void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			reschedule();
			fireEnabledChanged();
		}
	}

	public void updateCancelled(UpdateEvent event) {
		updateFinished(event);
	}

	/**
	 * Rescheduling follows a finished or cancelled update; queued and started events change nothing.
	 */
	public void updateFinished(UpdateEvent event) {
		reschedule();
	}

	public void updateQueued(UpdateEvent event) {
	}

	public void updateStarted(UpdateEvent event) {
	}
}
