package unnamed;

/**
 * Pairs a document list with one project worker; the document is read from the worker's project
 * settings on every call.
 */
public class UpdateEvent {
	private final DocumentList list;

	private final ProjectWorker worker;

	public UpdateEvent(DocumentList list, ProjectWorker worker) {
		this.list = list;
		this.worker = worker;
	}

	public ProjectWorker getWorker() {
		return worker;
	}

	public AgentSettings getDocument() {
		return worker.getProject();
	}
}
