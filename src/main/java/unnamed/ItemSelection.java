package unnamed;

/**
 * Data class that holds currently selected items.
 */
public class ItemSelection {

	private int[] indices = new int[0];
	private ColumnState[] items = new ColumnState[0];

	/**
	 * Arrays are copied on every set and get; the ColumnState elements themselves are shared. Null
	 * input throws NullPointerException.
	 */
	public void setIndices(int[] indices) {
		this.indices = new int[indices.length];
		System.arraycopy(indices, 0, this.indices, 0, indices.length);
	}

	public int[] getIndices() {
		int[] shallowClone = new int[indices.length];
		System.arraycopy(indices, 0, shallowClone, 0, shallowClone.length);
		return shallowClone;
	}

	public void setItems(ColumnState[] items) {
		this.items = (ColumnState[]) items.clone();
	}

	public ColumnState[] getItems() {
		return (ColumnState[]) items.clone();
	}

}
