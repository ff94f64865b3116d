package unnamed;

public final class RefreshTask implements Runnable {

	public final MainWindow$25 owner;
	
	public RefreshTask(MainWindow$25 owner) {
		this.owner = owner;
	}
	
	/**
	 * Refreshes the MainWindow obtained from owner when this runnable runs.
	 */
	public void run() {
		MainWindow.refresh(MainWindow$25.getWindow(owner));
	}
}
