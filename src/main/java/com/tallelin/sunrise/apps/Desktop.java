/*
 * Starts the desktop application: main ensures the temporary directory exists, parses the trayicon
 * and splashhandle options, stores the command line on the single Desktop instance and calls
 * start. start builds the main window, tries to run a local web server whose handlers receive that
 * Desktop, opens the documents named on the command line or the previously open tabs, then runs
 * the window's event loop. The splash window named by splashhandle is closed once, by whichever of
 * start or main's finally reaches it first.
 */
package com.tallelin.sunrise.apps;

import java.io.File;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.eclipse.swt.internal.win32.OS;

import unnamed.AgentSettings;
import unnamed.FormLoginWizardHandler;
import unnamed.MainWindow;
import unnamed.RequestDumpHandler;
import unnamed.ShellWindow;
import unnamed.UserSettings;
import unnamed.WebServer;
import unnamed.WidgetUtils;

public class Desktop {
	private static boolean splashClosed = false;
	
	private static void closeSplash(CommandLine commandLine) {
		// commandLine is null when parsing failed; splashClosed keeps the close message from being
		// sent twice.
		if (commandLine == null || splashClosed) return;

		int hwndSplash = 0;
		try {
			// A missing option defaults to "0", meaning no splash window; a non-numeric value is
			// ignored by the catch below.
			hwndSplash = Integer.parseInt(commandLine.getOptionValue("splashhandle", "0"));
			if (hwndSplash != 0) {
				OS.SendMessage(hwndSplash, OS.WM_CLOSE, 0, 0);
				splashClosed = true;
			}
		}
		catch (NumberFormatException e) {/*ignore*/}
	}
	
	public static String getWebResourceUrl() {
    	return Desktop.class.getClassLoader().getResource("web").toString();
    }
	
	/**
	 * Parses command-line arguments.
	 */
	public static void main(String[] args) {
		// Without this directory the user sees an error and the application does not start.
		File tmp = new File(System.getProperty("java.io.tmpdir"));
		if (tmp.exists() == false) {
			if (tmp.mkdirs() == false) {
				WidgetUtils.showError("Sunrise Desktop", "Cannot create temporary directory:\n" + tmp.getAbsolutePath());
				return;
			}
		}
		
		CommandLine commandLine = null;
		
		try {
			Options options = new Options();
			options.addOption("trayicon", false, "Start as tray icon");
			options.addOption("splashhandle", true, "Handle of splash screen window (used internally by sunrise.exe))");
			
			commandLine = new GnuParser().parse(options, args);
			
			Desktop desktop = Desktop.getInstance();
			
			// Must be set before start, which reads the positional arguments and the trayicon
			// option from it.
			desktop.commandLine = commandLine;
			
			desktop.start();
		}
		catch (ParseException e) {
			WidgetUtils.showError("Error", "Error parsing command-line arguments:\n" + e.getMessage());
		}
		finally {
			closeSplash(commandLine);
		}
	}
	
	public static MainWindow getController(Desktop desktop) {
		return desktop.controller;
	}
	
	public static Desktop getInstance() {
		return DesktopHolder.getInstance();
	}
	
	private CommandLine commandLine;
	private MainWindow controller;
	private WebServer server;
	private FormLoginWizardHandler loginHandler;
	
	private Desktop() {}
	
	public FormLoginWizardHandler getLoginHandler() {
		return loginHandler;
	}
	
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}
	
	private void start() {
		try {
			AgentSettings.DEFAULT.setTitleSorting(UserSettings.getInstance().isUseTitleSorting());
			
			controller = new MainWindow();
			
			try {
				// Web server on port 2575; any failure here leaves server null, so stopServer does
				// nothing and the application runs without the HTTP handlers.
				server = new WebServer(2575);

				server.registerHandler("/echo", new RequestDumpHandler());
				
				QuickDocumentHandler quickDocHandler = new QuickDocumentHandler(this);
				// One handler instance serves both /quickDocument and /newDocument.
				server.registerHandler("/quickDocument", quickDocHandler);
				server.registerHandler("/newDocument", quickDocHandler);
				
				server.registerHandler("/openSDL", new OpenSdlHandler(this));
				server.registerHandler("/formLogin", loginHandler = new FormLoginWizardHandler());
				
				server.start(false);
			}
			catch (Exception e) {
				server = null;
				e.printStackTrace();
			}
			
			//if documents were specified on command-line just open those.
			final String[] docs = commandLine.getArgs();
			if (docs.length != 0) {
				for (int i = 0; i < docs.length; i++) {
					File document = new File(docs[i]);
					controller.openFile(document);
				}
			}
			else {
				//if no documents were specified on command-line, open recent documents.
				controller.restoreOpenTabs();
			}
			
			// Closes the splash before the main window is shown or minimized to the tray.
			closeSplash(commandLine);

			if (commandLine.hasOption("trayicon")) {
				controller.minimizeToTray();
			}
			else {
				controller.open();
			}
			
			ShellWindow.runEventLoop(controller);
		}
		catch (Throwable e) {
			// Any failure during startup or in the event loop is shown to the user and ends the
			// process with -1.
			WidgetUtils.showException(e);
			System.exit(-1);
		}
	}
	
	public static class DesktopHolder {
		private static Desktop instance = new Desktop();
		
		public static Desktop getInstance() {
			return instance;
		}
	}
}
