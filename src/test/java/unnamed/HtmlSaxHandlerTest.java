/*
 * Builds HTML pages and images into a RecordDocument with the same calls the page generator makes,
 * writes the document to bytes and reads it back through PdbFile to check what HtmlSaxHandler
 * emitted. addPage and addImage add records, write serializes everything at once, and text turns
 * one record's decompressed data into a string that assertHas searches. Each test makes its own
 * document; the first page is read back as uid 2, and in the link test later records take 3 and 4
 * in the order they were added.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringReader;

import org.apache.xerces.xni.parser.XMLInputSource;
import org.cyberneko.html.HTMLConfiguration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * HTML through HtmlSaxHandler and TagRegistry into a written text record, as the page generator
 * joins them: NekoHTML reader, one handler per page, the record added to the document.
 */
public class HtmlSaxHandlerTest {

	/**
	 * Every page and image URL starts with this base, so relative hrefs such as 'b.html' resolve
	 * to URLs that later calls add as records.
	 */
	static final String BASE = "http://example.test/";

	/**
	 * A fresh folder per test, deleted afterwards; addImage leaves its encoded pixels there for
	 * the document to read when it is written.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Parses a page as HtmlPageGenerator.parseSource does and adds its record. */
	static void addPage(RecordDocument doc, String url, String html) throws Exception {
		TextRecord page = new TextRecord(url, "ISO-8859-1");
		HtmlSaxHandler formatter = new HtmlSaxHandler(page);
		HtmlParser reader = new HtmlParser();
		// With a default encoding set and any charset the page declares ignored, the bytes are
		// decoded as ISO-8859-1, matching the getBytes call below, so every test character reaches
		// the handler unchanged.
		reader.setProperty("http://cyberneko.org/html/properties/default-encoding", "ISO-8859-1");
		reader.setFeature("http://cyberneko.org/html/features/scanner/ignore-specified-charset", true);
		reader.setContentHandler(formatter);
		InputSource source = new InputSource(new ByteArrayInputStream(html.getBytes("ISO-8859-1")));
		source.setEncoding("ISO-8859-1");
		// The system id is the page URL, which the handler resolves relative links and base hrefs
		// against.
		source.setSystemId(url);
		reader.parse(source);
		doc.addRecord(page);
		// The handler's anchor pairs are registered after parsing, so links such as 'b.html#s' can
		// be matched to the record that holds the named anchor.
		doc.addAnchorLinks(formatter.getAttributePairs());
		// Only the first page added becomes home; later calls leave it.
		if (!doc.hasHome()) {
			doc.setHomeByUri(url);
		}
	}

	/** Encodes an RGB image as HtmlPageGenerator.writeImage does (one slice) and adds it. */
	static void addImage(RecordDocument doc, String url, BufferedImage image, int depth, File dir)
			throws Exception {
		// The file must stay until the document is written, because the slice resource added below
		// refers to it by file, offset and length.
		File file = File.createTempFile("sunrise-image", "", dir);
		OutputStream data = new BufferedOutputStream(new FileOutputStream(file));
		BitmapLayout layout = new BitmapLayout(image.getWidth(), image.getHeight(), depth);
		DitheringRowEncoder encoder = new DitheringRowEncoder(data, layout);
		int[] row = new int[image.getWidth()];
		for (int i = 0; i < image.getHeight(); i++) {
			// For TYPE_INT_RGB each data element is one packed int pixel; the same row array is
			// filled and reused for every line.
			row = (int[]) image.getRaster().getDataElements(0, i, image.getWidth(), 1, row);
			encoder.writeIntRow(row);
		}
		// Closing flushes the buffered stream, so the file holds all getBytesWritten bytes before
		// the slice points at them.
		data.close();
		doc.addRecord(new FileSliceResource(url, layout, file, 0, encoder.getBytesWritten()));
	}

	static PdbFile write(RecordDocument doc) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.writeTo(out);
		return new PdbFile(out.toByteArray());
	}

	/** Record data with printable characters kept and other bytes as <hex>. */
	static String text(byte[] b) {
		// Example: bytes 0x00, 0x0b, 'T' give "<0><b>T"; a literal '<' becomes "<3c>", so markers
		// never collide with text.
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			int c = b[i] & 0xff;
			if (c >= 0x20 && c < 0x7f && c != '<') s.append((char) c);
			else s.append('<').append(Integer.toHexString(c)).append('>');
		}
		return s.toString();
	}

	static void assertHas(String expected, String data) {
		assertTrue("expected " + expected + " in " + data, data.indexOf(expected) > -1);
	}

	@Test
	public void tagsGiveTheirTextFunctions() throws Exception {
		RecordDocument doc = new RecordDocument("t", 0);
		addPage(doc, BASE + "a.html", "<html><body><h1>Title</h1><h3>Sub</h3>"
				+ "<p>a <b>bold</b> <i>it</i> <u>under</u> <del>gone</del></p>"
				+ "<ul><li>one<li>two</ul><ol><li>x<li>y</ol>"
				+ "<table border=1><tr><td>c1<td>c2<tr><td>c3</table>"
				+ "line<br>next<hr><center>mid</center><pre>code</pre></body></html>");
		PdbFile pdb = write(doc);
		String data = text(pdb.data(pdb.indexOf(2)));
		assertHas("<0><11><1>Title", data);
		assertHas("<0><11><3>Sub", data);
		assertHas("<0><11><7>bold<0><11><0>", data);
		assertHas("<0>@it<0>H", data);
		assertHas("<0>`under<0>h", data);
		assertHas("<0>pgone<0>x", data);
		// bullets: 0x95 and a margin; numbers: "1. " and a margin
		assertHas("<95> <0>\"<12><0>one", data);
		assertHas("<95> <0>\"<12><0>two", data);
		assertHas("1. <0>\"<f><0>x", data);
		assertHas("2. <0>\"<f><0>y", data);
		// a rule opens and closes the bordered table, and separates its cells and rows
		assertHas("<0>3<2><0>dc1<0>3<1><0>dc2<0>3<2><0>dc3<0>3<2><0>d", data);
		assertHas("line<0>8next", data);
		assertHas("<0>)<2><0>3<2><0>d", data);
		assertHas("<0>)<2>mid", data);
		assertHas("<0><11><8>code", data);
	}

	@Test
	public void linksAndImagesPointAtTheirRecords() throws Exception {
		RecordDocument doc = new RecordDocument("t", 0);
		addPage(doc, BASE + "a.html", "<html><body><p><a href='b.html'>to b</a> "
				+ "<a href='b.html#s'>to s</a> <a href='http://elsewhere.test/'>out</a> "
				+ "<img src='i.png' alt='pic'> <img src='missing.png' alt='gone'></p></body></html>");
		addPage(doc, BASE + "b.html", "<html><body><p>first</p><p><a name='s'>here</a></p></body></html>");
		addImage(doc, BASE + "i.png", new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB), 8,
				tmp.getRoot());
		PdbFile pdb = write(doc);
		String data = text(pdb.data(pdb.indexOf(2)));
		// b.html is uid 3, i.png uid 4; the anchor is in b's second paragraph
		assertHas("<0><a><0><3>to b<0><8>", data);
		assertHas("<0><c><0><3><0><1>to s<0><8>", data);
		// outside links point past the records, into the URL index
		assertTrue(data, data.matches(".*<0><a><0><([0-9a-f]+)>out<0><8>.*"));
		assertHas("<0><1a><0><4>", data);
		// an image not in the document is shown by its alt text
		assertHas("[gone]", data);
	}

	@Test
	public void baseAndLinksWithSpacesAreEscaped() throws Exception {
		RecordDocument doc = new RecordDocument("t", 0);
		// a bookmark that is no URI even escaped is kept unresolved
		addPage(doc, BASE + "a.html", "<html><head><base href='my dir/'><link rel='bookmark' href='my page.html' "
				+ "title='Mine'><link rel='bookmark' href='50%.html' title='Half'></head>"
				+ "<body><p><a href='my page.html'>mine</a></p></body></html>");
		// The page URL is the escaped form that 'my page.html' under base 'my dir/' resolves to,
		// so the link gets uid 3.
		addPage(doc, BASE + "my%20dir/my%20page.html", "<html><body><p>there</p></body></html>");
		PdbFile pdb = write(doc);
		assertHas("<0><a><0><3>mine<0><8>", text(pdb.data(pdb.indexOf(2))));
		StringBuffer all = new StringBuffer();
		// Starts at 1, past the index record, and joins all other records, since the test does not
		// fix which record holds the bookmark title.
		for (int i = 1; i < pdb.count; i++) {
			all.append(text(pdb.data(i)));
		}
		assertHas("Mine<0>", all.toString());
	}

	@Test
	public void grayIsTheStandardGray() throws Exception {
		RecordDocument doc = new RecordDocument("t", 0);
		addPage(doc, BASE + "a.html", "<html><body><p><font color='gray'>gray</font></p></body></html>");
		PdbFile pdb = write(doc);
		assertHas("<0>S<80><80><80>gray", text(pdb.data(pdb.indexOf(2))));
	}

	@Test
	public void prefixedAttributeKeepsItsLocalName() throws Exception {
		// A one-element array lets the anonymous handler hand the attribute value back to the
		// test.
		final String[] value = new String[1];
		HTMLConfiguration config = new HTMLConfiguration();
		// XniToSaxHandler turns the NekoHTML configuration's XNI events into SAX calls on the
		// DefaultHandler.
		config.setDocumentHandler(new XniToSaxHandler(new DefaultHandler() {
			public void startElement(String uri, String name, String qName, Attributes attrs) {
				if (name.equalsIgnoreCase("p")) {
					// The lookup is by the XML namespace URI and local name 'lang', so it finds
					// the value only if the xml: prefix was split off and mapped to that
					// namespace.
					value[0] = attrs.getValue("http://www.w3.org/XML/1998/namespace", "lang");
				}
			}
		}));
		config.parse(new XMLInputSource(null, null, null,
				new StringReader("<html><body><p xml:lang='de'>text</p></body></html>"), null));
		assertEquals("de", value[0]);
	}
}
