package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes a bitmap header followed by the image data.
 */
public class ImageHeaderWriter {
    private final BitmapLayout imageInfo;

    public ImageHeaderWriter(BitmapLayout imageInfo) {
        this.imageInfo = imageInfo;
    }

    /**
     * Write an image.
     *
     * @param os output stream.
     * @param inputStream data input stream.
     */
    public void writeImage(OutputStream os, InputStream inputStream) throws IOException {
        int flags = 0;

        // Color depth
        int bpp = imageInfo.getBpp();
        // Flag 0x400 is set only for 16 bpp.
        if (bpp == 16) {
            flags |= 0x400;
        }
        // Unbuffered and big-endian, so the header bytes reach os before the copied data; for
        // example width 160 is written as 0x00 0xA0.
        DataOutputStream dos = new DataOutputStream(os);

        // Size
        dos.writeShort(imageInfo.getWidth());
        dos.writeShort(imageInfo.getHeight());

        // Row bytes
        dos.writeShort(imageInfo.getRowBytes());

        // Flags
        dos.writeShort(flags);

        // Bpp
        dos.writeByte(bpp);

        // Remaining fixed header fields
        dos.writeByte(2);
        dos.writeShort(0);
        dos.writeByte(0);
        dos.writeByte(0);
        dos.writeShort(0);

        // 16-bit color: 5-6-5 component layout
        if (bpp == 16) {
            dos.writeByte(5);
            dos.writeByte(6);
            dos.writeByte(5);
            dos.writeByte(0);
            dos.writeByte(0);
            dos.writeByte(0);
            dos.writeByte(0);
            dos.writeByte(0);
        }

        // Copy data
        StreamUtils.copy(inputStream, os, 8 * 1024);
    }
}
