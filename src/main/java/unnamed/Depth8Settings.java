package unnamed;

/**
 * Settings for a depth of 8.
 */
public class Depth8Settings extends ByteValueWriter {
    public Depth8Settings() {
        // This only fixes the value passed to ByteValueWriter at 8.
        super(8);
    }
}
