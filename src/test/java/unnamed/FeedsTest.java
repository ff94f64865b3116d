/*
 * Converts RSS, Atom and plain text sources through a shared ConversionRun and checks the written
 * document records. The feeds and item pages are served once in setUp, and the run is stopped in
 * tearDown. Each test adds documents to a DocumentSet, converts it, and expects result[0] to be 0.
 * It then reads the output file back as a PdbFile and searches the home record's text and links.
 * The bookmark helper parses the anchor record bytes by hand.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * News feeds and plain text as document sources, converted by SunriseCL: a feed becomes an index
 * page of its items, linked to the item pages; a text file becomes paragraphs with its URLs as
 * links.
 */
public class FeedsTest {
	private static ConversionRun run;

	@BeforeClass
	public static void setUp() throws Exception {
		run = new ConversionRun("feeds");
		// The first item has an escaped HTML description and a link element. The second has only a
		// guid marked as a permalink, so its page address must come from the guid.
		run.serve("/news.rss", "application/rss+xml", "<?xml version=\"1.0\"?>\n<rss version=\"2.0\"><channel>"
				+ "<title>Daily News</title><link>" + run.base + "/</link><description>All the news</description>"
				+ "<item><title>Rain &amp; wind</title><link>" + run.base + "/rain.html</link>"
				+ "<description>&lt;p&gt;Showers today&lt;/p&gt;</description></item>"
				+ "<item><title>Sunny weekend</title><guid isPermaLink=\"true\">" + run.base + "/sun.html</guid>"
				+ "<description>Clear skies</description></item></channel></rss>");
		// Atom 0.3 entries with escaped content, one typed HTML and one plain text, whose links
		// are alternate links given in href attributes.
		run.serve("/news.atom", "application/atom+xml", "<?xml version=\"1.0\"?>\n"
				+ "<feed version=\"0.3\" xmlns=\"http://purl.org/atom/ns#\"><title>Weblog</title>"
				+ "<link rel=\"alternate\" type=\"text/html\" href=\"" + run.base + "/\"/><tagline>Notes</tagline>"
				+ "<entry><title>First post</title><link rel=\"alternate\" type=\"text/html\" href=\"" + run.base
				+ "/first.html\"/><content type=\"text/html\" mode=\"escaped\">&lt;b&gt;Hello&lt;/b&gt;</content></entry>"
				+ "<entry><title>Second post</title><link rel=\"alternate\" type=\"text/html\" href=\"" + run.base
				+ "/second.html\"/><content type=\"text/plain\" mode=\"escaped\">Again</content></entry></feed>");
		// Each item page has its own "Page name text" paragraph, which lets assertIndex tell that
		// a link reached the right page.
		String[] pages = { "rain", "sun", "first", "second" };
		for (int i = 0; i < pages.length; i++) {
			run.serve("/" + pages[i] + ".html", "text/html", "<html><head><title>" + pages[i]
					+ "</title></head><body><p>Page " + pages[i] + " text</p></body></html>");
		}
	}

	@AfterClass
	public static void tearDown() {
		run.stop();
	}

	/**
	 * The index page of a converted feed: the feed's title, then each item's title as a link to
	 * the item's page, which is in the document.
	 */
	private static void assertIndex(String name, String title, String[] items, String[] pages) throws Exception {
		File file = run.output(name);
		assertTrue(file + " written", file.exists());
		PdbFile pdb = new PdbFile(Files.readAllBytes(file.toPath()));
		byte[] home = ConversionRun.home(pdb);
		String text = ConversionRun.text(home);
		assertTrue(text, text.indexOf(title) >= 0);
		List links = ConversionRun.links(home);
		for (int i = 0; i < items.length; i++) {
			String link = null;
			// When several links end with the item title, the last one in the list is kept,
			// because the loop keeps overwriting link.
			for (int l = 0; l < links.size(); l++) {
				String candidate = (String) links.get(l);
				if (candidate.endsWith(" " + items[i])) {
					link = candidate;
				}
			}
			assertNotNull(items[i] + " in " + links, link);
			String target = ConversionRun.target(pdb, link);
			assertNotNull(link + " goes to a page of the document", target);
			assertTrue(target, target.indexOf("Page " + pages[i] + " text") >= 0);
		}
	}

	@Test
	public void rssAndAtomFeedsGiveAnIndexOfTheirItemsLinkedToTheItemPages() throws Exception {
		DocumentSet set = new DocumentSet();
		run.document(set, "Rss", run.base + "/news.rss", 1);
		run.document(set, "Atom", run.base + "/news.atom", 1);
		Object[] result = run.convert(set, "feeds.sdl");
		assertEquals(0, ((Integer) result[0]).intValue());

		assertIndex("Rss", "Daily News", new String[] { "Rain & wind", "Sunny weekend" },
				new String[] { "rain", "sun" });
		// The description was escaped markup, so its paragraph text, not its tags, must show on
		// the index page.
		String rss = ConversionRun.text(ConversionRun.home(new PdbFile(Files.readAllBytes(run.output("Rss").toPath()))));
		assertTrue(rss, rss.indexOf("Showers today") >= 0);
		assertIndex("Atom", "Weblog", new String[] { "First post", "Second post" }, new String[] { "first", "second" });
	}

	@Test
	public void indexFeedsGivesABookmarkForEachItemLeadingToItsPage() throws Exception {
		DocumentSet set = new DocumentSet();
		// Two documents from the same feed, only one with indexFeeds set, so the second one checks
		// that bookmarks come from that setting alone.
		run.document(set, "Indexed", run.base + "/news.rss", 1).setIndexFeeds(true);
		run.document(set, "Unindexed", run.base + "/news.rss", 1);
		assertEquals(0, ((Integer) run.convert(set, "index.sdl")[0]).intValue());

		PdbFile pdb = new PdbFile(Files.readAllBytes(run.output("Indexed").toPath()));
		List bookmarks = bookmarks(pdb);
		assertEquals(bookmarks.toString(), 2, bookmarks.size());
		String[] items = { "Rain & wind", "Sunny weekend" }, pages = { "rain", "sun" };
		for (int i = 0; i < items.length; i++) {
			String bookmark = (String) bookmarks.get(i);
			assertTrue(bookmark, bookmark.endsWith(" " + items[i]));
			assertTrue(bookmark, ConversionRun.target(pdb, bookmark).indexOf("Page " + pages[i] + " text") >= 0);
		}
		assertEquals(0, bookmarks(new PdbFile(Files.readAllBytes(run.output("Unindexed").toPath()))).size());
	}

	/** The bookmarks of the anchor record (type 8) as "uid name" lines. */
	private static List bookmarks(PdbFile pdb) throws Exception {
		List bookmarks = new ArrayList();
		for (int r = 0; r < pdb.count; r++) {
			if (pdb.recordType(r) == 8) {
				byte[] data = pdb.data(r);
				// The count is big-endian in the first two bytes, and the names begin at offset 4;
				// for bytes 0 and 2 the loop reads two NUL-terminated names.
				int count = ((data[0] & 0xff) << 8) | (data[1] & 0xff), at = 4;
				String[] names = new String[count];
				for (int i = 0; i < count; i++) {
					int end = at;
					while (data[end] != 0) end++;
					names[i] = new String(data, at, end - at, "Windows-1252");
					at = end + 1;
				}
				// After the names, at points to the first four-byte entry, and only the first two
				// bytes of each entry are read as the uid.
				for (int i = 0; i < count; i++, at += 4) {
					bookmarks.add((((data[at] & 0xff) << 8) | (data[at + 1] & 0xff)) + " " + names[i]);
				}
			}
		}
		return bookmarks;
	}

	@Test
	public void markupInADescriptionKeepsQuotesInItsAttributes() throws Exception {
		// The description holds raw markup whose single-quoted attribute contains double quotes
		// and escaped > and &. The span's text must still join the words around it as "Now bigger
		// screens".
		run.serve("/sizes.rss", "application/rss+xml", "<?xml version=\"1.0\"?>\n<rss version=\"2.0\"><channel>"
				+ "<title>Sizes</title><link>" + run.base + "/</link><description>Screens</description>"
				+ "<item><title>Screens</title><link>" + run.base + "/sun.html</link><description>Now "
				+ "<span title='12\" &gt; 10\" &amp; more'>bigger</span> screens</description></item></channel></rss>");
		DocumentSet set = new DocumentSet();
		run.document(set, "Sizes", run.base + "/sizes.rss", 1);
		assertEquals(0, ((Integer) run.convert(set, "sizes.sdl")[0]).intValue());
		String text = ConversionRun.text(ConversionRun.home(new PdbFile(Files.readAllBytes(run.output("Sizes").toPath()))));
		assertTrue(text, text.indexOf("Now bigger screens") >= 0);
	}

	@Test
	public void isoDateWithAColonInItsOffsetGivesItsInstant() {
		// 12:00 at an offset of +05:45 is 06:15 UTC, so both the hours and the minutes after the
		// colon have to be subtracted.
		assertEquals(java.time.Instant.parse("2024-01-15T06:15:00Z"),
				DateParser.parseDate("2024-01-15T12:00:00+05:45").toInstant());
	}

	@Test
	public void plainTextFileGivesParagraphsAndALinkForItsUrl() throws Exception {
		// The text file is written into the run's directory and given to the document by path, not
		// served over HTTP.
		File source = new File(run.dir, "notes.txt");
		Files.write(source.toPath(), ("First paragraph line\n\nSecond paragraph, see http://example.test/more.html for more\n")
				.getBytes("UTF-8"));
		DocumentSet set = new DocumentSet();
		run.document(set, "Notes", source.getPath(), 0);
		Object[] result = run.convert(set, "text.sdl");
		assertEquals(0, ((Integer) result[0]).intValue());

		PdbFile pdb = new PdbFile(Files.readAllBytes(run.output("Notes").toPath()));
		byte[] home = ConversionRun.home(pdb);
		byte[] raw = pdb.raw(pdb.indexOf(2));
		// The big-endian value in bytes 2 and 3 of the raw record found by indexOf(2) must be at
		// least 2, one for each blank-line-separated paragraph.
		assertTrue("paragraphs: " + raw[3], (((raw[2] & 0xff) << 8) | (raw[3] & 0xff)) >= 2);
		String text = ConversionRun.text(home);
		assertTrue(text, text.indexOf("First paragraph line") >= 0);
		assertTrue(text, text.indexOf("Second paragraph, see http://example.test/more.html for more") >= 0);
		List links = ConversionRun.links(home);
		// The URL inside the second paragraph becomes the only link of the home record.
		assertEquals(1, links.size());
		assertTrue(links.toString(), ((String) links.get(0)).endsWith(" http://example.test/more.html"));
	}
}
