package unnamed;

import java.io.IOException;

/**
 * Serialises as two bytes and reports length 2.
 */
public class AlignmentCommand implements Storable {

    /** The alignment must be a value between 0 and 3. */
    private int alignment;

    /**
     * Creates a new AlignmentCommand instance.
     * <p>
     * @param alignment  the alignment value 0 to 3.
     */
    public AlignmentCommand(int alignment) {
        if (alignment < 0 || alignment > 3) {
            throw new IllegalArgumentException("Invalid alignment value " + alignment);
        }
        this.alignment = alignment;
    }

    /**
     * Write the alignment command to the specified record output stream.
     * <p>
     * @param out  the output stream to write the alignment command.
     * @throws IOException  on any I/O error.
     */
    public void writeTo(EncodingDataOutputStream out) throws IOException {
        // Fixed command byte 41, followed by the alignment value.
        out.writeByte(41);
        out.writeByte(alignment);
    }

    /**
     * The length of this command in bytes.
     * @return the length.
     */
    public int getLength() {
        return 2;
    }

} // end class AlignmentCommand
