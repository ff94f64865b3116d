/*
 * Shows instructions and a button for opening the downloaded login page in a web browser, as the
 * wizard's login step. It cannot go back and becomes complete only once the wizard holds a URL,
 * which FormLoginWizard.loadForm sets; Next then leads to the logout panel.
 */
package unnamed;

import org.eclipse.swt.widgets.Button;

public class PerformLoginPage extends PanelBase {
  public final FormLoginWizard wizard;

  public PerformLoginPage(final FormLoginWizard wizard) {
    super(wizard);
    
    this.wizard = wizard;
    
    GridBuilder grid = new GridBuilder(this, 1, 0, 7, 0);
    grid.addLabel("The wizard has downloaded and processed the login page.");
    grid.addLabel("You can now open the page in the web browser and log in:");
    Button button = grid.addButton(" Open Login Page in Web Browser ",
        GridSpec.indentedDefault(14));
    grid.addLabel("Note the following:");
    grid.addLabel(
        "- The form's data will be sent to Sunrise.\n" +
        "- The page may look somewhat different due to processing.\n" +
        "- You may receive JavaScript error messages.",
        GridSpec.indentedDefault(14));
    grid.addLabel("The wizard will continue once you have submitted the login.");
    
    button.addSelectionListener(new LaunchListener(this));
  }
  
  public PanelBase getParentPanel() {
    return null;
  }
  
  public PanelBase getNextPanel() {
    return wizard.getLogoutPanel();
  }
  
  public String getTitle() {
    return "Perform form login";
  }
  
  public void refresh() {
    wizard.setBackEnabled(false);
    // getUrl is null until loadForm runs, so Next stays disabled until then.
    wizard.setPageComplete(wizard.getUrl() != null);
  }
  
  public String getKey() {
    return "Form Login";
  }

}
