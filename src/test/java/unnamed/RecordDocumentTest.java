/*
 * Builds documents through HtmlSaxHandlerTest's helpers, writes them, and reads the bytes back
 * with PdbFile to check the database header, the record list and the index record. It also checks
 * the record types, the URL block, the link bytes and the image header. Each check on the records
 * runs once for each compression level. Other tests check the header timestamps, that writing
 * twice keeps the record count, and that a Paragraph still works after Java serialization.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A document of two pages and one image, written with each compression and read back.
 */
public class RecordDocumentTest {

	/**
	 * addImage gets its working folder from here, and the folder is new for each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void isolatePreferences() throws Exception {
		// the zlib level is read from the user preferences
		java.io.File root = java.nio.file.Files.createTempDirectory("prefs").toFile();
		// Every preference read in this class comes from an empty temporary root instead of the
		// user's own.
		System.setProperty("java.util.prefs.userRoot", root.getPath());
	}

	@Test
	public void writesDocumentThatReadsBack() throws Exception {
		String a = HtmlSaxHandlerTest.BASE + "a.html";
		String b = HtmlSaxHandlerTest.BASE + "b.html";
		String img = HtmlSaxHandlerTest.BASE + "red.png";
		StringBuffer filler = new StringBuffer();
		for (int i = 0; i < 40; i++) {
			filler.append("<p>Some text that repeats, so compression pays.</p>");
		}
		// Compression 0 gives text records of type 0, and levels 1 and 2 give type 1. Only level 2
		// puts version 2 in the index record, which is what makes PdbFile.data inflate with zlib
		// instead of undoing PalmDOC.
		for (int compression = 0; compression <= 2; compression++) {
			// as HtmlPageGenerator.generate sets up the document
			RecordDocument doc = new RecordDocument();
			doc.setCompression(compression);
			doc.setUriNames(new String[] {"News"});
			doc.setName("Two Pages");
			HtmlSaxHandlerTest.addPage(doc, a, "<html><head><link rel='bookmark' href='b.html' title='Bee'>"
					+ "</head><body><p><a href='b.html'>next</a><img src='red.png'></p>" + filler + "</body></html>");
			HtmlSaxHandlerTest.addPage(doc, b, "<html><body>" + filler + "</body></html>");
			BufferedImage red = new BufferedImage(6, 3, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 6; x++) {
				for (int y = 0; y < 3; y++) {
					red.setRGB(x, y, 0xff0000);
				}
			}
			HtmlSaxHandlerTest.addImage(doc, img, red, 8, tmp.getRoot());
			PdbFile pdb = HtmlSaxHandlerTest.write(doc);

			assertEquals("Two Pages", pdb.name);
			assertEquals("Data", pdb.type);
			assertEquals("Plkr", pdb.creator);
			// The first record follows the 78-byte header, one 8-byte entry per record and 2 pad
			// bytes. With 10 records that is 78 + 80 + 2 = 160.
			assertEquals(78 + 8 * pdb.count + 2, pdb.offsets[0]);
			for (int i = 0; i < pdb.count; i++) {
				assertEquals(i + 1, pdb.uids[i]);
				assertEquals(i + 1, pdb.u16(pdb.offsets[i]));
				assertTrue(i == 0 || pdb.offsets[i] > pdb.offsets[i - 1]);
				if (i > 0) {
					// Record 0 is the index record and has no paragraph header, so only the later
					// records go through data(). data() throws when the decompressed length
					// differs from the size in the header.
					pdb.data(i); // checks the uncompressed size
				}
			}
			// index record: uid 1, version, then (tag, uid) pairs
			int at = pdb.offsets[0];
			assertEquals(compression == 2 ? 2 : 1, pdb.u16(at + 2));
			Map types = new HashMap();
			Map pairs = new HashMap();
			// The pair count is at at+4, and each pair takes 4 bytes. For p = 1 the tag is read at
			// at+10 and the uid at at+12.
			for (int p = 0; p < pdb.u16(at + 4); p++) {
				int uid = pdb.u16(at + 8 + 4 * p);
				types.put(new Integer(pdb.u16(at + 6 + 4 * p)), new Integer(pdb.recordType(pdb.indexOf(uid))));
				pairs.put(new Integer(pdb.u16(at + 6 + 4 * p)), new Integer(uid));
			}
			int textType = compression == 0 ? 0 : 1;
			assertEquals(new Integer(2), pairs.get(new Integer(0))); // home: the first page
			assertEquals(new Integer(textType), types.get(new Integer(0)));
			assertEquals(new Integer(8), types.get(new Integer(1))); // bookmarks
			assertEquals(new Integer(5), types.get(new Integer(2))); // URL index
			assertEquals(new Integer(9), types.get(new Integer(3))); // category
			assertEquals(new Integer(10), types.get(new Integer(4))); // metadata
			// The bookmark record must hold the title taken from the rel='bookmark' link.
			HtmlSaxHandlerTest.assertHas("Bee<0><0><3><0><0>", HtmlSaxHandlerTest.text(pdb.data(pdb.indexOf(((Integer) pairs.get(new Integer(1))).intValue()))));
			// the URL index names the first URL block, whose strings line up with the uids
			byte[] index = pdb.data(pdb.indexOf(((Integer) pairs.get(new Integer(2))).intValue()));
			// Bytes 2–3 of the URL index give the uid of the first URL block. The -1 limit keeps
			// empty entries, so entries 1–3 map to uids 2–4.
			String[] uris = new String(pdb.data(pdb.indexOf(((index[2] & 0xff) << 8) | (index[3] & 0xff))), "ISO-8859-1").split("\0", -1);
			assertEquals(a, uris[1]);
			assertEquals(b, uris[2]);
			assertEquals(img, uris[3]);

			assertEquals(textType, pdb.recordType(pdb.indexOf(2)));
			assertEquals(textType, pdb.recordType(pdb.indexOf(3)));
			String text = HtmlSaxHandlerTest.text(pdb.data(pdb.indexOf(2)));
			// Byte 0x0a opens a link and 0x08 closes it, as ConversionRun.links reads them, so
			// "next" is the link text.
			HtmlSaxHandlerTest.assertHas("<0><a><0><3>next<0><8>", text);
			HtmlSaxHandlerTest.assertHas("<0><1a><0><4>", text);

			byte[] image = pdb.data(pdb.indexOf(4));
			// Bytes 0–1 hold the width (6), 2–3 the height (3), 4–5 the row size (6 one-byte
			// pixels) and byte 8 the bit depth.
			assertEquals(6, (image[0] << 8) | image[1]);
			assertEquals(3, (image[2] << 8) | image[3]);
			assertEquals(6, (image[4] << 8) | image[5]);
			assertEquals(8, image[8]);
			// red is entry 35 of the handheld's system palette
			assertEquals(35, image[16]);
		}
	}

	@Test
	public void headerDatesCountFrom1904AndASecondWriteAddsNoRecords() throws Exception {
		RecordDocument doc = new RecordDocument();
		doc.setUriNames(new String[] {"News"});
		HtmlSaxHandlerTest.addPage(doc, HtmlSaxHandlerTest.BASE + "a.html", "<html><body><p>Page</p></body></html>");
		long now = System.currentTimeMillis() / 1000;
		PdbFile pdb = HtmlSaxHandlerTest.write(doc);
		for (int at = 36; at <= 40; at += 4) { // created, modified
			// Each timestamp is a big-endian 32-bit count of seconds. Subtracting 2082844800, the
			// seconds from 1904 to 1970, gives Unix time, and 2 seconds of slack are allowed.
			long seconds = ((long) pdb.u16(at) << 16) | pdb.u16(at + 2);
			assertTrue(seconds + " at " + at, Math.abs(seconds - 2082844800L - now) <= 2);
		}
		assertEquals(pdb.count, HtmlSaxHandlerTest.write(doc).count);
	}

	@Test
	public void paragraphKeepsItsNamesAndLinksThroughSerialization() throws Exception {
		Paragraph paragraph = new Paragraph(2);
		paragraph.addName("top");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(paragraph);
		out.close();
		paragraph = (Paragraph) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		// Adding a link after deserialization shows that the restored object can still take links
		// and has kept its names.
		paragraph.addLinkTarget("b.html");
		assertEquals("top", paragraph.getNames()[0]);
		assertEquals("b.html", paragraph.getLinks()[0]);
	}
}
