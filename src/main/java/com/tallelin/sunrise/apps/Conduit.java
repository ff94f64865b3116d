/*
 * Keeps a per-user list of SDL file paths in a text file under the user's HotSync directory,
 * reports whether the HotSync conduit with creator ID "Snrs" is installed, and serves as the entry
 * point the conduit launches. main loads the documents from the given SDL files, keeps the enabled
 * ones that have a HotSync destination with the requested creator ID, and runs them in an update
 * dialog before exiting with a status code.
 */
package com.tallelin.sunrise.apps;

import com.tallelin.palm.hotsync.HotSync;
import com.tallelin.palm.hotsync.User;
import com.tallelin.util.win32.Win32;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import unnamed.AppException;
import unnamed.AgentSettings;
import unnamed.ExportTarget;
import unnamed.DocumentSet;
import unnamed.HotSyncDestination;
import unnamed.ImageCache;
import unnamed.ShellWindow;
import unnamed.StreamUtils;
import unnamed.UpdateDialog;

public class Conduit {
	/**
	 * Yields <user path>/sunrise/sunrise-conduit.cfg with the platform separator; readConfig and
	 * writeConfig both depend on this one location.
	 */
	private static String buildConfigPath(User user) {
		return user.getPath() + 
			File.separator + 
			"sunrise" +
			File.separator + 
			"sunrise-conduit.cfg";
	}
	
	public static String[] readConfig(User user) throws IOException {
		File config = new File(buildConfigPath(user));
		// A user with no config file yet simply has no SDL files.
		if (config.exists() == false) {
			return new String[0];
		}
		LineNumberReader reader = null;
		List docs = new ArrayList();
		try {
			reader = new LineNumberReader(new FileReader(config));
			String line;
			while ((line = reader.readLine()) != null) {
				// Skips the header lines writeConfig emits; blank lines are kept, and a stored
				// path beginning with "#" would be lost on reading.
				if (line.startsWith("#")) {
					continue;
				}
				docs.add(line);
			}
		}
		finally {
			StreamUtils.closeQuietly(reader);
		}
		return (String[]) docs.toArray(new String[docs.size()]);
	}
	
	public static void writeConfig(User user, String[] sdlFiles) throws IOException {
		PrintWriter writer = null;
		try {
			final File config = new File(buildConfigPath(user));
			final File dir = config.getParentFile();
			// Creates the sunrise directory on first write; a failed mkdirs is reported as an
			// IOException rather than left to the FileWriter.
			if (dir.exists() == false) {
				if (dir.mkdirs() == false) {
					throw new IOException("Cannot create directory: " + dir.getAbsolutePath());
				}
			}
			writer = new PrintWriter(new FileWriter(config));
			writer.println("# Sunrise Conduit configuration file");
			writer.println("# Each line contains the absolute path to an SDL file");
			for (int i = 0; i < sdlFiles.length; i++) {
				writer.println(sdlFiles[i]);
			}
		}
		finally {
			StreamUtils.closeQuietly(writer);
		}
	}
	
	public static boolean isInstalled() {
		return HotSync.isConduitInstalled("Snrs");
	}
	
	public static void notifyDocumentUpdated() {
		Win32.broadcastMessage("Sunrise.documentUpdated");
	}
	
	/**
	 *  args[0] = Creator ID
	 *  args[1...] = Paths to SDL files
	 */
	public static void main(String[] args) {
		UpdateDialog dialog = null;
		try {
			// Exit codes: -1 for no arguments or an unexpected exception, 0 when there is nothing
			// to update or after the dialog finishes, -3 for an AppException.
			if (args.length == 0) {
				System.exit(-1);
			}
			
			String creatorId = args[0];
			
			List documents = new ArrayList();
			for (int i = 1; i < args.length; i++) {
				File file = new File(args[i]);
				// SDL paths that do not exist are skipped silently.
				if (file.exists()) {
					 documents.addAll(Arrays.asList(new DocumentSet(file).getDocuments()));
				}
			}
			
			List hotsyncAgents = new ArrayList();
			
			for (Iterator iter = documents.iterator(); iter.hasNext(); ) {
				AgentSettings each = (AgentSettings) iter.next();
				if (each.isEnabled()) {
					ExportTarget[] arr = each.getDestinations();
					for (int i = 0; i < arr.length; i++) {
						ExportTarget dest = arr[i];
						if (dest instanceof HotSyncDestination) {
							// Creator IDs match case-insensitively; disabled documents are never
							// considered.
							if (((HotSyncDestination) dest).getCreatorId().equalsIgnoreCase(creatorId)) {
								hotsyncAgents.add(each);
							}
						}
					}
				}
			}
			
			if (hotsyncAgents.size() == 0) {
				System.exit(0);//nothing enabled to run
			}
			
			// Sorted so the dialog processes documents in AgentSettings.COMPARATOR order.
			Collections.sort(hotsyncAgents, AgentSettings.COMPARATOR);
			
			dialog = new UpdateDialog();
			dialog.centerOnScreen();
			dialog.updateDocuments((AgentSettings[]) hotsyncAgents.toArray(new AgentSettings[hotsyncAgents.size()]));
			dialog.show();
			
			dialog.getShell().forceActive();
			
			ShellWindow.runEventLoop(dialog);

			ImageCache.clearCache();
			
			System.exit(0);
		}
		catch (AppException e) {
			System.exit(-3);
		}
		catch (Exception e) {
			e.printStackTrace();
			System.exit(-1);
		}
		finally {
			if (dialog != null) {
				if (!dialog.getShell().isDisposed()) {
					dialog.getShell().dispose();
				}
			}
		}
	}
}
