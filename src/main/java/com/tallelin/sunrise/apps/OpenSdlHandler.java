/*
 * Handles a request to open SDL files in the running desktop window: it writes "OK" at once, then
 * opens each existing path from the repeated "file" parameter and brings the window to the front.
 */
package com.tallelin.sunrise.apps;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.widgets.Display;

import unnamed.FeedException;
import unnamed.HttpRequest;
import unnamed.HttpResponse;
import unnamed.RequestHandler;

public class OpenSdlHandler implements RequestHandler {
	private final Desktop desktop;
	
	public OpenSdlHandler(Desktop desktop) {
		this.desktop = desktop;
	}
	
	public void handle(HttpRequest request, HttpResponse response) throws FeedException, IOException {
		response.setContentType("text/plain");
		response.getWriter().println("OK");

		String[] filePaths = request.getValues("file");
		for (int i = 0; i < filePaths.length; i++) {
			final File file = new File(filePaths[i]);
			if (file.exists()) {
				// syncExec runs the open on the SWT UI thread and blocks this request thread until
				// it finishes.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						Desktop.getController(desktop).openFile(file);
					}
				});
			}
		}

		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				if (Desktop.getController(desktop).isTrayShown()) {
					Desktop.getController(desktop).restoreFromTray();
				}
				else {
					Desktop.getController(desktop).getShell().forceActive();
				}
			}
		});
	}
}
