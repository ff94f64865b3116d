package unnamed;

/**
 * Ends a link.
 */
public class LinkEndRecord extends ByteValueWriter {
    public LinkEndRecord() {
        // This only fixes the value passed to ByteValueWriter at 8.
        super(8);
    }
}
