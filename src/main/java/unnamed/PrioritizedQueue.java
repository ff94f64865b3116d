package unnamed;

import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Represents a queue that is sorted according to assigned values, highest
 * first. This queue has no upper limit.
 */
public class PrioritizedQueue {

	private List items = new Vector();

	/**
	 * Resorts after each add. Collections.sort is stable, so equal priorities keep insertion
	 * order.
	 */
	public void enqueue(Object item, int priority) {
		items.add(new QueueEntry(item, priority));
		Collections.sort(items);
	}

	public boolean contains(Object item) {
		for (int i = 0; i < items.size(); i++) {
			// Membership and removal match by identity, not equals.
			if (((QueueEntry) items.get(i)).item == item)
				return true;
		}
		return false;
	}

	public void clear() {
		items.clear();
	}

	public boolean hasItems() {
		return (items.size() > 0) ? true : false;
	}

	/**
	 * Returns the highest-priority item; an empty queue throws NoSuchElementException.
	 */
	public Object dequeue() {
		if (items.size() == 0)
			throw new NoSuchElementException();
		return ((QueueEntry) items.remove(0)).item;
	}

	public void remove(Object item) {
		for (int i = 0; i < items.size(); i++) {
			QueueEntry pi = (QueueEntry) items.get(i);
			if (pi.item == item) {
				items.remove(pi);
				break;
			}
		}
	}

	private static class QueueEntry implements Comparable {

		public final Object item;
		public final int priority;

		QueueEntry(Object item, int priority) {
			this.item = item;
			this.priority = priority;
		}

		// Higher priorities sort first
		public int compareTo(Object obj) {
			// For example, an entry of priority 5 compared with one of 2 gives -1, so 5 comes
			// first. Compared, not subtracted: page and image priorities lie far apart.
			int other = ((QueueEntry) obj).priority;
			return (other < priority) ? -1 : ((other == priority) ? 0 : 1);
		}

	}

}
