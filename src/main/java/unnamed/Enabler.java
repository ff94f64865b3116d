package unnamed;

public class Enabler extends AbstractTagHandler {
    public Enabler() {
    }

    /**
     * {@inheritDoc}
     */
    public void applyStyle(TextStyle style) {
        // Text under this handler becomes superscript. No other style field is changed here.
        style.setSuperscript(true);
    }

}
