/*
 * Command-line entry point that converts the documents described in one or more SDL files. main
 * parses the options with a GnuParser and passes the CommandLine to run, which checks the
 * arguments, loads each named file as a DocumentSet, gathers and filters their documents, then
 * takes the AppContext lock and runs one HtmlPageGenerator per document on a pool of -maxupdates
 * threads. The lock is released and the context disposed in a finally block once the pool has
 * drained. Exit status 0 covers help, no arguments and nothing to convert; 1, 2, 3, -3 and -1 mark
 * argument, missing-file, SDL, lock and cache-deletion failures.
 */
package com.tallelin.sunrise.apps;

import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

import unnamed.AppContext;
import unnamed.WildcardPattern;
import unnamed.AppException;
import unnamed.DiskCache;
import unnamed.DocumentSet;
import unnamed.ApplicationInfo;
import unnamed.AgentSettings;
import unnamed.HtmlPageGenerator;

/**
 * Command-Line Sunrise App.
 */
public class SunriseCL implements Runnable {
	private static final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
	private final CommandLine commandLine;
	
	private static Options buildOptions() {
		final Options options = new Options();
		options.addOption("help", false, "Show help and version information.");
		options.addOption("due", false, "Update only documents that are scheduled and due.");
		options.addOption("maxupdates", true, "Set the maximum number of simultaneous updates.");
		options.addOption("name", true, "Update only documents with names that match the specified name or name pattern. " +
				"Wildcard characters \"*\" and \"?\" are allowed.");
		options.addOption("verbose", false, "Display all log messages.");
		return options;
	}
	
	private static void exit(int exitCode) {
		exitWithMessage(exitCode, null);
	}
	
	/**
	 * The message goes to standard error only for a nonzero code; System.exit does not return, so
	 * callers stop here.
	 */
	private static void exitWithMessage(int exitCode, String message) {
		if (exitCode != 0 && message != null) {
			System.err.println(message);
		}
		System.exit(exitCode);
	}
	
    public static void main(String args[]) {
        CommandLine commandLine = null;
        try {
            commandLine = new GnuParser().parse(buildOptions(), args);
        } catch (ParseException pe) {
        	exitWithMessage(1, "Error parsing arguments: " + pe.getMessage());
        }
        
        final SunriseCL runner = new SunriseCL(commandLine);
        runner.run();
    }
	
	private static void printUsage() {
		System.out.println("SunriseCL " +
				"(Sunrise v" + ApplicationInfo.getVersion() + " " + ApplicationInfo.getReleaseDate() + ")");
		System.out.println("Converts websites and newsfeeds to Plucker documents using " +
				"settings from Sunrise SDL files.");
		final HelpFormatter formatter = new HelpFormatter();
		formatter.printHelp("sunrisecl [options ...] sdl [ [options ...] sdl ...]", buildOptions());
	}
	
	private SunriseCL(CommandLine commandLine) {
		this.commandLine = commandLine;
	}
	
	public void run() {
        if (commandLine.hasOption("help")) {
        	printUsage();
        	exit(0);
        }
        
        int maxUpdates = 1;
        try {
        	// The variable and the option default are both 1, so without -maxupdates documents are
        	// converted one at a time; only the number format is checked here, and the value goes
        	// unchanged to the pool sizes below.
        	maxUpdates = Integer.parseInt(commandLine.getOptionValue("maxupdates", "1"));
        } catch (NumberFormatException nfe) {
        	exitWithMessage(1, "ERROR: -maxupdates value could not be parsed as a number.");
        }
        
        final String args[] = commandLine.getArgs();
        // With no SDL paths the usage text is shown and the process exits with 0, the same as
        // -help.
        if (args.length == 0) {
        	printUsage();
        	exit(0);
        }
        
        // check that the files all exist and remove duplicates
        final List files = new ArrayList();
        for (int a = 0; a < args.length; a++) {
        	final String filePath = args[a];
        	final File file = new File(filePath);
        	if (!file.exists()) {
        		exitWithMessage(2, "File not found: " + file.getAbsolutePath());
        	}
        	
        	// File.equals compares abstract pathnames, so the same path given twice is kept once,
        	// while "a.sdl" and "./a.sdl" both stay; first-seen order is kept.
        	if (!files.contains(file)) {
        		files.add(file);
        	}
        }
        assert files.size() > 0;
        
        // load the sdl files
        final List sdlSets = new ArrayList();
        for (Iterator i = files.iterator(); i.hasNext(); ) {
        	final File file = (File) i.next();
        	try {
        		// The first SDL that fails to load ends the process with code 3; later files are
        		// not read.
        		sdlSets.add(new DocumentSet(file));
        	} catch (Exception e) {
        		exitWithMessage(3, "Exception reading SDL \"" + file.getAbsolutePath() + "\": " + e.getMessage());
        	}
        }
        
        // build the site list
        List documents = new ArrayList();
        for (Iterator i = sdlSets.iterator(); i.hasNext(); ) {
        	final DocumentSet docSet = (DocumentSet) i.next();
        	final List sortable = new ArrayList();
        	sortable.addAll(Arrays.asList(docSet.getDocuments()));
        	// Sorting happens within each set only: for sets A then B the list holds A's documents
        	// in COMPARATOR order followed by B's, so command-line order decides the order between
        	// sets.
        	Collections.sort(sortable, AgentSettings.COMPARATOR);
        	documents.addAll(sortable);
        }
        
        // apply filters
        // filter by "due" and remove non-scheduled sites if option specified
        if (commandLine.hasOption("due")) {
        	final List filtered = new ArrayList();
        	for (Iterator i = documents.iterator(); i.hasNext(); ) {
        		final AgentSettings site = (AgentSettings) i.next();
        		if (site.isDue()) {
        			filtered.add(site);
        		}
        	}
        	documents = filtered;
        }
        // filter by name
        if (commandLine.hasOption("name")) {
        	final String[] pattern = commandLine.getOptionValues("name");
        	// each pattern adds the documents it matches
        	final List filtered = new ArrayList();
        	// The result is grouped by pattern: with -name "b*" -name "a*" the b documents come
        	// first, and a document matching both patterns is added only once because of the
        	// contains check; because the due filter ran first, a document must pass both.
        	for (int a = 0; a < pattern.length; a++) {
        		final String p = pattern[a];
        		final WildcardPattern patternFilter = new WildcardPattern(p);
        		for (Iterator i = documents.iterator(); i.hasNext(); ) {
        			final AgentSettings site = (AgentSettings) i.next();
        			final String name = site.getName();
        			if (patternFilter.matches(name)) {
        				if (!filtered.contains(site)) {
        					filtered.add(site);
        				}
        			}
        		}
        	}
        	documents = filtered;
        }
        
        // An empty list after filtering exits with 0 before the lock is taken.
        if (documents.size() == 0) {
        	System.out.println("No documents to convert.");
        	exit(0);
        }
        
        // try to obtain the lock
        try {
    		// Taken before the cache is checked or any generator starts; if it cannot be obtained
    		// the process exits with -3.
    		AppContext.acquireLock();
    	} catch (AppException ae) {
    		// the lock could not be obtained
    		exitWithMessage(-3, "Another Sunrise process is currently updating documents. Please wait for the process to finish.");
    	}
    	
    	final AppContext context = AppContext.getInstance();
    	try {// lock has been obtained
    		// validate the download cache
    		final DiskCache diskCache = context.getDiskCache();
    		// A cache whose last update did not finish is deleted before any generator runs.
    		if (!diskCache.isUpdateFinished()) {
    			System.out.println("WARNING: The download cache appears to be corrupted. Sunrise will recreate the cache.");
    			try {
    				diskCache.delete();
    			} catch (IOException ioe) {
    				exitWithMessage(-1, "Error deleting cache: " + ioe.getMessage());
    			}
    		}
    		
    		// set up the pool for document processing
    		LinkedQueue processingQueue = new LinkedQueue();
    		// With the unbounded LinkedQueue, PooledExecutor adds threads only while the pool is
    		// below its minimum size and queues everything else, so the minimum must equal
    		// maxUpdates; left at its default of one, a single thread would run every document.
    		final PooledExecutor executor = new PooledExecutor(processingQueue, maxUpdates);
    		executor.setMinimumPoolSize(maxUpdates);
    		
    		// add all the threads to the pool
    		final int numProcessed = documents.size();
    		for (int a = 0; a < numProcessed; a++) {
    			AgentSettings sitesToProcess = (AgentSettings)documents.get(a);
    			// Each generator gets an update copy, not the listed instance; the results it records
    			// reach the listed document, which the document set saves.
    			sitesToProcess = sitesToProcess.createUpdateCopy();
    			
    			Logger logger = AppContext.getInstance().getLogger();
    			logger.setUseParentHandlers(false);
    			// Set on each pass; -verbose lets every record through, otherwise INFO and above.
    			// Turning off parent handlers keeps records from also reaching the parent logger's
    			// handlers.
    			final Level level = commandLine.hasOption("verbose") ? Level.ALL : Level.INFO;
    			logger.setLevel(level);
    			
    			// Each generator gets its own update copy but shares the context, the logger and
    			// the context's image semaphore with the others.
    			final HtmlPageGenerator pageGenerator = new HtmlPageGenerator(sitesToProcess, context,
    					logger, context.getImageSemaphore());
                try {
					// If the submitting thread is interrupted this document is not queued and the
					// loop goes on with the next.
					executor.execute(pageGenerator);
				} catch (InterruptedException e1) {
					// ignore for now
				}
    		}
    		
    		// wait
    		try {
				// Stops new submissions, lets every queued generator run, then blocks until the
				// pool's threads end, so normally the finally block runs only after all
				// conversions.
				executor.shutdownAfterProcessingCurrentlyQueuedTasks();
				executor.awaitTerminationAfterShutdown();
			} catch (InterruptedException e1) {
				// ignore
			}
    	} finally {
    		// release the lock
    		AppContext.releaseLock();
    		
    		// make sure the resources associated with the context get released
    		try {
				context.dispose();
			} catch (SecurityException se) {
				// ignore since we'll let the app exit anyway
			}
    	}
	}
}
