/*
 * Exposes an AgentSettings document to Rhino scripts as an object of class Document, mapping a
 * fixed set of property names onto the settings. onanchorlink and onimagelink hold script
 * functions in the inherited property store, and handle runs one of them for each link it is
 * given, chosen by the link's content type. Reading an unknown name gives Undefined, and writing
 * an unknown or read-only name only logs a warning.
 */
package unnamed;

import java.util.Date;
import java.util.logging.Logger;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * Scriptable "Document" object exposing a document's settings to scripts.
 **/
public class ScriptableDocument extends IndexWarningScriptable implements LinkFilter
  {

  // ------------------------------------------------------------------------
  // Ctor
  // ------------------------------------------------------------------------

  public ScriptableDocument(AgentSettings document, Scriptable scope)
    {
    // A null document is rejected here, so the property methods use it without checking.
    if(document == null) throw new NullPointerException();
    this.document = document;
    // Used as the prototype of the fresh object each handler call runs in; it is not checked for
    // null.
    this.scope = scope;
    }

  // ------------------------------------------------------------------------
  // Instance data
  // ------------------------------------------------------------------------

  private final AgentSettings document;

  private final Logger logger = Logger.getLogger("scripting");

  private final Scriptable scope;

  // ------------------------------------------------------------------------
  // Implementation of LinkFilter
  // ------------------------------------------------------------------------

  public void handle(UriNode n)
    {
    String h = null;
    // Only anchor and image links have handlers; any other content type returns without doing
    // anything.
    if ("a".equals(n.getContentType()))
      h = "onanchorlink";
    else if ("img".equals(n.getContentType()))
      h = "onimagelink";
    if(h == null) return;

    // Reads through get, which passes these two names to the inherited store; a handler that was
    // never set or was set to null is not a Function, so nothing runs.
    Object o = get(h, this);
    if(!(o instanceof Function)) return;

    Function f = (Function) o;

    if(f == null) return;

    // The handler is called on a fresh object whose prototype is the shared scope.
    Context cx = Context.enter();
    try
     {
      // The handler gets a fresh object as its scope, which inherits lookups from the shared scope
      // through its prototype and has no parent; this is the document object, and the one argument
      // wraps the link.
      Scriptable accessor = cx.newObject(scope);
      accessor.setPrototype(scope);
      accessor.setParentScope(null);
      f.call(cx, accessor, this, new Object[]{ new LinkScriptObject(n) });
      }
     catch(JavaScriptException ex)
      {
		// A script error is printed and logged with the handler's name, for example
		// Document.onimagelink, and is not rethrown.
		ex.printStackTrace();
		logger.warning(new StringBuffer("Exception calling ").append(getClassName()).append(".").append(h).append(" event handler: ").append(ex.getMessage()).toString());
		}
     finally
      {
      // Leaves the Rhino context entered above on every path, including after an error.
      Context.exit();
      }
    }

  // ------------------------------------------------------------------------
  // Implementation of Scriptable
  // ------------------------------------------------------------------------

  public Object get(int index, Scriptable start)
    {
    // Indexed properties are not supported; every index reads as Undefined.
    return Undefined.instance;
    }

  public Object get(String name, Scriptable start)
    {
    // Each name maps to a document setting, except the two handler names, which use the inherited
    // property store.
    if(name.equals("lastConverted"))
      {
      // A time of 0 or less means the document was never converted, so it reads as null instead of
      // a Date.
      long d = document.getLastConverted();
      return (d > 0) ? new Date(d) : null;
      }
    else if(name.equals("filename"))
      return document.getFilename();
    else if(name.equals("maxLinkDepth"))
      return new Integer(document.getSourceSpec().getMaxLinkDepth());
    else if(name.equals("onanchorlink") || name.equals("onimagelink"))
      return super.get(name, start);
    else if(name.equals("name"))
      return document.getName();
	else if(name.equals("source"))
	  return document.getSourceSpec().getUrl();
	else if(name.equals("sourceContent"))
	  return document.getSourceSpec().getSourceContent();
    else
      return Undefined.instance;
    }

  public String getClassName()
    {
    return "Document";
    }

  public void put(String name, Scriptable start, Object value)
    {
    if(name.equals("filename"))
      {
      document.setFilename(Context.toString(value));
      }
    else if(name.equals("maxLinkDepth"))
      {
      // The value is converted to a number, truncated toward zero, and clamped at 0, so 2.7
      // becomes 2 and -3 becomes 0.
      int d = (int) Context.toNumber(value);
      if(d < 0) d = 0;
      document.getSourceSpec().setMaxLinkDepth(d);
      }
    else if(name.equals("name"))
      {
      document.setName(Context.toString(value));
      }
    else if(name.equals("onanchorlink") || name.equals("onimagelink"))
      {
      // null clears a handler and any function sets it; any other value, such as a string, throws.
      if(value != null && !(value instanceof Function))
        throw new IllegalArgumentException("Property must be assigned a function.");
      super.put(name, start, value);
      }
	  else if(name.equals("source"))
		{
		// source and sourceContent are converted to strings by Rhino's rules before they are
		// stored.
		document.getSourceSpec().setUrl(Context.toString(value));
		}
	  else if(name.equals("sourceContent"))
		{
		document.getSourceSpec().setSourceContent(Context.toString(value));
		}
    else
      {
      // Read-only names such as lastConverted also end up here, so writing them only logs this
      // warning.
      Logger.getLogger("scripting").warning(new StringBuffer("Ignoring attempt to set unknown or read-only property: ").append(getClassName()).append(".").append(name).toString());
      }
    }
  }
