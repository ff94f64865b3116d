package unnamed;

import java.io.IOException;

/**
 * Empty versions of every RecordVisitor method, so subclasses override only the visits they need.
 * Only visitDocument declares InterruptedException.
 */
public abstract class TaskListenerAdapter implements RecordVisitor {
    public void visitFile(StreamHolder cmd) throws IOException, ConfigException { }
	public void visitSection(StreamHolder hh) throws IOException, ConfigException { }
	public void visitBlock(StreamHolder node) throws IOException, ConfigException { }
	public void visitLine(StreamHolder node) throws IOException, ConfigException { }
	public void visitToken(StreamHolder node) throws IOException, ConfigException { }
	public void visitDocument(StreamHolder node) throws InterruptedException, IOException, ConfigException { }
}
