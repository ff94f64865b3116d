package unnamed;

import java.io.IOException;
import java.io.Serializable;

/**
 * Bullet item prefix: a bullet and a space, then a margin record.
 *
 * @see Paragraph#writeTo
 */
public class BulletItem implements Serializable {

    private byte[] bytes;

    public BulletItem(int indent, boolean compress) {
        bytes = new byte[6];
        bytes[0] = -107;
        bytes[1] = 32;
        bytes[2] = 0;
        bytes[3] = 34;
        // Adds 6, or 12 when compressed; indent 10 compressed gives 22. Sums above 127 wrap, since
        // a byte is signed.
        bytes[4] = (byte)(indent + 6 * (compress ? 2 : 1));
        bytes[5] = 0;
    }

    public void writeTo(EncodingDataOutputStream dos) throws IOException {
        dos.write(bytes);
    }

}
