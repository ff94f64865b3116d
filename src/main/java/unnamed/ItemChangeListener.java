package unnamed;

/**
 * Told when a document is added to a document set.
 */
public interface ItemChangeListener
{
	public void onItemChanged(DocumentAddedEvent event);
}
