/*
 * Runs each user-listing program in a child JVM pointed at a temporary HotSync folder and checks
 * its printed output against the user folders made there. The list helper starts the program with
 * that folder and the current library and class paths, requires exit code 0 and returns the
 * combined output and error text; the test is skipped when the native library cannot be loaded.
 */
package com.tallelin.palm.hotsync;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * User and HotSyncUser list the users of the HotSync manager, here the stand-in's folder.
 */
public class UsersTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String list(String program, File hotsync) throws Exception {
		File out = tmp.newFile();
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Dhotsync.dir=" + hotsync, "-Djava.library.path=" + System.getProperty("java.library.path"),
				"-cp", System.getProperty("java.class.path"), program)
				.redirectErrorStream(true).redirectOutput(out).start();
		assertEquals(0, p.waitFor());
		return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void listsTheUsersWithTheirPathsAndSlots() throws Exception {
		try {
			System.loadLibrary("jni-hotsync");
		} catch (UnsatisfiedLinkError e) {
			Assume.assumeNoException("the stand-in library is not on java.library.path", e);
		}
		File hotsync = tmp.newFolder("hotsync");
		File alice = new File(hotsync, "Alice");
		// Only the first user gets a Slots folder, so only its lines show the slot name and Slot:
		// true.
		new File(alice, "Slots/SD Card").mkdirs();
		File bob = new File(hotsync, "Bob");
		bob.mkdirs();
		assertEquals("Alice (" + alice + ") [SD Card]\nBob (" + bob + ") []\n", list(User.class.getName(), hotsync));
		assertEquals("Alice (Slot: true, Path: " + alice + ")\nBob (Slot: false, Path: " + bob + ")\n",
				list(HotSyncUser.class.getName(), hotsync));
	}
}
