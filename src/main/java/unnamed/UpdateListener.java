/*
 * Receives each stage of a document update as an UpdateEvent.
 */
package unnamed;

public interface UpdateListener
  {

  void updateQueued(UpdateEvent event);
  void updateFinished(UpdateEvent event);
  void updateStarted(UpdateEvent event);
  void updateCancelled(UpdateEvent event);
  }
