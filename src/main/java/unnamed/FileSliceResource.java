/*
 * Reads a byte range of a file and writes it through ImageHeaderWriter, using the given
 * BitmapLayout, to the output stream. The compression type it reports is always 2. The file is
 * deleted once the range read reaches its end.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileSliceResource extends LabeledUri {
    private File file;
    private final BitmapLayout codec;
    /**
     * Byte position in the file where the slice starts.
     */
    private final int offset;
    /**
     * Number of bytes in the slice; also the size of the read buffer.
     */
    private final int length;

    public FileSliceResource(String name, BitmapLayout codec, File file, int offset, int length) {
        super(name);
        this.file = file;
        this.codec = codec;
        this.offset = offset;
        this.length = length;
    }

    public int getCompressionType() {
        return 2;
    }

    public Paragraph[] buildRecords(EncodingDataOutputStream stream) throws IOException {
        DataInputStream in = null;
        try {
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(this.file)));
            byte[] bytes = new byte[this.length];
            in.skip(this.offset);
            // readFully throws EOFException if the file holds fewer than length bytes after the
            // skipped position.
            in.readFully(bytes);
            new ImageHeaderWriter(this.codec).writeImage(stream, new ByteArrayInputStream(bytes));
        } finally {
            StreamUtils.closeQuietly(in);
            // the slice that reaches the end of the file removes the backing file
            if (this.offset + this.length >= this.file.length()) {
                this.file.delete();
            }
        }
        // The image goes to the stream, so no paragraphs are returned.
        return null;
    }
}
