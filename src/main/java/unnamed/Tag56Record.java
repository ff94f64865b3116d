package unnamed;

public class Tag56Record extends ByteValueWriter {
	
	/**
	 * Passes the fixed value 56 to ByteValueWriter.
	 */
	public Tag56Record()
	{
		super(56);
	}
}
