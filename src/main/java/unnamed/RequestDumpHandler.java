/*
 * Answers a request with a plain-text listing of its headers followed by its parameters, each
 * parameter shown with all its values.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;

public class RequestDumpHandler implements RequestHandler {
    public void handle(HttpRequest httpHeaders, HttpResponse httpResponse) throws FeedException, IOException {
        httpResponse.setContentType("text/plain");
        PrintWriter pw = httpResponse.getWriter();
        // The leading newline and println together put a blank line before the heading.
        pw.println("\nHEADERS\n");
        String[] headerNames = httpHeaders.getHeaderNames();
        for (int i = 0; i < headerNames.length; i++) {
            String key = headerNames[i];
            // Each header prints as name: value; a null key prints as the word null.
            pw.println(new StringBuffer(String.valueOf(key)).append(": ").append(httpHeaders.getHeader(key)).toString());
        }
        String[] parameters = httpHeaders.getMultiValueNames();
        pw.println("\nPARAMETERS\n");
        for (int j = 0; j < parameters.length; j++) {
            String name = parameters[j];
            // Arrays.asList gives the list form, so a parameter q with values a and b prints as
            // q=[a, b].
            pw.println(new StringBuffer(String.valueOf(name)).append("=").append(Arrays.asList(httpHeaders.getValues(name))).toString());
        }
    }
}
