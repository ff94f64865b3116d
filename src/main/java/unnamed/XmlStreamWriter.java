package unnamed;

import com.megginson.sax.DataWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Writes elements by local name through a DataWriter, all in one namespace.
 */
public class XmlStreamWriter
{
	private final DataWriter writer;
	private String uri = "";

	public XmlStreamWriter(DataWriter writer)
	{
		this.writer = writer;
	}

	/**
	 * Writes no XML declaration: the caller writes it before the writer starts.
	 */
	public void startDocument() throws SAXException
	{
		writer.reset();
	}

	public void endDocument() throws SAXException
	{
		writer.endDocument();
	}

	/**
	 * Elements written from now on are in the namespace; a null prefix makes it the default one.
	 */
	public void setPrefix(String uri, String prefix) throws SAXException
	{
		writer.setPrefix(uri, (prefix == null) ? "" : prefix);
		this.uri = uri;
	}

	public void startElement(String name) throws SAXException
	{
		startElement(name, new AttributeList());
	}

	public void startElement(String name, Attributes attributes) throws SAXException
	{
		writer.startElement(uri, name, "", attributes);
	}

	public void endElement(String name) throws SAXException
	{
		writer.endElement(uri, name, "");
	}

	public void emptyElement(String name, Attributes attributes) throws SAXException
	{
		writer.emptyElement(uri, name, "", attributes);
	}

	public void dataElement(String name, String text) throws SAXException
	{
		dataElement(name, new AttributeList(), text);
	}

	/**
	 * Null text gives an element without content.
	 */
	public void dataElement(String name, Attributes attributes, String text) throws SAXException
	{
		writer.dataElement(uri, name, "", attributes, (text == null) ? "" : text);
	}

	public void characters(String text) throws SAXException
	{
		if (text != null)
			writer.characters(text);
	}
}
