/*
 * Writes one block of the document's URI index: each string followed by a zero byte.
 */
package unnamed;

import java.io.IOException;

public class UriBlock extends CompressedChunk {
	private String[] uris;

	private int blockIndex;

	public final RecordDocument owner;

	public UriBlock(RecordDocument owner, String[] uris, int blockIndex) {
		super();

		this.owner = owner;
		this.uris = uris;
		this.blockIndex = blockIndex;
	}

	public int getBlockIndex() {
		return blockIndex;
	}

	public int getCompressionType() {
		return 6;
	}

	public Paragraph[] buildRecords(EncodingDataOutputStream out)
			throws IOException {
		for (int i = 0; i < uris.length; i++) {
			String record = uris[i];

			// A null slot still gets its zero byte, so each array entry yields one entry.
			if (record != null) {
				out.writeEncodedString(record);
			}

			out.writeByte(0);
		}

		return null;
	}

}
