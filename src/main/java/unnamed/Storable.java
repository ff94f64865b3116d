package unnamed;

import java.io.IOException;
import java.io.Serializable;

/**
 * A {@code Storable} writes its own representation to a stream and reports
 * the length of that representation in bytes.
 */
public interface Storable extends Serializable {
	/**
	 * Because this extends Serializable, implementations can also go through standard Java
	 * serialization.
	 */
	void writeTo(EncodingDataOutputStream out) throws IOException;
	int getLength();
}
