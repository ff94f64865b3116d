package unnamed;

public class ImageTypeFilter implements LinkFilter {
    /**
     * Created eagerly, so getInstance needs no null check.
     */
    private static final ImageTypeFilter instance = new ImageTypeFilter();
    
    public static ImageTypeFilter getInstance() {
        return instance;
    }
    
    private ImageTypeFilter() {
        // Do nothing.
    }

    public void handle(final UriNode node) {
        String fileExtension = UnhandledTypeFilter.getFileExtension(node.getUri());
        if (fileExtension == null) return;
        
        // Comparison is exact, which works because extensions arrive lowercased. Any other
        // extension includes the node again.
        final boolean image = fileExtension.equals("gif") || fileExtension.equals("jpg") || fileExtension.equals("jpeg") || fileExtension.equals("png");
        node.setExcluded(image);
    }
}
