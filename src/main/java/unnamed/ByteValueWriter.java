/*
 * Wraps an int and writes it as one byte, so getLength always reports 1.
 */
package unnamed;

import java.io.IOException;

/**
 * Storable byte value.
 */
public class ByteValueWriter implements Storable {
    private int value;

    public ByteValueWriter(int value) {
        this.value = value;
    }

    public void writeTo(EncodingDataOutputStream out) throws IOException {
        // writeByte keeps only the low eight bits, so a value of 300 is written as 44.
        out.writeByte(value);
    }

    public int getLength() {
        return 1;
    }
}
