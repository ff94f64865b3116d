package unnamed;

import java.io.IOException;

/**
 * Interface to be implemented by a class that parses fetched content, with one method for each
 * kind: Atom, HTML, image, plain text, RSS and Scrapbook.
 */
public interface ContentParser {

	/**
	 * Each method handles one content kind. Any of them may be interrupted or may fail with an I/O
	 * or configuration error.
	 */
	public void parseAtom(StreamHolder holder) 
	throws InterruptedException, IOException, ConfigException;
	public void parseHtml(StreamHolder holder)
	throws InterruptedException, IOException, ConfigException;
	public void parseImage(StreamHolder holder) 
	throws InterruptedException, IOException, ConfigException;
	public void parseText(StreamHolder holder) 
	throws InterruptedException, IOException, ConfigException;
	public void parseRss(StreamHolder holder) 
	throws InterruptedException, IOException, ConfigException;
	public void parseScrapbook(StreamHolder holder) 
	throws InterruptedException, IOException, ConfigException;

}
