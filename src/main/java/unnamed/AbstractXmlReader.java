/*
 * Keeps the SAX handlers, features and properties given to a reader in public fields and maps, and
 * leaves parsing to subclasses. Any feature or property name is stored without being checked
 * against a known list. toSaxSource pairs this reader with an input so the two can be passed
 * wherever a SAXSource is expected.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.sax.SAXSource;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public abstract class AbstractXmlReader implements XMLReader {

	public ContentHandler contentHandler;
	public DTDHandler dtdHandler;
	public EntityResolver entityResolver;
	public ErrorHandler errorHandler;
	public Map features = new HashMap();
	public Map properties = new HashMap();
	
	public void setContentHandler(ContentHandler handler) {
		this.contentHandler = handler;
	}
	
	public void setDTDHandler(DTDHandler handler) {
		this.dtdHandler = handler;
	}
	
	public void setEntityResolver(EntityResolver resolver) {
		this.entityResolver = resolver;
	}
	
	public void setErrorHandler(ErrorHandler handler) {
		this.errorHandler = handler;
	}
	
	public void setFeature(String feature, boolean value) {
		features.put(feature, Boolean.valueOf(value));
	}
	
	public void setProperty(String property, Object value) {
		properties.put(property, value);
	}

	public ContentHandler getContentHandler() {
		return contentHandler;
	}
	
	public DTDHandler getDTDHandler() {
		return dtdHandler;
	}
	
	public EntityResolver getEntityResolver() {
		return entityResolver;
	}

	public ErrorHandler getErrorHandler() {
		return errorHandler;
	}
	
	/**
	 * A feature that was never set reads as false. Otherwise the stored Boolean is unboxed.
	 */
	public boolean getFeature(String feature) {
		Boolean returnValue = (Boolean)features.get(feature);
		
		if (returnValue == null) {
			return false;
		}
		
		return returnValue;
	}

	public Object getProperty(String property) {
		return properties.get(property);
	}

	/**
	 * The source holds this reader itself, so later setter calls on the reader are also seen
	 * through the source.
	 */
	public SAXSource toSaxSource(InputSource input) {
		return new SAXSource(this, input);
	}
}
