/*
 * Writes an image reference into encoded output using offsets looked up from the owner by the
 * image's name.
 */
package unnamed;

import java.io.IOException;

// An image in the text, referred to by the URI of its record.
public class ImageRef extends ResolvableRef implements SizeProvider {

	public int getLength() {
		return 5;
	}

	private TextBuffer altText;

	public ImageRef(String name) {
		super(name);
	}

	public ImageRef(String name, TextBuffer altText) {
		super(name);
		this.altText = altText;
	}

	public void writeTo(EncodingDataOutputStream output) throws IOException {
		Range entry = owner.findEntry(name);
		int targetOffset = entry.getStart();

		Range alternateEntry = owner.findEntry(name + ".alternate");
		// If an entry named name + ".alternate" exists, writes opcode 0x5c followed by both start
		// offsets. Otherwise it writes 0x1a and the target offset. Each offset is written as a
		// 16-bit short.
		if (alternateEntry != null) {
			output.writeByte(0x5c);
			output.writeShort(alternateEntry.getStart());
			output.writeShort(targetOffset);
		} else {
			output.writeByte(0x1a);
			output.writeShort(targetOffset);
		}
	}

	public TextBuffer getAltText() {
		return altText;
	}

}
