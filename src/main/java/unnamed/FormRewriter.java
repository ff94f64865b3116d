/*
 * Rewrites HTML forms in a SAX event stream so that they submit to one fixed action URL. Each form
 * start tag has its action attribute replaced and method="post" appended. Hidden inputs are added
 * inside the form, holding the referrer page and the form's original action. Each password input
 * is preceded by a hidden input that names the password field. All other events pass unchanged to
 * the wrapped handler through the superclass.
 */
package unnamed;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class FormRewriter extends ForwardingContentHandler {

    /**
     * action replaces every form's action value; referrer is written into each form and is the
     * fallback original action.
     */
    private final String action;
    private final String referrer;

    public FormRewriter(ContentHandler writer, String action, String referrer) {
        super(writer);
        this.action = action;
        this.referrer = referrer;
    }

    /**
     * Calls the superclass directly, so the generated input is not inspected again by this class's
     * startElement.
     */
    private void addHiddenInput(String name, String value) throws SAXException {
        AttributeList atts = new AttributeList();
        atts.addAttribute("name", name);
        atts.addAttribute("value", value);
        atts.addAttribute("type", "hidden");
        super.startElement("", "input", "input", atts);
        super.endElement("", "input", "input");
    }

    public void startElement(String namespaceURI, String localName, String qualifiedName, Attributes atts) throws SAXException {
        if (localName.equals( "form")) {
            AttributesImpl strippedAtts = new AttributesImpl();
            String act = atts.getValue("action");
            // A form without an action attribute gets none added by the loop below; only its
            // hidden _sunrise-action falls back to the referrer.
            if (act == null) act = referrer;                
            // rewrite all attributes and exchange the action
            int len = atts.getLength();
            for(int i = 0; i < len; i++) {
                String ln = atts.getQName(i);
                String vl = atts.getValue(i);
                if ("action".equalsIgnoreCase(ln)) vl = action;
                strippedAtts.addAttribute(atts.getURI(i), atts.getLocalName(i), ln, atts.getType(i), vl);
            }
            // set post method
            strippedAtts.addAttribute( "", "method", "method", "CDATA", "post");
            super.startElement(namespaceURI, localName, qualifiedName, strippedAtts);

            // Written right after the form start tag so the fields sit inside the form and are
            // sent with it.
            addHiddenInput("_sunrise-referrer",  referrer);
            addHiddenInput("_sunrise-action", act);
        } else if (localName.equalsIgnoreCase("input")) {
            // check for password
            String type = atts.getValue("type");
            if ("password".equalsIgnoreCase( type)) {
                // Only the field's name is recorded, never its value; an unnamed password input
                // adds nothing.
                String name = atts.getValue("name");
                if (name != null)
                    addHiddenInput("_sunrise-password", name);
            }
            super.startElement(namespaceURI, localName, qualifiedName, atts);
        } else
            super.startElement(namespaceURI, localName, qualifiedName, atts);
    }
}
