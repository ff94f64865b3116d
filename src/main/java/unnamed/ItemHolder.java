package unnamed;

/**
 * Pairs a document list with one project worker; the entry is read from the worker's project
 * settings on every call.
 */
public class ItemHolder {
	private final DocumentList manager;

	private final ProjectWorker item;

	public ItemHolder(DocumentList manager, ProjectWorker item) {
		this.manager = manager;
		this.item = item;
	}

	public ProjectWorker getItem() {
		return item;
	}

	public AgentSettings getEntry() {
		return item.getProject();
	}
}
