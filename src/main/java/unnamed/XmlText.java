package unnamed;

import org.xml.sax.Attributes;

public class XmlText {
	private XmlText()
	{
		super();
	}
	public static String escapeXml(String text)
	{
		// Escapes all five XML special characters, so the output can go into element text or into
		// single- or double-quoted attributes. Example: a<"b"&c becomes a&lt;&quot;b&quot;&amp;c.
		StringBuffer escaped = new StringBuffer();
        int state = 0;
        for(int i = 0, length = text.length(); i < length; i++)
        {
            char chr = text.charAt(i);
            switch(chr)
            {
            	case '<':
            	{
            		escaped.append("&lt;");
            		break;	
            	}
            	case '>':
            	{
            		escaped.append("&gt;");
            		break;
            	}
            	case '&':
            	{
            		escaped.append("&amp;");
            		break;	
            	}
            	case '"':
            	{
            		escaped.append("&quot;");
            		break;	
            	}
            	case '\'':
            	{
            		escaped.append("&apos;");
            		break;
            	}
            	default:
            	{
            		escaped.append(chr);
            		break;	
            	}
            }
        }
        return escaped.toString();		
	}
	public static String stripTags(String line)
	{
		StringBuffer filtered = new StringBuffer();
        int state = 0;
        for(int i = 0, length = line.length(); i < length; i++)
        {
            char chr = line.charAt(i);
            // Drops everything from a '<' through the next '>'. A '<' inside a tag is ignored. A
            // '>' outside a tag is kept, and an unclosed '<' drops the rest of the line. Example:
            // "a<b>c>d" becomes "ac>d".
            if((chr == '<') && (state == 0))
            {
                state = 1;
            }
            else if((chr == '>') && (state != 0))
            {
                state = 0;
            }
            else if(state == 0)
            {
                filtered.append(chr);
            }
        }
        return filtered.toString();
	}
	public static String toXmlAttributes(Attributes atts)
	{
		StringBuffer buffer = new StringBuffer();
		for(int i = 0, length = atts.getLength(); i < length; i++)
		{			
			String name = atts.getQName(i);
			String value = atts.getValue(i);
			// Pairs are separated by single spaces with no trailing space, for example a="1"
			// b="2". Values are escaped, so a quote or ampersand in them keeps the markup whole.
			buffer.append(name).append("=\"").append(escapeXml(value)).append("\"");
			
			if(i < length - 1)
			{
				buffer.append(" ");
			}
		}
		return buffer.toString();
	} 
}
