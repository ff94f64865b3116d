package unnamed;

import org.xml.sax.ContentHandler;

/**
Handles XML content.
*/
public interface XmlHandler extends ContentHandler {}
