/*
 * Writes a header of stride and group count, then one short per name holding the start of that
 * name's entry found through document.findEntry. It returns no paragraphs.
 */
package unnamed;

import java.io.IOException;

public class SegmentedImageRecord extends LabeledUri
{
	private String[] names;
	private int count;
	private int stride;	
	
	public SegmentedImageRecord(String labelledUri, String[] strings, int str)
	{
		super(labelledUri);
		
		names = strings;
		stride = str;
		// Integer division, so 7 names with a stride of 3 give 2 groups. buildRecords still writes
		// all 7 starts.
		count = strings.length / str;
	}
	
	public Paragraph[] buildRecords(EncodingDataOutputStream edos)
		throws IOException
	{
		edos.writeShort(stride);
		edos.writeShort(count);	
		
		for (int i=0; i < names.length; i++)
		{
			edos.writeShort(document.findEntry(names[i]).getStart());
		}

		return new Paragraph[0];
	}
	
	public int getCompressionType()
	{
		return 15;
	}
}
