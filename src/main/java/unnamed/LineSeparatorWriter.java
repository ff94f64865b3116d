package unnamed;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Writer that replaces \n line separators not preceded by \r with the platform's line separator.
 */
public class LineSeparatorWriter extends FilterWriter {
    public LineSeparatorWriter(Writer out) {
        super(out);
    }
    
    /**
     * Only single-character writes are translated. FilterWriter passes array and string writes
     * straight to the wrapped writer.
     */
    public void write(int c) throws IOException {
        if (c == '\n' && !lastWasCarriageReturn) {
            super.write(lineSeparator);
        } else {
            super.write(c);
        }
        
        // This makes "\r\n" pass through unchanged, while a lone "\n" becomes the platform
        // separator.
        lastWasCarriageReturn = (c == '\r');
    }
    
    private final String lineSeparator = System.getProperty("line.separator");
    private boolean lastWasCarriageReturn;
}
