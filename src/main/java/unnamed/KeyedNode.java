package unnamed;

/**
 * Represents a binary node with two branches being connected by key values 
 * implementing the Java Comparable interface.
 */
public class KeyedNode implements Comparable {

	private final int key;
	private PriorityItem left, right;

	public static KeyedNode ofKey(int key) {
		return new KeyedNode(key, null, null);
	}
	
	public KeyedNode(int key, PriorityItem left, PriorityItem right) {
		this.key = key;
		this.left = left;
		this.right = right;
	}

	/**
	 * Orders by key alone, ignoring branches. Explicit comparisons avoid the overflow that
	 * subtracting keys could cause.
	 */
	public int compareTo(Object obj) {
		KeyedNode pi2 = (KeyedNode) obj;
		return (key < pi2.key) ? -1 : ((key > pi2.key) ? 1 : 0);
	}

	public PriorityItem getRight() {
		return right;
	}

	public int getKey() {
		return key;
	}

	public PriorityItem getLeft() {
		return left;
	}

}
