package unnamed;

/** Handle range change events */
public interface ChangeListener
{
	/**
	 * A range was added
	 */
	public void onAdded(RangeEvent event);

	/**
	 * A range was removed
	 */
	public void onRemoved(RangeEvent event);
}
