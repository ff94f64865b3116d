package unnamed;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * Buffers generated plain text
 *
 */
public class TextBuffer implements Serializable {
    /**
     * Creates a new buffer by encoding plain text
     *
     * @param text the plain text
     * @param encoding the character encoding
     */
    public TextBuffer(String text, String encoding) {
        // find non-whitespace characters
        final int len = text.length();
        // The loop stops at the first non-whitespace character. Empty or all-whitespace text
        // leaves nonBlank false.
        for (int i = 0; i < len; ++i) {
            if (!nonBlank) {
                nonBlank = !Character.isWhitespace(text.charAt(i));
                if (nonBlank) {
                    break;
                }
            }
        }

        // attempt to encode the buffer
        try {
            // Every JVM must support ISO-8859-1, so the inner catch cannot be reached.
            bytes = text.getBytes(encoding);
        } catch (UnsupportedEncodingException x) {
            try {
                // default to the Latin-1 encoding if the encoding is not supported
                bytes = text.getBytes("ISO-8859-1");
            } catch (UnsupportedEncodingException x1) {
                assert false;
            }
        }
    }

    public String toString() {
        // This decodes with the platform default charset, not the encoding given to the
        // constructor, so non-ASCII text may come back different.
        return new String(bytes);
    }

    /**
     * Retrieves an encoded, non-breaking space
     *
     * @return the space
     */
    public static TextBuffer nonBreakingSpace() {
        // In ISO-8859-1 this is a single byte.
        return new TextBuffer(String.valueOf('\u00A0'), "ISO-8859-1");
    }

    /**
     * @return a buffer containing the bullet, byte 0x95 of the device character set
     */
    public static TextBuffer bullet() {
        return new TextBuffer(String.valueOf('\u0095'), "ISO-8859-1");
    }

    /**
     * @return the number of bytes in the buffer
     */
    public int length() {
        return bytes.length;
    }

    /**
     * @return <code>true</code> if the buffer contains a non-whitespace character
     */
    public boolean isNonBlank() {
        return nonBlank;
    }

    /**
     * Writes the buffer to a data stream
     *
     * @param target output stream
     * @throws IOException on I/O error
     */
    public void writeTo(EncodingDataOutputStream target) throws IOException {
        target.write(bytes);
    }

    /**
     * Appends additional text to the buffer
     *
     * @param text the text to append
     * @return the number of bytes appended
     */
    public int append(TextBuffer text) {
        // create a new byte stream with the extra text
        int delta = 0;
        // Both buffers must be non-empty, or the index checks below throw. Example: "a " + " b"
        // becomes "a b" and returns 2.
        int newLength = bytes.length + text.bytes.length;

        // if back-to-back spaces exist, delete one of them
        boolean b0 = bytes[bytes.length - 1] == ' ';
        boolean b1 = text.bytes[0] == ' ';

        if (b0 && b1) {
            --newLength;
            delta = 1;
        }

        // combine the strings
        final byte[] newBuffer = new byte[newLength];
        System.arraycopy(bytes, 0, newBuffer, 0, bytes.length);
        System.arraycopy(text.bytes, delta, newBuffer, bytes.length, text.bytes.length
                - delta);
        bytes = newBuffer;
        nonBlank = nonBlank || text.nonBlank;

        // This returns the bytes actually added, which is one less than the other buffer's length
        // when a space was dropped.
        return text.bytes.length - delta;
    }

    /**
     * Strips a leading space from the text, if one exists
     */
    public void stripLeadingSpace() {
        // An empty buffer throws here. nonBlank is left as is, because a space never set it.
        if (bytes[0] == ' ') {
            final byte[] newBuffer = new byte[bytes.length - 1];
            System.arraycopy(bytes, 1, newBuffer, 0, bytes.length - 1);
            bytes = newBuffer;
        }
    }

    private byte[] bytes;
    private boolean nonBlank = false;
}
