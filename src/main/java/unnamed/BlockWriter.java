package unnamed;

import java.io.IOException;

/**
 * Interface for classes that can write an output stream.
 * 
 * @see EncodingDataOutputStream
 */
public interface BlockWriter {
	/** Returns the current record type. This is used for record indexing */
	public int getType();

	/** Writes the block to the output stream. */
	public void write(EncodingDataOutputStream out) throws IOException;
}
