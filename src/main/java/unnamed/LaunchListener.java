package unnamed;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

/**
 * Launches the wizard's URL with its associated program.
 */
public final class LaunchListener extends SelectionAdapter {
  public final FormLoginWizard$1 target;


  public LaunchListener(FormLoginWizard$1 anon1) {
    super();
    target = anon1;
  }


  /**
   * Opens the fetcher's current URL with whatever program the platform associates with it.
   */
  public void widgetSelected(SelectionEvent event) {
    Program.launch(FormLoginWizard.getFetcher(FormLoginWizard$1.getWizard(
        target)).getUrl());
  }
}
