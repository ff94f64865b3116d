/*
 * Supplies the text, icon, enabled state and column set for a table whose rows are AgentSettings
 * documents. Every column is a SortSpec whose first number is the id that getText and getImage
 * switch on. Display order comes from getColumns and differs from the ids. Missing values such as
 * -1 timestamps, zero size or an unknown language come back as null for a blank cell.
 */
package unnamed;

import java.util.Comparator;
import java.util.Date;

import org.eclipse.swt.graphics.Image;

/**
 * Table model for the top-level docs in the document table.
 */
public class DocumentTableModel implements ImageLabelProvider {
    /**
     * Returns 0 for every pair, so sorting by the destinations column leaves row order unchanged.
     */
    private static final Comparator NOOP_COMPARATOR = new Comparator() {
        /**
         * {@inheritDoc}
         */
        public int compare(Object a, Object b) {
            return 0;
        }
    };
    private SortSpec categoryColumn;
    private SortSpec destinationsColumn;
    private SortSpec nextDueColumn;
    private SortSpec languageColumn;
    private SortSpec lastConvertedColumn;
    private SortSpec lastUpdatedColumn;
    private SortSpec linkDepthColumn;
    private SortSpec nameColumn;
    private SortSpec priorityColumn;
    private SortSpec sizeColumn;
    private SortSpec sourceColumn;
    private SortSpec encodingColumn;
    private SortSpec lastAttemptedColumn;

    public DocumentTableModel() {
        // Ids run 1 to 13 and are assigned here out of order. The text and icon switches depend on
        // each column keeping its id, so changing an id changes which value the column shows.
        nameColumn = new SortSpec(1, "Document Name",
                AgentSettings.DOCUMENT_NAME_ORDER, 130, true);
        categoryColumn = new SortSpec(2, "Category",
                AgentSettings.CATEGORY_ORDER, 60, true);
        sizeColumn = new SortSpec(3, "Size", AgentSettings.SIZE_ORDER, 50,
                true);
        lastUpdatedColumn = new SortSpec(4, "Last Updated",
                AgentSettings.LAST_UPDATED_ORDER, 75, true);
        lastConvertedColumn = new SortSpec(5, "Last Converted",
                AgentSettings.LAST_CONVERTED_ORDER, 75, false);
        lastAttemptedColumn = new SortSpec(13, "Last Attempted",
                AgentSettings.LAST_ATTEMPTED_ORDER, 75, false);
        destinationsColumn = new SortSpec(6, "Destinations",
                DocumentTableModel.NOOP_COMPARATOR, 100, false);
        linkDepthColumn = new SortSpec(7, "Link Depth",
                AgentSettings.LINK_DEPTH_ORDER, 60, false);
        sourceColumn = new SortSpec(8, "Source",
                AgentSettings.SOURCE_ORDER, 150, false);
        priorityColumn = new SortSpec(12, "Priority",
                AgentSettings.PRIORITY_ORDER, 40, false);
        languageColumn = new SortSpec(9, "Language",
                AgentSettings.LANGUAGE_ORDER, 50, false);
        encodingColumn = new SortSpec(11, "Encoding",
                AgentSettings.ENCODING_ORDER, 75, false);
        nextDueColumn = new SortSpec(10, "Next Due",
                AgentSettings.NEXT_DUE_ORDER, 75, false);
    }

    /**
     * Returns the columns, in order.
     *
     * @return the columns.
     */
    public SortSpec[] getColumns() {
        // The array is built in display order, not id order: Last Updated (id 4) comes before Size
        // (id 3), and Next Due (id 10) comes sixth.
        return new SortSpec[]{
                nameColumn,
                categoryColumn,
                lastUpdatedColumn,
                sizeColumn,
                lastConvertedColumn,
                nextDueColumn,
                lastAttemptedColumn,
                sourceColumn,
                linkDepthColumn,
                destinationsColumn,
                priorityColumn,
                languageColumn,
                encodingColumn,
        };
    }

    /**
     * Returns the image for the given column of the specified object.
     *
     * @param element     the object.
     * @param columnIndex the column id.
     * @return the icon, or null if there is none.
     */
    public Image getImage(Object element, int columnIndex) {
        Image result;
        // Only the name column, id 1, carries an icon. Every other id gets null.
        switch (columnIndex) {
            case 1:
                result = ImageCache.loadImage("channel.gif");
                break;

            default:
                result = null;
                break;
        }
        return result;
    }

    /**
     * Returns the document name column.
     *
     * @return the document name column.
     */
    public SortSpec getNameColumn() {
        return nameColumn;
    }

    /**
     * Returns the column text value.
     *
     * @param element     the object.
     * @param columnIndex the column id.
     */
    public String getText(Object element, int columnIndex) {
        // Every element must be an AgentSettings, or this cast throws ClassCastException.
        AgentSettings document = (AgentSettings) element;
        String result;

        switch (columnIndex) {
            case 1:
                result = document.getName();
                break;

            case 2:
                result = document.getCategory();
                // A document with no category shows as "Unfiled" instead of a blank cell.
                if (result == null) {
                    result = "Unfiled";
                }
                break;

            case 3:
                // A size of 0 leaves the cell blank. Other sizes are rounded up to whole
                // kilobytes: 1500 bytes is 1.46 KB, which shows as "2 KB".
                if (document.getSize() == 0) {
                    result = null;
                } else {
                    double sizeAsKb = document.getSize() / 1024.0;
                    sizeAsKb = Math.ceil(sizeAsKb);
                    result = (int) sizeAsKb + " KB";
                }
                break;

            case 4:

                // -1 marks a document that was never updated, and the cell stays blank.
                if (document.getLastUpdated() == -1) {
                    result = null;
                } else {
                    result = DateUtil.formatRelative(new Date(
                            document.getLastUpdated()));
                }
                break;

            case 5:
                if (document.getLastConverted() == -1) {
                    result = null;
                } else {
                    result = DateUtil.formatRelative(new Date(
                            document.getLastConverted()));
                }
                break;

            case 6:

                StringBuffer destText = new StringBuffer();
                ExportTarget[] t = document.getDestinations();

                // Separators go only between entries, so two destinations give "A, B" and an empty
                // array gives an empty string.
                for (int i = 0; i < t.length; i++) {
                    ExportTarget d = t[i];
                    destText.append(d.toString());
                    if (i < t.length - 1) {
                        destText.append(", ");
                    }
                }
                result = destText.toString();
                break;

            case 7:
                SourceSpec source = document.getSourceSpec();
                // Shows the maximum link depth, with the restrict type appended in parentheses
                // when one is set, for example "2 (x)".
                result = String.valueOf(source.getMaxLinkDepth());

                RestrictType restrictType = source.getRestrictType();
                if (restrictType != null) {
                    result += " (" + restrictType + ")";
                }
                break;

            case 8:
                result = document.getSourceSpec().getUrl();
                break;

            case 9:
                // The stored value is a language code. A code that findByCode does not know gives
                // a blank cell.
                Language lang = Language.findByCode(document.getLanguage());
                if (lang == null) {
                    result = null;
                } else {
                    result = lang.getName();
                }
                break;

            case 10:

                long nextDue = document.getNextDue();

                // Next due has three cases: -1 is blank, 0 shows "<Always>", and any other value
                // is formatted as a relative time.
                if (nextDue == -1) {
                    result = null;
                } else if (nextDue == 0) {
                    result = "<Always>";
                } else {
                    result = DateUtil.formatRelative(new Date(nextDue));
                }
                break;

            case 11:
                result = document.getEncoding();
                break;

            case 12:
                result = String.valueOf(document.getPriority());
                break;
            case 13:
                // Last attempted.
                if (document.getLastAttempted() == -1) {
                    result = null;
                } else {
                    result = DateUtil.formatRelative(new Date(
                            document.getLastAttempted()));
                }
                break;
            // Any id with no case here yields null, that is, a blank cell.
            default:
                result = null;
                break;
        }

        return result;
    }

    /**
     * Tests whether the given element is enabled.
     *
     * @param element the element.
     * @return true if the element is enabled.
     */
    public boolean isEnabled(Object element) {
        AgentSettings d = (AgentSettings) element;
        // Only documents with ACTIVE status are shown as enabled. Every other status, and a null
        // status, shows as disabled.
        return d.getStatus() == Status.ACTIVE;
    }
}
