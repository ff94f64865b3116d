/*
 * Defines a fixed set of shared states, each a display name plus a failed flag; SUCCESS and LOADED
 * are the same object as OK.
 */
package unnamed;

/**
 * The result of fetching a node or of converting a document. Each state is
 * one shared instance; callers compare states with ==.
 */
public class DocumentState {
	public static final DocumentState OK = new DocumentState( "OK", false );
	/**
	 * Aliases of OK, so == treats OK, SUCCESS and LOADED as one state, and all three print as
	 * "OK".
	 */
	public static final DocumentState SUCCESS = OK;
	public static final DocumentState LOADED = OK;
	public static final DocumentState UNCHANGED = new DocumentState( "Not Modified", false );
	public static final DocumentState CANCELLED = new DocumentState( "Cancelled", true );
	public static final DocumentState ABORTED = new DocumentState( "Aborted", true );
	public static final DocumentState ERROR = new DocumentState( "Error", true );
	public static final DocumentState FAILED = new DocumentState( "Failed", true );
	public static final DocumentState OUT_OF_MEMORY = new DocumentState( "Out of Memory", true );

	private final String name;
	private final boolean failed;

	/**
	 * Public, so callers can create other states; a new instance is never == to these constants,
	 * even with the same name.
	 */
	public DocumentState( String name, boolean failed )
	{
		this.name = name;
		this.failed = failed;
	}

	public boolean isFailed()
	{
		return failed;
	}

	public boolean isError()
	{
		// Returns the same flag as isFailed; the two are interchangeable.
		return failed;
	}

	public boolean isFinished()
	{
		// The negation of the failed flag, so UNCHANGED counts as finished and CANCELLED does not.
		return !failed;
	}

	public String toString()
	{
		return name;
	}
}
