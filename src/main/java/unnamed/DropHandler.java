package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;

public final class DropHandler implements Runnable
{
	public final DropListener owner;
	private final DropTargetEvent event;
	
	public DropHandler(DropListener owner, DropTargetEvent event)
	{
		super();
		this.owner = owner;
		this.event = event;
	}
	public void run()
	{
		try
		{
			List nonSitemaps = new ArrayList();
			List sitemaps = new ArrayList();
			// event.data is expected to be a String array of file paths.
			String[] files = (String[])event.data;
			for(int i = 0; i < files.length; i++)
			{
				String file = files[i];
				File sdlFile = new File(file);
				// Only names ending in lowercase ".sdl" are opened as files. Every other file is
				// loaded as settings before anything is opened, so one load failure aborts the
				// whole drop.
				if(file.endsWith(".sdl"))
				{
					sitemaps.add(sdlFile);
				}
				else
				{
					nonSitemaps.add(DropListener.loadSettings(this.owner, sdlFile));
				}
			}
			// The move is reported only after every file has loaded without error.
			event.detail = DND.DROP_MOVE;
			
			for(Iterator i =  sitemaps.iterator(); i.hasNext(); )
			{
				File file = (File)i.next();
				DropListener.getMainWindow(DropHandler.this.owner).openFile(file);
			}
			final AgentSettings[] items = (AgentSettings[])nonSitemaps.toArray(new AgentSettings[nonSitemaps.size()]);
			// During an update, the items go to the auto-updater. An AppException there shows a
			// notice instead of an error. Otherwise the items replace the main window's list.
			if(DropListener.isUpdating(DropHandler.this.owner))
			{
				try
				{
					MainWindow.getAutoUpdater(DropListener.getMainWindow(DropHandler.this.owner)).updateItems(items);
				}
				catch(AppException e)
				{
					WidgetUtils.showInformation(
						"Update",
						"Another Sunrise process is currently updating documents.\n\nPlease wait until the other process has finished updating.");
				}
			}
			else
			{
				MainWindow.setItems(DropListener.getMainWindow(DropHandler.this.owner), items);
				MainWindow.getShowAction(DropListener.getMainWindow(DropHandler.this.owner)).updateItems(items);
				DropListener.getMainWindow(DropHandler.this.owner).refresh();				
			}
		}
		catch(Exception e)
		{
			WidgetUtils.showException(e);	
		}
	}
}
