package unnamed;

import java.io.IOException;

/**
 * Reference to another member by name
 *
 */
public class MemberRef extends ResolvableRef {
    /**
     * Creates a new member reference
     */
    public MemberRef(String member) {
        super(member);
    }

    public int getLength() {
        // names containing '#' return 5, others 3
        return name.indexOf('#') > -1 ? 5 : 3;
    }

    /**
     * The output is a tag byte followed by shorts: tag 10 writes the start only, and tag 12 writes
     * start and end. A key with no entry is written as tag 10 with 65534.
     */
    public void writeTo(EncodingDataOutputStream target) throws IOException {
        final Range ref = owner.findEntry(name);
        if (ref != null) {
            final int start = ref.getStart();
            final int end = ref.getEnd();

            // An end of -1 marks a single position, so no end value is written.
            if (end == -1) {
                target.writeByte(10);
                target.writeShort(start);
            } else {
                target.writeByte(12);
                target.writeShort(start);
                target.writeShort(end);
            }
        } else {
            // entry does not exist: write a placeholder reference
            target.writeByte(10);
            target.writeShort(65534);
        }
    }
}
