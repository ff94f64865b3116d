package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

/**
 * Launches the wizard's rewritten login page with its associated program.
 */
public final class LaunchListener extends SelectionAdapter {
  public final PerformLoginPage target;


  public LaunchListener(PerformLoginPage page) {
    super();
    target = page;
  }


  /**
   * Opens the rewritten login page, whose forms post to the local web server, with whatever
   * program the platform associates with it.
   */
  public void widgetSelected(SelectionEvent event) {
    Program.launch(FormLoginWizard.getFetcher(target.wizard).getTempFilePath());
  }
}
