package unnamed;

import java.io.IOException;

/**
 * Empty versions of every ContentParser method, so subclasses override only the kinds they need.
 * Only parseScrapbook declares InterruptedException.
 */
public abstract class ContentParserAdapter implements ContentParser {
    public void parseAtom(StreamHolder holder) throws IOException, ConfigException { }
	public void parseHtml(StreamHolder holder) throws IOException, ConfigException { }
	public void parseImage(StreamHolder holder) throws IOException, ConfigException { }
	public void parseText(StreamHolder holder) throws IOException, ConfigException { }
	public void parseRss(StreamHolder holder) throws IOException, ConfigException { }
	public void parseScrapbook(StreamHolder holder) throws InterruptedException, IOException, ConfigException { }
}
