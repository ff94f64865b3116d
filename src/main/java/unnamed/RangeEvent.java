/*
 * Event that carries a source plus start and end indexes, fixed at construction and read back
 * through getters.
 */
package unnamed;

import java.util.EventObject;

public class RangeEvent extends EventObject {

	private int end;

	private int start;

	public RangeEvent(Object source, int start, int end) {
		super(source);
		this.start = start;
		this.end = end;
	}

	public int getStartIndex() {
		return start;
	}

	public int getEndIndex() {
		return end;
	}
}
