package unnamed;

/**
 * Lifecycle callbacks, each receiving the affected item reference.
 */
public interface StateListener {
	
	public void onResume(ItemRef itemRef);
	public void onPause(ItemRef itemRef);
	public void onClose(ItemRef itemRef);
	public void onStart(ItemRef itemRef);
	public void onStop(ItemRef itemRef);
	
}
