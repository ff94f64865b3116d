/*
 * Decides expiry by comparing a time with a threshold that subclasses derive from a timestamp.
 * accepts uses the current clock as that time.
 */
package unnamed;

import java.util.Date;

public abstract class ExpiryPolicy implements LongAcceptor {
	public final boolean accepts(long timestamp) {
		return isExpiredAt(timestamp, new Date().getTime());
	}
	
	public final boolean isExpiredAt(long timestamp, long time) {
		// The comparison is strict, so a time equal to the threshold is not yet expired.
		if (time > getExpiryThreshold(timestamp)) {
			return true;
		}
		return false;
	}

	public abstract long getExpiryThreshold(long timestamp);

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new Error(e);
		}
	}
}
