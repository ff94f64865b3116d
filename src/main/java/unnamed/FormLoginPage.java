package unnamed;

import com.megginson.sax.XMLWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.mozilla.javascript.ScriptableObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class fetches the login page of the given url and writes it to a temporary file. The main
 * goal of this class is to rewrite all forms of a page so that form filling mechanism can intercept each login
 * page.
 */
public class FormLoginPage extends FetchTask {

    private String baseUrl;

    private File tempFile;

    public FormLoginPage(String url) {
        // Only the HTTP client and its parameters come from AppContext; every other part of this
        // context is null.
        super(0, null, new HttpContext() {
            public StylesheetResolver getStylesheets() {return null;}
            public DiskCache getDiskCache() {return null;}
            public HttpClient getHttpClient() {return AppContext.getInstance().getHttpClient();}
            public HttpMethodParams getHttpParams() {return AppContext.getInstance().getHttpParams();}
            public ScriptableObject getScope() {return null;}
        }, null, false, 0, null, null, null);
        enqueue(url);
        parser = new ContentParserAdapter() {
            public void parseHtml(StreamHolder page) throws IOException, ConfigException {
                CrawlNode node = page.getOwner();
                FileWriter fout = null;
                try {
                    // Each fetch writes a temp file of its own, made under a new unique name.
                    File file = tempFile = File.createTempFile("formlogin", ".html");
                    // Removed only when the JVM exits normally.
                    file.deleteOnExit();
                    fout = new FileWriter(file);
                    
                    // Every form is pointed at the local handler on port 2575. The fetched page's
                    // URL is passed as the referrer.
                    FormRewriter formEncoder = new FormRewriter(new XMLWriter(fout), "http://127.0.0.1:2575/formLogin", node.getUrl());
                    SpiderContentHandler spiderHandler = new SpiderContentHandler(formEncoder, node, true);

                    // read the input source
                    InputSource asrc = new InputSource(page.getStream());
                    // The base URL must be stored before it is read back as the system id, so
                    // relative links resolve against this page.
                    setBaseUrl(FormLoginPage.this, node.getUrl());
                    asrc.setSystemId(getBaseUrl(FormLoginPage.this));
                    // The stream is labelled Windows-1252, and the same charset is set below as
                    // the parser's default.
                    asrc.setEncoding("Windows-1252");
                    // disable automagic tag balancing
                    HtmlParser parser = new HtmlParser();
                    // With balancing off, tags pass through as written rather than being repaired.
                    parser.setFeature("http://cyberneko.org/html/features/balance-tags", false);
                    parser.setFeature("http://cyberneko.org/html/features/scanner/script/strip-comment-delims", true);
                    parser.setProperty("http://cyberneko.org/html/properties/default-encoding", "Windows-1252");
                    parser.setContentHandler(spiderHandler);
                    parser.parse(asrc);
                } catch (org.xml.sax.SAXException e) {
                    // Parse errors surface as ConfigException, which parseHtml declares
                    // alongside IOException.
                    throw new ConfigException(e);
                } finally {
                    // The writer is closed on every path, including after a parse error.
                    StreamUtils.closeQuietly(fout);
                }
            }
        };
    }

    public String getTempFilePath() {
        return tempFile.getPath();
    }

    private static void setBaseUrl(FormLoginPage page, String url) {
        page.baseUrl = url;
    }

    private static String getBaseUrl(FormLoginPage page) {
        return page.baseUrl;
    }
}
