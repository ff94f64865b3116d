package unnamed;

import java.io.IOException;

/**
 * Implement this interface in any part of the client which needs to receive
 * and respond to an HTTP request.
 */
public interface RequestHandler {

    /**
     * Handles a single request.
     *
     * @param request The request: URL, headers and parameters.
     * @param response The response: status, mimetype and output stream.
     * @throws IOException On IO Exceptions.
     * @throws FeedException If the service fails to handle the request.
     */
    void handle(HttpRequest request, HttpResponse response) throws FeedException, IOException;
}
