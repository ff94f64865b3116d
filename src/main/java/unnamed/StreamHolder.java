package unnamed;

import java.io.InputStream;

/** 
 * Encapsulates an InputStream, its CrawlNode and encoding.
 */
public class StreamHolder
{
	/**
	 * Null when the two-argument constructor is used.
	 */
	private final String encoding;
	private final InputStream stream;
	private final CrawlNode owner;
	
	/** Constructor. 
	 * <BR>This method accepts an existing CrawlNode as a constructor argument.
	 * @param node the node submitting the stream for processing.
	 * @param stream the resource represented by the CrawlNode instance.
	 */
	public StreamHolder(CrawlNode node, InputStream stream)
	{
		// Passes null as the encoding, so getEncoding returns null for this holder.
		this(node, stream, null);
	}
	
	/**
	 * Constructor.
	 * <BR>This method accepts a CrawlNode object as well as the character encoding
	 * used in the stream.
	 * @param owner the node submitting the stream for processing
	 * @param stream the resource represented by the CrawlNode instance
	 * @param encoding character encoding of the stream's resource.
	 */
	public StreamHolder(CrawlNode owner, InputStream stream, String encoding)
	{
		this.owner = owner;
		this.stream = stream;
		this.encoding = encoding;
	}
	
	/**
	 * Returns the character encoding for the InputStream.
	 * @return String of the character encoding.
	 */
	public String getEncoding()
	{
		return encoding;
	}

	/**
	 * Encapsulates the resource's contents.
	 * @return the stream.
	 */
	public InputStream getStream()
	{
		// Returns the same stream on every call; this class never reads or closes it.
		return stream;
	}

	/**
	 * Returns the CrawlNode used to process and store
	 * the stream's corresponding resource.
	 * @return the CrawlNode.
	 */
	public CrawlNode getOwner()
	{
		// The node that submitted the stream, as passed to the constructor.
		return owner;
	}
}
