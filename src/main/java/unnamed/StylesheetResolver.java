/*
 * Finds, compiles and caches XSLT stylesheets. It is also the URIResolver of the factory that
 * compiles them, so hrefs inside a stylesheet resolve first against the including base and then
 * against the search locations. loadStylesheets scans a base directory and each search location
 * for .xsl files and parses each one into a RuleDefinition. findStylesheetPath returns the key of
 * the first rule that matches a format. getTransformer looks up or compiles the stylesheet for a
 * path, holds the compiled Templates through soft references, and recompiles when the file's
 * modification time changes.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.SAXException;

public class StylesheetResolver implements URIResolver {
    /**
     * Rules are kept in scan order: the base directory first, then each search location in turn.
     * Because findStylesheetPath takes the first match, earlier rules win.
     */
    private final List stylesheets = new ArrayList();
    private Logger logger = Logger.getLogger("xslt");
    /**
     * Created on the first scan and reused for every later scan.
     */
    private SAXParserFactory saxFactory;
    private final FileEntry[] searchLocations;
    /**
     * Maps a lower-cased path to a SoftReference of its CompiledStylesheet. The garbage collector
     * may clear an entry under memory pressure, and the stylesheet is then recompiled.
     */
    private final Map cache = new HashMap();
    private final TransformerFactory transformerFactory = TransformerFactory.newInstance();
    
    /**
     * Copies the array and rejects null entries with an exception naming the index, such as
     * "searchLocations[2]". Registering itself as the factory's resolver routes the hrefs met
     * during compilation to resolve.
     */
    public StylesheetResolver(FileEntry[] searchLocations) {
        this.searchLocations = new FileEntry[searchLocations.length];
        for (int i = 0; i < searchLocations.length; i++) {
            if (searchLocations[i] == null)
                throw new NullPointerException(new StringBuffer("searchLocations[").append(i).append("]").toString());
            this.searchLocations[i] = searchLocations[i];
        }
        transformerFactory.setURIResolver(this);
    }
    
    /**
     * Returns null when no rule matches, which includes the case where no stylesheets have been
     * loaded.
     */
    public String findStylesheetPath(String format) {
        String path = null;
        for (Iterator iter = stylesheets.iterator(); iter.hasNext();) {
            RuleDefinition rule = (RuleDefinition)iter.next();
            if (!rule.matches(format))
                continue;
            path = rule.getKey();
            break;
        }
        return path;
    }
    
    /**
     * Records the file's modification time as of compilation; getTransformer later compares it
     * with the file's current time.
     */
    private CompiledStylesheet compileStylesheet(String path, File baseDir) throws FileNotFoundException, TransformerConfigurationException {
        File stylesheetFile = findStylesheetFile(path, baseDir);
        if (stylesheetFile == null)
            throw new FileNotFoundException(new StringBuffer("Could not find stylesheet \"").append(path).append("\"").toString());
        logger.fine(new StringBuffer("Compiling stylesheet: ").append(stylesheetFile.getAbsolutePath()).toString());
        StreamSource source = new StreamSource(stylesheetFile);
        Templates templates = transformerFactory.newTemplates(source);
        return new CompiledStylesheet(templates, stylesheetFile.lastModified());
    }
    
    /**
     * Looks in the base directory first, then in each search location in order, and returns the
     * first file that exists, or null.
     */
    private File findStylesheetFile(String path, File baseDir) {
        File file;
        if (baseDir != null) {
            file = new File(baseDir, path);
            if (file.exists())
                return file;
        }
        for (int i = 0; i < searchLocations.length; i++) {
            file = new File(searchLocations[i].getFile(), path);
            if (file.exists())
                return file;
        }
        return null;
    }
    
    /**
     * Scans only while the list is empty. Once it is filled, later calls return the same rules
     * whatever baseDir they pass, while a scan that found nothing is repeated on every call.
     */
    public RuleDefinition[] getStylesheets(File baseDir) {
        if (stylesheets.size() == 0)
            loadStylesheets(baseDir);
        return (RuleDefinition[])stylesheets.toArray(new RuleDefinition[stylesheets.size()]);
    }
    
    /**
     * Synchronized so concurrent callers do not corrupt the cache map. The key is lower-cased, so
     * "A.xsl" and "a.xsl" share one entry, but the file is still looked up by the path as given.
     * Each call builds a new Transformer from the shared Templates.
     */
    public synchronized Transformer getTransformer(String path, File baseDir) throws FileNotFoundException, TransformerConfigurationException {
        String key = path.toLowerCase();
        CompiledStylesheet compiledStylesheet = null;
        SoftReference ref = (SoftReference)cache.get(key);
        if (ref != null) {
            compiledStylesheet = (CompiledStylesheet)ref.get();
            // recompile when the stylesheet file changed since it was cached
            if (compiledStylesheet != null) {
                File stylesheetFile = findStylesheetFile(path, baseDir);
                // A file that is gone counts as changed (0, as File.lastModified gives for it), so
                // compiling it again reports it missing.
                long lastModified = stylesheetFile == null ? 0 : stylesheetFile.lastModified();
                if (lastModified != CompiledStylesheet.getLastModified(compiledStylesheet))
                    compiledStylesheet = null;
            }
            // Drops an entry whose referent was cleared or whose file changed, before it is
            // recompiled below.
            if (compiledStylesheet == null)
                cache.remove(key);
        }
        if (compiledStylesheet == null) {
            compiledStylesheet = compileStylesheet(path, baseDir);
            cache.put(key, new SoftReference(compiledStylesheet));
        }
        Templates t = CompiledStylesheet.getTemplates(compiledStylesheet);
        return t.newTransformer();
    }
    
    /**
     * The base directory is scanned under the label "<current>" ahead of the search locations,
     * which gives it precedence.
     */
    public void loadStylesheets(File baseDir) {
        stylesheets.clear();
        if (baseDir != null)
            scanDirectory(new FileEntry("<current>", baseDir), baseDir);
        for (int i = 0; i < searchLocations.length; i++) {
            scanDirectory(searchLocations[i], searchLocations[i].getFile());
        }
    }
    
    /**
     * Treats base as a directory path and tries it first, then each search location. Returning
     * null lets the XSLT processor fall back to its own resolution, as the URIResolver contract
     * allows.
     */
    public Source resolve(String href, String base) throws TransformerException {
        File reference = new File(base, href);
        if (reference.exists())
            return new StreamSource(reference);
        for (int i = 0; i < searchLocations.length; i++) {
            File path = new File(searchLocations[i].getFile(), href);
            if (path.exists())
                return new StreamSource(path);
        }
        return null;
    }
    
    /**
     * The filter keeps .xsl files in any letter case, plus directories so that they can be
     * recursed into. listFiles returns null when the path is not a readable directory, and the
     * scan then stops. Files that fail to read or parse are skipped silently.
     */
    private void scanDirectory(FileEntry base, File directory) {
        if (saxFactory == null) {
            saxFactory = SAXParserFactory.newInstance();
            saxFactory.setNamespaceAware(true);
        }
        File[] files = directory.listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                if (!pathname.getName().toLowerCase().endsWith(".xsl") && !pathname.isDirectory())
                    return false;
                return true;
            }
        });
        if (files == null)
            return;
        for (int i = 0; i < files.length; i++) {
            try {
                File path = files[i];
                if (path.isDirectory())
                    scanDirectory(base, path);
                // A rule's key is the path relative to the entry's URI; with a base URI of
                // file:/s/ and a file at file:/s/html/a.xsl, the key is "html/a.xsl".
                String redir = base.getUri().relativize(path.toURI()).toString();
                RuleDefinition rule = new RuleDefinition(redir, base);
                // A rule equal to one already listed is neither parsed nor added, so the earlier
                // location keeps it.
                if (!stylesheets.contains(rule)) {
                    SAXParser parser = saxFactory.newSAXParser();
                    parser.parse(path, rule.createHandler());
                    stylesheets.add(rule);
                }
            }
            catch (IOException ex) {
                ;
            }
            catch (SAXException ex) {
                ;
            }
            catch (ParserConfigurationException ex) {
                // Fails when assertions are enabled; otherwise the stack trace is printed and the
                // scan goes on to the next file.
                assert false;
                ex.printStackTrace();
            }
        }
    }
}
