package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Interface to be implemented by classes indicating where to direct exported
 * site content.
 */
public interface ExportTarget extends Cloneable, Serializable {
	
	/**
	 * Declared public so callers can clone targets through this interface.
	 */
	public Object clone();
	public OutputStream openStream(String filename) throws IOException; 

}
