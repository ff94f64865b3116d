package unnamed;

import java.io.IOException;

/**
 * Interface to be implemented by a class that visits Records converting them to
 * specific text representations.
 */
public interface RecordVisitor {

	/**
	 * Each method handles one record kind. Any of them may be interrupted or may fail with an I/O
	 * or configuration error.
	 */
	public void visitFile(StreamHolder holder) 
	throws InterruptedException, IOException, ConfigException;
	public void visitSection(StreamHolder holder)
	throws InterruptedException, IOException, ConfigException;
	public void visitBlock(StreamHolder holder) 
	throws InterruptedException, IOException, ConfigException;
	public void visitLine(StreamHolder holder) 
	throws InterruptedException, IOException, ConfigException;
	public void visitToken(StreamHolder holder) 
	throws InterruptedException, IOException, ConfigException;
	public void visitDocument(StreamHolder holder) 
	throws InterruptedException, IOException, ConfigException;

}
