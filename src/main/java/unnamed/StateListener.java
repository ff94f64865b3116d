/*
 * Declares five callbacks, each receiving an ItemRef, named for the document, node and bytes-read
 * stages.
 */
package unnamed;

public interface StateListener {
	
	public void onDocumentStarted(ItemRef itemRef);
	public void onNodeStarted(ItemRef itemRef);
	public void onNodeProcessed(ItemRef itemRef);
	public void onNodeCreated(ItemRef itemRef);
	public void onBytesRead(ItemRef itemRef);
	
}
