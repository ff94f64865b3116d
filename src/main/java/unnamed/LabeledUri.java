/*
 * Holds a required URI and an optional label; the constructor throws NullPointerException on a
 * null URI, while the label may stay null.
 */
package unnamed;

public abstract class LabeledUri extends CompressedChunk {
	public String uri;
	public String label;
	
	public LabeledUri(String uri) {
		if (uri == null) {
			throw new NullPointerException("URI cannot be null.");
		}
		this.uri = uri;
	}
	
	public String getUri() {
		return uri;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
	public String getLabel() {
		return label;
	}
}
