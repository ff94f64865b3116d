/*
 * Describes one table column: its rank, label, row comparator, default width, current width and
 * visibility. Specs sort by rank through compareTo, while equals and hashCode use both rank and
 * visibility. So two specs of equal rank but different visibility compare as 0 yet are not equal.
 */
package unnamed;

import java.util.Comparator;

public class SortSpec implements Comparable, Cloneable {
    private Comparator comparator;
    private int defaultWidth;
    private boolean visible = true;
    private int rank;
    private String label;
    /**
     * Stays 0 until setWidth is called; defaultWidth is kept separately.
     */
    private int width;

    public SortSpec(int rank, String label, Comparator comparator, int defaultWidth, boolean visible) {
        super();
        
        this.rank = rank;
        this.label = label;
        this.comparator = comparator;
        this.defaultWidth = defaultWidth;
        this.visible = visible;
    }

    /**
     * Shallow copy: the clone shares the comparator and label. SortSpec is Cloneable, so the Error
     * path is not reached.
     */
    public Object clone() {
        try {
            return super.clone();
            
        } catch (CloneNotSupportedException exc) {
            throw new Error(exc);
        }
    }

    public int compareTo(Object o) {
        SortSpec spec = (SortSpec) o;

        if (rank < spec.rank) {
            return -1;
            
        } else if (rank > spec.rank) {
            return 1;
            
        } else {
            return 0;
        }
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SortSpec)) {
            return false;
        }
        SortSpec sortSpec = (SortSpec) o;
        if (rank != sortSpec.rank) {
            return false;
        }
        if (visible != sortSpec.visible) {
            return false;
        }
        return true;
    }

    /**
     * Only rank, width and visibility are carried over; default width, label and comparator are not.
     */
    public ColumnState toColumnState() {
        return new ColumnState(rank, width, visible);
    }

    public Comparator getComparator() {
        return comparator;
    }

    public int getDefaultWidth() {
        return defaultWidth;
    }

    public int getRank() {
        return rank;
    }

    public String getLabel() {
        return label;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Uses the same fields as equals; for rank 2 and visible the value is (17*37+2)*37+1 = 23348.
     */
    public int hashCode() {
        int hashCode = 17;
        
        hashCode = (hashCode * 37) + rank;
        hashCode = (hashCode * 37) + (visible ? 1 : 0);
        
        return hashCode;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
