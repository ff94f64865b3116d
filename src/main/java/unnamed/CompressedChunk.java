package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class CompressedChunk implements BlockWriter {
  public RecordDocument document;
  private int flags;

  public final void setSettings(RecordDocument s) {
    this.document = s;
  }

  public final void setFlags(int f) {
    this.flags = f;
  }

  public final int getType() {
    return flags;
  }

  /**
  Compresses this object if it will reduce the size or leave as is and then write it to the given stream.

  @param stream the data stream to write to
  @throws IOException if anything goes wrong this will be thrown
  */
  public final void write(EncodingDataOutputStream stream) throws IOException {
  //Create the record to write and all child records it contains
    ByteArrayOutputStream container = new ByteArrayOutputStream();
    // Records are built in memory first so the uncompressed length is known before the header is
    // written.
    Paragraph[] records = buildRecords(new EncodingDataOutputStream(container));
    byte[] data = container.toByteArray();
    int rawLength = data.length;
    int method = getCompressionType();

    // Only types 0, 2 and 6 are compressed. Each kept pass adds one to the method, so type 6
    // compressed once is written as 7.
    if (method == 0 || method == 2 || method == 6) {
      if (document.isCompactForm()) {
        byte[] buf = DeflateUtil.compress(data);

        // A pass is kept only if its output is strictly smaller.
        if (buf.length < data.length) {
          data = buf;
          method++;
        }
      }

      if (document.isFullForm()) {
        // If the first pass was kept, this pass runs on its output.
        byte[] buf = DeflateUtil.deflate(data, GeneralPreferences.getInstance().getZlibLevel());

        if (buf.length < data.length) {
          data = buf;
          method++;
        }
      }
    }

    // Header order is flags, record count, uncompressed length, method and dirty byte, then each
    // record's length and spacing, then the data.
    stream.writeShort(flags);
    // Null records are written as count 0 with no per-record entries.
    stream.writeShort(records != null ? records.length : 0);
    stream.writeShort(rawLength);
    stream.writeByte(method);

    if (this instanceof TextRecord && ((TextRecord) this).dirty)
      stream.writeByte(1);
    else
      stream.writeByte(0);

    if (records != null) {
      for (int i = 0; i < records.length; i++) {
        Paragraph r = records[i];
        stream.writeShort(r.getWrittenLength());
        stream.writeShort(r.getParagraphSpacing());
      }
    }

    stream.write(data);
  }

  /**
  Returns an array of records used internally by this chunk.

  @param stream the data stream to write to
  @return the collection of child-record objects in this chunk
  @throws IOException if something goes wrong this will be thrown
  */
  public abstract Paragraph[] buildRecords(EncodingDataOutputStream stream) throws IOException;

  /**
  Returns the compression type of this chunk; types 0, 2 and 6 may be compressed further.
  */
  public abstract int getCompressionType();
}
