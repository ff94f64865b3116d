/*
 * Loads the document set from the classpath resource showcase/showcase.sdl during construction,
 * rethrowing any failure as an Error. It always reports itself as saved.
 */
package unnamed;

import java.io.InputStream;

import org.xml.sax.InputSource;

public class ShowcaseConfig extends DocumentSet 
{
    public ShowcaseConfig() 
    {
        InputStream stream = null;
        
        try {
            stream = getClass().getClassLoader().getResourceAsStream("showcase/showcase.sdl");
            parse(new InputSource(stream), false);
        }
        catch (Exception e) {
            throw new Error(e);
        }
        finally {
            StreamUtils.close(stream);
        }
    }
    
    public boolean isUnsaved() 
    {
        return false;
    }
}
