package unnamed;

/**
 * Consumes link requests.
 */
public interface LinkFilter {

    /**
     * Consumes the supplied URI node.  To prevent the link from appearing
     * in the output, mark the node excluded.
     *
     * @param node URI node
     */
    void handle(UriNode node);
}
