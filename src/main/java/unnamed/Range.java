package unnamed;

/**
 * Datastructure representing integer range. Has no smarts for now. 
 */
public class Range {

	private int start, end;
	
	/**
	 * Constructs a range bridging start and end.
	 */
	public Range(int start, int end) {
		this.start = start;
		this.end = end;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}
	
}
