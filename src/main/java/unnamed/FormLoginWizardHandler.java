package unnamed;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Display;

/**
 * Intercepts a form submission and gathers the names and values of the
 * parameters in the submission, and then provides them to the Form Login
 * Wizard.
 **/
public class FormLoginWizardHandler implements RequestHandler
  {

  // ------------------------------------------------------------------------
  // Instance data
  // ------------------------------------------------------------------------
  private FormLoginWizard wizard;

  // ------------------------------------------------------------------------
  // Implementation
  // ------------------------------------------------------------------------

  public void handle(HttpRequest headers, HttpResponse response)
    throws FeedException, IOException
    {
    // Ensure that the wizard exists
    if(wizard == null || wizard.getShell().isDisposed())
      {
      response.setContentType("text/plain");
      response.getWriter().println("Form Login Wizard is not active.");
      return;
      }
    
    // Extract all the form parameter values, convert them to name/value
    // pairs, and provide them to the Form Login wizard
    
    // Collect all of the password names and special SDL fields first
    final Set passwordNames = new HashSet();
    passwordNames.addAll(Arrays.asList(headers.getValues("_sunrise-password")));
    final String action = headers.getFirstValue("_sunrise-action"); 
    final String referrer = headers.getFirstValue("_sunrise-referrer"); 
    
    // Collect all the parameter name/value pairs
    final List params = new ArrayList();
    // Process each multi-valued parameter name
    String[] paramNames = headers.getMultiValueNames();
    for(int i = 0; i < paramNames.length; i++)
      {
      String name = paramNames[i];
      if(name.equals("_sunrise-action")
        || name.equals("_sunrise-password")
        || name.equals("_sunrise-referrer"))
        {
        // Exclude special SDL fields
        continue;
        }
      // Process each value for a multi-valued parameter
      String[] values = headers.getValues(name);
      for (int j = 0; j < values.length; j++)
        {
        String value = values[j];
        boolean password = passwordNames.contains(name);
        params.add(new FormLogin.FormParam(name, value, password));
        }
      }
    
    // Emit an HTML response detailing the extracted parameter information
    // (so that the user will be somewhat aware of what's happening)
    response.setContentType("text/html");
    response.addHeader("Cache-Control", "no-store");
    response.addHeader("Pragma", "no-cache");
    PrintWriter out = response.getWriter();
    out.println("<html><head><title>Form Login Wizard</title></head><body><h1>Form Login Wizard</h1>");
    out.println("<p>The Form Login Wizard has recorded the following parameters:</p>");
    out.println("<blockquote><table border=\"1\" cellpadding=\"3\"><tr><th>Name</th><th>Value</th></tr>");
    Iterator paramIter = params.iterator();
    while(paramIter.hasNext())
      {
      FormLogin.FormParam fp = (FormLogin.FormParam) paramIter.next();
      out.println(new StringBuffer("<tr><td>").append(escapeHtml(fp.getName())).append("</td><td>").append(escapeHtml(fp.getDisplayValue())).append("</td></tr>").toString());
      }
    out.println("</table></blockquote>");
    out.println("<p>Switch back to Sunrise to complete the Form Login Wizard.</p>");
    out.println("</body></html>");
    
    // (incoming requests are off a different thread, but the wizard is
    // on the main thread, so to keep things thread-safe marshall everything
    // back to the main thread)
    Display.getDefault().syncExec(
      new Runnable() { public void run()
        {
        getWizard().loadForm(action, referrer, (FormLogin.FormParam[])params.toArray(new FormLogin.FormParam[params.size()]));
        }});
    }
    
  public void setWizard(FormLoginWizard wizard)
    {
    this.wizard = wizard;
    }
    
  private FormLoginWizard getWizard()
    {
    return wizard;
    }

  // Escapes characters that have a special meaning in HTML
  private static String escapeHtml(String s)
    {
    if(s == null) return null;
    StringBuffer buf = new StringBuffer(s.length());
    for(int i = 0; i < s.length(); i++)
      {
      char c = s.charAt(i);
      switch(c)
        {
        case '<': buf.append("&lt;"); break;
        case '>': buf.append("&gt;"); break;
        case '&': buf.append("&amp;"); break;
        case '"': buf.append("&quot;"); break;
        default: buf.append(c);
        }
      }
    return buf.toString();
    }
    
  }
