/*
 * Wraps a stream and, after each read that returns data, adds the bytes to a running total and
 * reports that total with the expected length for the node to the owning FetchTask's progress
 * listeners.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tracks an update on a CrawlNode while we are consuming the
 * stream.
 */
public class ByteCountingStream extends FilterInputStream {

	/**
	 * Running total shared by all three read overloads.
	 */
	private int bytesRead;

	private final CrawlNode node;

	private final int expectedLength;

	public final FetchTask owner;

	public ByteCountingStream(
		FetchTask owner, InputStream in, CrawlNode node, int expectedLength )
	{
		super( in );

		this.owner = owner;

		this.node = node;
		this.expectedLength = expectedLength;
	}

	public void close() throws IOException
	{
		// Closing twice is harmless, and afterwards the single-byte read returns -1.
		if ( in != null ) {
			super.close();

			in = null;
		}
	}

	public int read() throws IOException
	{
		if ( in == null ) {
			return -1;
		}
		else {
			int val = in.read();

			if ( val > -1 ) {
				bytesRead++;

				owner.fireProgress( node, bytesRead, expectedLength );
			}

			return val;
		}
	}

	public int read( byte[] b ) throws IOException
	{
		int val = in.read( b );

		// End of stream (-1) adds nothing and fires no event; a zero-byte read still fires one.
		if ( val > -1 ) {
			bytesRead += val;

			owner.fireProgress( node, bytesRead, expectedLength );
		}

		return val;
	}

	public int read( byte[] b, int off, int len ) throws IOException
	{
		int val = in.read( b, off, len );

		if ( val > -1 ) {
			bytesRead += val;

			owner.fireProgress( node, bytesRead, expectedLength );
		}

		return val;
	}
}
