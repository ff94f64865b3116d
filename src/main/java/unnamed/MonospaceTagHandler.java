package unnamed;

public class MonospaceTagHandler extends AbstractTagHandler {
    public MonospaceTagHandler() {
    }

    /**
     * {@inheritDoc}
     */
    public void applyStyle(TextStyle style) {
        // Text under this handler becomes monospace. No other style field is changed here.
        style.setMonospace(true);
    }

}
