/*
 * Writes each record to standard output through the handler's formatter; close closes System.out
 * itself, not just this handler.
 */
package unnamed;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Prints log records to the stdout stream.
 */
public class ConsoleLogHandler extends Handler {
    public void close() throws SecurityException {
        System.out.close();
    }

    public void flush() {
        System.out.flush();
    }

    public void publish(LogRecord record) {
        System.out.print(getFormatter().format(record));
    }
}
