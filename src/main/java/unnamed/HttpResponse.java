/*
 * Writes an HTTP/1.0 response to a raw output stream. Status, content type and extra headers are
 * collected first and written once by writeHeaders. getWriter calls writeHeaders before it hands
 * out a body writer. Changes made after the headers are written do not reach the output.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A class for writing an HTTP response message to an output stream.
 */
public class HttpResponse {

    /**
     * Defaults to 200 with reason "OK".
     */
    private int statusCode;

    private String reasonPhrase;

    private String contentType = "text/plain";

    /**
     * Holds String keys and values; adding the same key again replaces the earlier value, and
     * output order is unspecified.
     */
    private final Map headers = new HashMap();

    private OutputStream outputStream;

    private PrintWriter writer;

    private boolean headersWritten;

    public HttpResponse(OutputStream outputStream) {
        this.statusCode = 200;
        this.reasonPhrase = "OK";
        this.outputStream = outputStream;
    }

    public void flush() {
        if (writer != null)
            writer.flush();
    }

    public PrintWriter getWriter() throws IOException {
        writeHeaders();

        if (writer == null)
            writer = new PrintWriter(outputStream, true);

        return writer;
    }

    public void writeHeaders() throws IOException {
        // only write headers once
        if (headersWritten)
            return;

        // Set before writing, so later calls return at once even if this write fails.
        headersWritten = true;

        // Autoflush triggers on println, and the final blank line ends the header block, so the
        // headers are flushed before any body text. println uses the platform line separator.
        PrintWriter writer = new PrintWriter(outputStream, true);

        writer.print("HTTP/1.0 ");
        writer.print(statusCode);
        writer.println(" " + reasonPhrase);

        writer.println("Content-Type: " + contentType);

        // don't support keep alives
        writer.println("Connection: close");

        for(Iterator it = headers.keySet().iterator(); it.hasNext();) {
            String key = (String)it.next();
            String value = (String)headers.get(key);

            writer.println(key + ": " + value);
        }

        writer.println();
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void addHeader(String key, String value) {
        this.headers.put(key, value);
    }

    public void setStatus(int statusCode, String reasonPhrase) {
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
    }
}
