package unnamed;

/**
 * Data class that holds the document table's saved column widths and column states.
 */
public class TableState {

	private int[] columnWidths = new int[0];
	private ColumnState[] columnStates = new ColumnState[0];

	/**
	 * Arrays are copied on every set and get; the ColumnState elements themselves are shared. Null
	 * input throws NullPointerException.
	 */
	public void setColumnWidths(int[] columnWidths) {
		this.columnWidths = new int[columnWidths.length];
		System.arraycopy(columnWidths, 0, this.columnWidths, 0, columnWidths.length);
	}

	public int[] getColumnWidths() {
		int[] shallowClone = new int[columnWidths.length];
		System.arraycopy(columnWidths, 0, shallowClone, 0, shallowClone.length);
		return shallowClone;
	}

	public void setColumnStates(ColumnState[] columnStates) {
		this.columnStates = columnStates.clone();
	}

	public ColumnState[] getColumnStates() {
		return columnStates.clone();
	}

}
