package unnamed;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A parser for the OPML grammar which is used to describe link lists of
 * RSS feeds.
 *
 * This parser is able to extract all link elements ("outlines") and discards other information.
 * It also skips a leading utf8 byte order mark.
 */
public class OpmlParser extends DefaultHandler {

    /**
     * Raw list of LinkEntry objects, filled by startElement while the constructor parses.
     */
    private List outlines = new ArrayList();

    /**
     * Parses the given <code>file</code> in OPML format. Removes BOM headers on the fly.
     *
     * @throws java.io.IOException
     * @throws org.xml.sax.SAXException
     */
    public OpmlParser(File file) throws IOException, SAXException {
        // test for byte-order mark
        boolean hasBom = false;
        InputStream fin = null;
        try {
            fin = new BufferedInputStream(new FileInputStream(file));
            // check for utf8 bom
            if (fin.read() == 0xEF && fin.read() == 0xBB && fin.read() == 0xBF) {
                hasBom = true;
            }
        } finally {
            StreamUtils.closeQuietly(fin);
            fin = null;
        }

        // The file is opened a second time so that parsing starts again from byte zero.
        try {
            // start real parsing
            fin = new BufferedInputStream(new FileInputStream(file));
            // file:// support
            InputSource source = new InputSource(file.toURI().toString());
            if (hasBom) {
                // skip again three bytes
                fin.read();
                fin.read();
                fin.read();
                // The encoding is forced only when a BOM was seen; otherwise the parser works it
                // out from the content.
                source.setEncoding("UTF-8");
            }
            source.setByteStream(fin);
            
            parseSource(source);
        } finally {
            StreamUtils.closeQuietly(fin);
            fin = null;
        }
    }

    private void parseSource(InputSource s) throws IOException, SAXException {
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setValidating(false);
            spf.setNamespaceAware(false);
            // do not resolve external entities
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser parser = spf.newSAXParser();

            // Events reach this handler through LowerCaseXmlFilter. startElement compares against
            // the lower-case names "outline" and "xmlurl".
            LowerCaseXmlFilter filter = new LowerCaseXmlFilter(parser.getXMLReader());
            filter.setContentHandler(this);
            filter.parse(s);
        } catch (ParserConfigurationException e) {
            assert false;
            throw new Error(e);
        }
    }

    public void startElement(String uri, String lName, String qName, Attributes atts) throws SAXException {
        if (qName.equals("outline")) {
            String title = atts.getValue("title");
            String url = atts.getValue("xmlurl");
            // Outlines missing either attribute are skipped, so an outline without xmlurl produces
            // no entry.
            if (title != null && url != null) {
                outlines.add(new LinkEntry(title, url));
            }
        }
    }

    public LinkEntry[] getOutlines() {
        // Returns a new array, which is empty when no outline qualified.
        return (LinkEntry[]) outlines.toArray(new LinkEntry[outlines.size()]);
    }
}
