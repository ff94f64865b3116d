/*
 * Tests the conduit program end to end, and one HotSync install failure. The first test serves two
 * pages through ConversionRun and saves an SDL file with both documents enabled but only one given
 * a HotSync destination. It then runs the conduit in a child JVM with its home, temp, preferences
 * and HotSync folders under the run's directory, and checks the installed file, the untouched
 * second document and the run recorded in the SDL file. The second test starts no process: opening
 * a stream for an unknown user must fail.
 */
package com.tallelin.sunrise.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;
import org.junit.Test;

import com.tallelin.palm.hotsync.HotSyncException;

import unnamed.AgentSettings;
import unnamed.ConversionRun;
import unnamed.DocumentSet;
import unnamed.EnabledValue;
import unnamed.ExportTarget;
import unnamed.HotSyncDestination;
import unnamed.HotSyncType;
import unnamed.HourlySchedule;

public class ConduitTest {
	/**
	 * The conduit as the HotSync manager starts it, with the stand-in library over a user folder:
	 * of the enabled documents only the one bound for HotSync is converted, installed into its
	 * user's folder and its run recorded in the SDL file.
	 */
	@Test
	public void convertsAndInstallsTheDocumentsBoundForHotSync() throws Exception {
		try {
			System.loadLibrary("jni-hotsync");
		} catch (UnsatisfiedLinkError e) {
			Assume.assumeNoException("the stand-in library is not on java.library.path", e);
		}
		ConversionRun run = new ConversionRun("conduit");
		try {
			run.serve("/a.html", "text/html", "<html><head><title>A</title></head><body><p>Alpha text</p></body></html>");
			run.serve("/b.html", "text/html", "<html><head><title>B</title></head><body><p>Beta text</p></body></html>");
			File hotsync = new File(run.dir, "hotsync");
			new File(hotsync, "Alice").mkdirs();
			DocumentSet set = new DocumentSet();
			AgentSettings alpha = enabled(run.document(set, "Alpha", run.base + "/a.html", 0));
			alpha.setDestinations(new ExportTarget[] { new HotSyncDestination("alice", HotSyncType.RAM) });
			enabled(run.document(set, "Beta", run.base + "/b.html", 0));
			File sdl = new File(run.dir, "list.sdl");
			set.setFile(sdl);
			set.save();

			Process conduit = new ProcessBuilder(new String[] {
					new File(System.getProperty("java.home"), "bin/java").getPath(),
					"-Duser.home=" + run.dir, "-Djava.io.tmpdir=" + run.dir,
					"-Djava.util.prefs.userRoot=" + new File(run.dir, "prefs"),
					"-Dhotsync.dir=" + hotsync, "-Djava.library.path=" + System.getProperty("java.library.path"),
					"-cp", System.getProperty("java.class.path"), Conduit.class.getName(), "Snrs", sdl.getPath() })
					.redirectErrorStream(true).redirectOutput(new File(run.dir, "conduit.log")).start();
			// A conduit that has not exited within two minutes is killed so that the test cannot
			// hang, and the test then fails.
			if (!conduit.waitFor(120, TimeUnit.SECONDS)) {
				conduit.destroyForcibly();
				fail("the conduit did not close itself");
			}
			assertEquals(0, conduit.exitValue());
			assertTrue(new File(hotsync, "Alice/Install/Alpha.pdb").length() > 0);
			assertFalse(run.output("Beta").exists());
			// The second page must not even be requested, not just left unconverted.
			assertFalse(run.requestLines().contains("GET /b.html"));
			// the run is recorded in the SDL file for the installed document alone
			AgentSettings[] saved = new DocumentSet(sdl).getDocuments();
			// Index 0 is the HotSync document and index 1 the other; the first records its times
			// and the installed file's length, while the second keeps -1 as its last conversion
			// time.
			assertTrue(saved[0].getLastConverted() > 0 && saved[0].getLastUpdated() > 0);
			assertEquals(new File(hotsync, "Alice/Install/Alpha.pdb").length(), saved[0].getSize());
			assertEquals(-1, saved[1].getLastConverted());
		} finally {
			run.stop();
		}
	}

	@Test
	public void installingToAnUnknownUserFailsWithTheHotSyncError() throws Exception {
		try {
			new HotSyncDestination("Nobody", HotSyncType.RAM).openStream("x.pdb");
			fail();
		} catch (HotSyncException e) {
			assertTrue(e.getMessage().contains("Nobody"));
		}
	}

	/**
	 * Gives the document one enabled hourly schedule, which counts it among the enabled documents.
	 */
	private static AgentSettings enabled(AgentSettings document) {
		document.setSchedules(new EnabledValue[] { new EnabledValue(new HourlySchedule(0), true) });
		return document;
	}
}
