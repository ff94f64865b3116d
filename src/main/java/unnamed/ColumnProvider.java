/*
 * Supplies the text for each column of a table whose rows are RuleDefinition objects, plus three
 * shared SortSpec column descriptors. The descriptor numbers 1 to 3 match the cases in getText, so
 * each column shows the key, the name or the source's name. Rows never get images and are never
 * enabled.
 */
package unnamed;

import org.eclipse.swt.graphics.Image;

/**
 * Column provider for the stylesheet list
 *
 */
public class ColumnProvider implements ImageLabelProvider {
    public Image getImage(Object source, int col) {
        // no images in the table
        return null;
    }

    /**
     * The source must be a RuleDefinition, or the cast throws ClassCastException. Column 0, or any
     * number outside 1 to 3, yields null.
     */
    public String getText(Object source, int col) {
        final RuleDefinition style = (RuleDefinition) source;

        switch (col) {
            case 1:
                return style.getKey();
            case 2:
                return style.getName();
            case 3:
                return style.getSource().getName();
            default:
                return null;
        }
    }

    public boolean isEnabled(Object source) {
        return false;
    }

    public static SortSpec getStylesheetColumn() {
        return stylesheetColumn;
    }

    public static SortSpec getNameColumn() {
        return nameColumn;
    }

    public static SortSpec getLocationColumn() {
        return locationColumn;
    }

    /**
     * The first argument is the column number handled by getText, so column 3 shows the source's
     * name and sorts with SOURCE_ORDER.
     */
    private static final SortSpec locationColumn = new SortSpec(3, "Location",
            RuleDefinition.SOURCE_ORDER, 0, true);
    private static final SortSpec nameColumn = new SortSpec(2, "Name",
            RuleDefinition.NAME_ORDER, 0, true);
    private static final SortSpec stylesheetColumn = new SortSpec(1, "Stylesheet",
            RuleDefinition.KEY_ORDER, 0, true);
}
