package unnamed;

import java.io.IOException;

/**
 * The font type record stores a font type as a record.
 */
public class FontTypeRecord implements Storable {

    private int fontType;

    /**
     * @param fontType the index of the font type
     */
    public FontTypeRecord(int fontType) {
        if (fontType < 0 || fontType > 11)
            throw new java.lang.IllegalArgumentException("Invalid font type.");
        this.fontType = fontType;
    }

    public void writeTo(EncodingDataOutputStream out) throws IOException {
        // Tag byte, always written before the font type.
        out.writeByte((byte) 0x11);
        // Only the low 8 bits of fontType reach the stream.
        out.writeByte((byte) this.fontType);
    }

    /** Returns the record length, which is 2. */
    public int getLength() {
        return 0x02;
    }
}
