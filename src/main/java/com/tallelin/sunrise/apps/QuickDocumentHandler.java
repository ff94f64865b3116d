/*
 * Creates a quick document from the name, url and optional content request parameters: it replies
 * "OK" and queues the work on the SWT UI thread, where a copy of the shared quick-document
 * settings is named, pointed at the url and updated through the main window's list view.
 */
package com.tallelin.sunrise.apps;

import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;

import unnamed.AgentSettings;
import unnamed.AppContext;
import unnamed.AppException;
import unnamed.FeedException;
import unnamed.HttpRequest;
import unnamed.HttpResponse;
import unnamed.RequestHandler;
import unnamed.WidgetUtils;

public class QuickDocumentHandler implements RequestHandler {
	private final Desktop desktop;
	
	public QuickDocumentHandler(Desktop desktop) {
		this.desktop = desktop;
	}
	
	public void handle(HttpRequest request, HttpResponse response) throws FeedException, IOException {
		response.setContentType("text/plain");

		final String name = request.getFirstValue("name");
		final String url = request.getFirstValue("url");

		// Both name and url are required; content may be absent.
		if (name == null || url == null) {
			// The status goes before the writer, which sends the headers.
			response.setStatus(500, "Name or URL not specified");
			response.getWriter().print("Name or URL not specified.");
		}
		else {
			final String content = request.getFirstValue("content");
			// asyncExec returns at once, so "OK" only means the request was queued, not that the
			// update succeeded.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					AgentSettings setup = AppContext.getInstance().getQuickDocument();

					if (setup.getDestinations().length == 0) {
						Desktop.getController(desktop).activate();
						MessageBox alert = new MessageBox(Desktop.getController(desktop).getShell(), SWT.ICON_INFORMATION | SWT.OK);
						alert.setText("Send to Sunrise");
						alert.setMessage("No Destination configured for Quick Documents.\n\nPlease configure a Destination first.");
						alert.open();
						// Gives the user a chance to add a destination, then checks again; with
						// still none the request is dropped after a warning.
						Desktop.getController(desktop).activateQuickDocument();
						if (setup.getDestinations().length == 0) {
							MessageBox alert2 = new MessageBox(Desktop.getController(desktop).getShell(), SWT.ICON_WARNING | SWT.OK);
							alert2.setText("Send to Sunrise");
							alert2.setMessage("No Destination configured for Quick Documents.\n\nCannot convert document at this time.");
							alert2.open();
							return;
						}
					}

					// The name, url and content are set on the copy, not on setup itself.
					AgentSettings doc = setup.copy();
					doc.setName(name);
					doc.getSourceSpec().setUrl(url);
					doc.getSourceSpec().setSourceContent(content);

					try {
						Desktop.getController(desktop).getListView().update(new AgentSettings[] {doc});
					}
					catch (AppException e) {
						WidgetUtils.showError("Update", 
								"Another Sunrise process is currently updating documents.\n\n" + 
								"Please wait until the other process has finished updating."
						);
					}
				}
			});
			response.getWriter().print("OK");
		}
	}
}
