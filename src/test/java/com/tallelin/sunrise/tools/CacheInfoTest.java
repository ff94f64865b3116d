/*
 * Tests the disk cache and the CacheInfo tool that lists it. The first test fills a cache under a
 * temporary home folder, closes it, and runs CacheInfo in a child JVM whose user.home points
 * there; it then checks the printed URLs, headers and total. The second test works on a DiskCache
 * directly, through a non-ASCII lookup, compaction and deletion. The put helper writes each link
 * with four bytes of data and reserves exactly their length.
 */
package com.tallelin.sunrise.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import unnamed.CachedLink;
import unnamed.DiskCache;

public class CacheInfoTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void listsTheCachedUrls() throws Exception {
		final File home = tmp.newFolder("home");
		// The cache sits at .sunrise/cache under the home folder, which is where CacheInfo looks
		// once its user.home is set to that folder.
		final DiskCache cache = new DiskCache(new File(home, ".sunrise/cache"));
		cache.open();
		put(cache, new CachedLink("http://127.0.0.1/a.html", "text/html", "A", "Mon, 01 Jan 2024 00:00:00 GMT", "\"e1\"", -1, 1000L));
		// A link without a last-modified value or an ETag is still listed, which gives two URLs in
		// the total.
		put(cache, new CachedLink("http://127.0.0.1/b.png", "image/png", "B", null, null, -1));
		cache.close();

		// run as the program is run, in its own process with its own user.home
		final File out = new File(tmp.getRoot(), "out.txt");
		final Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Duser.home=" + home.getPath(), "-Djava.io.tmpdir=" + tmp.getRoot().getPath(),
				"-cp", System.getProperty("java.class.path"), CacheInfo.class.getName())
				.redirectErrorStream(true).redirectOutput(out).start();
		assertEquals(0, p.waitFor());
		final String text = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("http://127.0.0.1/a.html\n"));
		assertTrue(text, text.contains("MIME type: text/html\nLast Modified: Mon, 01 Jan 2024 00:00:00 GMT\nETag: \"e1\""));
		assertTrue(text, text.contains("http://127.0.0.1/b.png\n"));
		assertTrue(text, text.contains("Total no. of URLs: 2"));
	}

	@Test
	public void cacheFindsNonAsciiUrlsCompactsAShortEntryAndDeletesOnceClosed() throws Exception {
		final File dir = tmp.newFolder("cache");
		final DiskCache cache = new DiskCache(dir);
		cache.open();
		final String url = "http://127.0.0.1/caf\u00e9.html";
		put(cache, new CachedLink(url, "text/html", "Caf\u00e9", null, null, -1));
		assertEquals(url, cache.getAsync(url).getUrl());
		// a source that gives fewer bytes than the size reserved for it
		final byte[] data = "data".getBytes(StandardCharsets.UTF_8);
		// Reserving 10 bytes for a 4-byte source leaves an entry shorter than its reservation, and
		// compact must keep it findable.
		DiskCache.writeEntryStatic(cache, new CachedLink("http://127.0.0.1/short.html", "text/html", null, null, null, -1),
				Channels.newChannel(new ByteArrayInputStream(data)), 10);
		cache.compact();
		assertEquals(url, cache.getAsync(url).getUrl());
		assertEquals("http://127.0.0.1/short.html", cache.getAsync("http://127.0.0.1/short.html").getUrl());
		cache.close();
		// Deletion follows close, after which the data file must be gone.
		cache.delete();
		assertFalse(new File(dir, "cache.data").exists());
	}

	private static void put(DiskCache cache, CachedLink link) throws Exception {
		final byte[] data = "data".getBytes(StandardCharsets.UTF_8);
		DiskCache.writeEntryStatic(cache, link, Channels.newChannel(new ByteArrayInputStream(data)), data.length);
	}
}
