package unnamed;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.parser.XMLDocumentFilter;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.cyberneko.html.HTMLConfiguration;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Static helpers only; the private constructor prevents instances.
 */
public class FeedParser {

    private static HTMLConfiguration createConfiguration(InputSource s) {
        HTMLConfiguration nekoConfig = new HTMLConfiguration();
        // make sure, cdata code-blocks ( <[CDATA[ ... ]]> ) are recognized as such ...
        nekoConfig.setFeature("http://cyberneko.org/html/features/scanner/cdata-sections", true);
        // document fragments allow multiple html roots
        nekoConfig.setFeature("http://cyberneko.org/html/features/balance-tags/document-fragment", true);
        // disable automagic tag balancing
        nekoConfig.setFeature("http://cyberneko.org/html/features/balance-tags", false);
        // perform lowercase filtering
        nekoConfig.setProperty("http://cyberneko.org/html/properties/names/elems", "lower");
        // An encoding set on the input source wins over any charset the HTML itself declares.
        String defaultEncoding = s.getEncoding();
        if (defaultEncoding != null) {
            // we test for a default encoding, which needs to override encoding specified in html
            nekoConfig.setFeature("http://cyberneko.org/html/features/scanner/ignore-specified-charset", true);
            nekoConfig.setProperty("http://cyberneko.org/html/properties/default-encoding", defaultEncoding);
        }
        // With neko's own tag balancing off, BalancingFilter is installed as the only document
        // filter.
        nekoConfig.setProperty("http://cyberneko.org/html/properties/filters", new XMLDocumentFilter[] {new BalancingFilter()});
        return nekoConfig;
    }

    private static XMLInputSource toXmlInputSource(InputSource s) {
        // Empty ids are placeholders; the system id replaces them below when there is no byte
        // stream.
        XMLInputSource is = new XMLInputSource("", "", "");
        // A byte stream takes precedence over the system id. A character stream on the source is
        // not carried over.
        if (s.getByteStream() == null) {
            // do we have a url?
            is.setSystemId(s.getSystemId());
        } else {
            is.setByteStream(s.getByteStream());
        }
        // This may be null, which leaves encoding detection to the scanner.
        is.setEncoding(s.getEncoding());
        return is;
    }

    public static Feed parseHtml(InputSource s) throws SAXException, IOException {
        try {
            XMLInputSource is = toXmlInputSource(s);
            HTMLConfiguration nekoConfig = createConfiguration(s);

            // We do this by forwarding all xml events to an AtomFeedParser
            // which stores its events in a Feed.
            Feed l = new Feed(s.getSystemId());
            nekoConfig.setDocumentHandler(new XniToSaxHandler(new AtomFeedParser(l)));
            nekoConfig.parse(is);
            return l;
        } catch (org.apache.xerces.xni.XNIException e) {
            assert false;
            throw new Error(e);
        }
    }

    /**
     * Parses the given <code>s</code> input source in either xml or html mode. Therefore the caller either needs
     * a proper xml fragment and sets <code>parseXml</code> to true or it can pass standard html with <code>parseXml</code>
     * set to false. In any case the xml feed is expected to be in rss pseudo format.
     *
     * @param s
     * @param parseXml
     * @throws java.io.IOException
     * @throws org.xml.sax.SAXException
     */
    public static Feed parseDocument(InputSource s, boolean parseXml) throws IOException, SAXException {
        try {
            RssFeedParser sp = new RssFeedParser(s.getSystemId());
            if (parseXml) {
                try {
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    // Namespace aware here, unlike the OPML parser.
                    spf.setNamespaceAware( true);
                    // do not resolve external entities
                    spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    XMLReader reader = spf.newSAXParser().getXMLReader();
                    reader.setContentHandler( sp);
                    // remove recoding information
                    s.setEncoding(null);
                    reader.parse(s);
                } catch (ParserConfigurationException e) {
                    // Reached only when the factory cannot be configured, not on malformed input.
                    throw new Error(e);
                }
            } else {
                XMLInputSource is = toXmlInputSource(s);
                HTMLConfiguration nekoConfig = createConfiguration(s);

                // We do this by forwarding all xml events to an RssFeedParser
                // which understands the RSS grammar and stores its event in a Feed.
                nekoConfig.setDocumentHandler(new XniToSaxHandler(sp));
                // HTML mode shares parseHtml's configuration, including the encoding override.
                nekoConfig.parse(is);
            }
            // The same RssFeedParser collects the entries in both modes.
            return sp.getFeed();
        } catch (org.apache.xerces.xni.XNIException e) {
            assert false;
            throw new SAXException(e);
        }
    }

    private FeedParser() {
    }
}
