package unnamed;

public interface ProgressListener
{
	/**
	 * Single callback that takes one ProgressEvent.
	 */
	public abstract void handle(ProgressEvent element);
}
