package unnamed;

public interface DocumentListener
{
	/**
	 * Single callback that takes one PositionedItem.
	 */
	public abstract void handle(PositionedItem element);
}
