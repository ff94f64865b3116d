/*
 * Pairs a compiled XSLT Templates object with the modification time of the file it was compiled
 * from, so a cache can tell when that file changed and recompile it.
 */
package unnamed;

import javax.xml.transform.Templates;

public class CompiledStylesheet {
    private long lastModified;
    private Templates templates;
    
    public CompiledStylesheet(Templates templates, long lastModified) {
        this.templates = templates;
        this.lastModified = lastModified;
    }
    
    public static long getLastModified(CompiledStylesheet s) {
        return s.lastModified;
    }
    
    public static Templates getTemplates(CompiledStylesheet s) {
        return s.templates;
    }
}
