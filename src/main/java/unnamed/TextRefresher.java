package unnamed;

import unnamed.DocumentList.ProgressLabel;

public final class TextRefresher implements Runnable
{
	public final ProgressLabel owner;
	public TextRefresher(ProgressLabel owner)
	{
		super();
		this.owner = owner;
	}
	public void run()
	{
		// Does nothing once the owner is disposed. Otherwise it sets column 0 to the
		// document's name.
		if(ProgressLabel.isDisposed(owner))
		{
			return;
		}
		ProgressLabel.getItem(owner).setText(0, ProgressLabel.getWorker(owner).getProject().getName());
	} 
}
