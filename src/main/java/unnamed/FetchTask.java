package unnamed;

import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;
import EDU.oswego.cs.dl.util.concurrent.QueuedExecutor;
import EDU.oswego.cs.dl.util.concurrent.SynchronizedInt;
import EDU.oswego.cs.dl.util.concurrent.WaitableInt;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.Checksum;

/**
 * Retrieves queued URLs over HTTP or from local files up to a maximum depth
 * and feeds their content to a parser.
 * <p>
 * Progress listeners and tree listeners can be registered to observe the
 * progress of a run.
 */
public abstract class FetchTask implements Runnable {

	/**
	 * The executor used for http retrieval, with a pool of 2 threads.
	 */
	private final PooledExecutor pooledExecutor;

	/**
	 * The executor used for local file retrieval. There is only one
	 * task active at a time.
	 */
	private final QueuedExecutor serialExecutor;

	private static final Pattern xmlPattern = 
		Pattern.compile( "application/.*\\+?xml", Pattern.CASE_INSENSITIVE );

	private static final Pattern filePattern =
		Pattern.compile( "file:/.+", Pattern.CASE_INSENSITIVE );

	/**
	 * The first node that was enqueued.
	 */
	private CrawlNode root;

	/**
	 * The final status of the run, or null while none has been set.
	 */
	public DocumentState status;

	public String label;

	/**
	 * The number of active retrieval threads.
	 */
	public WaitableInt activeCount = new WaitableInt( 0 );

	/**
	 * The number of completed nodes.
	 */
	public SynchronizedInt completedCount = new SynchronizedInt( 0 );
	/**
	 * Incremented once for each node that enqueue() accepts. RetrievalTask compares completedCount
	 * with this count when deciding to close the queue.
	 */
	private SynchronizedInt queuedCount = new SynchronizedInt( 0 );

	/**
	 * The contents of this map consists of url -> CrawlNode mappings.
	 */
	private Map urlMap = new HashMap();

	/**
	 * The registered parser.
	 */
	public ContentParser parser;

	public LinkFilter linkHandler;

	/**
	 * A queue of meta-data of resource candidates to retrieve.
	 */
	private final BlockingItemQueue retrievalQueue = new BlockingItemQueue();

	private static final Pattern imagePattern =
		Pattern.compile( "image/.*", Pattern.CASE_INSENSITIVE );

	/**
	 * addTreeListener() keeps the entries unique. The fire methods walk this list without locking.
	 */
	private final List treeListeners = new ArrayList( 1 );

	public static final DocumentState notModified = DocumentState.UNCHANGED;

	/**
	 * When true, a checksum equal to expectedChecksum ends the whole run with notModified.
	 */
	private final boolean ifModifiedOnly;

	private final long expectedChecksum;

	private final String forcedEncoding;

	/**
	 * The thread in which the run() is executing or null if no
	 * thread is active.
	 */
	private Thread runThread;

	private static final Pattern textXmlPattern =
		Pattern.compile( "text/.*xml.*", Pattern.CASE_INSENSITIVE );

	/**
	 * A checksum of the downloaded content.
	 */
	public long checksum;

	/**
	 * The logger for retrieval messages.
	 */
	public final Logger logger;

	/**
	 * The logger that is used for method tracing.
	 */
	public Logger traceLogger = AppContext.getLogger();

	/**
	 * This context contains the shared settings and functionality for
	 * a single HttpClient instance.
	 */
	public final HttpContext config;

	/**
	 * A note that can be attached to the task.
	 */
	public String note;

	/**
	 * Candidates whose depth exceeds this value are not queued, so 0 keeps only depth-0 nodes.
	 */
	public final int maxDepth;

	/**
	 * Set once by the first HTTP retrieval, under the cache lock.
	 */
	private boolean cacheInitialized;

	private DiskCache cache;

	private final CacheMode cacheMode;

	/**
	 * Matches http and https URLs case-insensitively. Both enqueue() and run() use it, so changing
	 * it affects which URLs are accepted and which executor handles them.
	 */
	private static final Pattern httpPattern =
		Pattern.compile( "https?://.+", Pattern.CASE_INSENSITIVE );

	/**
	 * parseContent() replaces charsets that match this pattern, and a missing charset, with
	 * Windows-1252 unless an encoding is forced.
	 */
	private static final Pattern charsetPattern =
		Pattern.compile( "ISO-8859-1|.*ASCII.*", Pattern.CASE_INSENSITIVE );

	/**
	 * Retrieval drops content whose MIME type does not match this pattern before it reaches
	 * parseContent().
	 */
	private static final Pattern contentPattern = Pattern.compile(
		"application/.*\\+?xml|text/.*|image/\\w*", Pattern.CASE_INSENSITIVE );

	/**
	 * Sets up this task.
	 *
	 * @param maxDepth The maximum depth of hyperlinked pages to process.
	 * @param parser Reference to the root parser.
	 * @param config The http settings.
	 */
	public FetchTask(
		int maxDepth,
		ContentParser parser,
		HttpContext config,
		Logger logger,
		boolean ifModifiedOnly,
		long expectedChecksum,
		CacheMode cacheMode,
		String forcedEncoding,
		String acceptLanguage )
	{
		// A negative depth would reject every node, including the depth-0 root that
		// enqueue(String) creates.
		if ( maxDepth < 0 ) {
			throw new IllegalArgumentException( "maxDepth must be >= 0" );
		}

		// A null logger is replaced here so that the rest of the class can log without null
		// checks.
		if ( logger == null ) {
			logger = Logger.getAnonymousLogger();
		}

		this.maxDepth = maxDepth;
		this.parser = parser;
		this.config = config;
		this.logger = logger;
		this.ifModifiedOnly = ifModifiedOnly;
		this.expectedChecksum = expectedChecksum;
		this.cacheMode = cacheMode;
		// The cache is not opened here. The first HTTP retrieval opens it, or drops it when
		// cacheMode is DISABLE.
		this.cache = config.getDiskCache();

		this.forcedEncoding = forcedEncoding;
		this.acceptLanguage = acceptLanguage;

		// Two pooled threads bound the number of concurrent HTTP requests. With an unbounded
		// LinkedQueue, further tasks wait in the queue instead of blocking execute().
		pooledExecutor = new PooledExecutor( new LinkedQueue(), 2 );

		// With an unbounded queue, new threads are only created while the pool is below its
		// minimum size, so this setting is what lets two requests run at once.
		pooledExecutor.setMinimumPoolSize( 2 );

		serialExecutor = new QueuedExecutor();
	}

	/**
	 * Adds a progress Listener for the tree notifications.
	 */
	public void addProgressListener( ProgressListener listener )
	{
		if ( !progressListeners.contains( listener ) ) {
			progressListeners.add( listener );
		}
	}

	public void addTreeListener( StateListener listener )
	{
		if ( !treeListeners.contains( listener ) ) {
			treeListeners.add( listener );
		}
	}

	/**
	 * Only the first final status counts, so once a status is set, cancel() does nothing. The
	 * interrupt makes take() in run() throw, which leads to aborting every task.
	 */
	public synchronized void cancel()
	{
		if ( status == null ) {
			status = DocumentState.CANCELLED;
			// The thread should be running at this point. It should only
			// be null during the initialization phase.
			if ( runThread != null ) {
				// Stop the retrieval thread. This will abort any jobs
				// in progress.
				runThread.interrupt();
			}
		}
	}

	/**
	 * Computes the checksum of the stream. Returns false and ends the run
	 * if only modified content is wanted and the checksum equals the
	 * expected one.
	 */
	private boolean isContentChanged( InputStream stream )
		throws IOException
	{
		// The stream is read to its end, so callers must reopen the source to read the content
		// again.
		Checksum checksumHandler = new CRC32();

		CheckedInputStream checkedStream = new CheckedInputStream( stream, checksumHandler );
		byte[] buffer = new byte[ 8 * 1024 ];

		// Read the stream to its end to compute the checksum.
		while ( checkedStream.read( buffer ) != -1 ) ;

		checksum = checksumHandler.getValue();

		if ( ifModifiedOnly && checksum == expectedChecksum ) {
			logger.info( "Source URL / File has not changed since last update. Update ended." );

			status = notModified;

			// Closing the queue makes take() return null, so run() stops dispatching. Nodes that
			// were already dispatched still finish.
			retrievalQueue.close();

			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * Deletes all temp files that were tracked with registerTempFile().
	 */
	public void deleteTempFiles()
	{
		for ( Iterator iter = tempFiles.iterator(); iter.hasNext(); ) {
			((File) iter.next()).delete();
		}

		// Clearing the list makes a second call a no-op.
		tempFiles.clear();
	}

	/**
	 * Adds a URL to the current retrieval queue.
	 */
	public void enqueue( UriNode candidate )
	{
		enqueue( candidate, false, null );
	}

	/**
	 * Queues a candidate unless it is deeper than maxDepth, is excluded,
	 * uses an unsupported protocol or has already been queued.
	 */
	public void enqueue( UriNode candidate, boolean checksummed, String content )
	{
		// Do not queue if max depth exceeded.
		if ( candidate.getDepth() > maxDepth ) {
			return;
		}

		if ( candidate.isExcluded() ) {
			return;
		}

		// The fragment is stripped first, so URLs that differ only by fragment share one urlMap
		// key.
		candidate.setUri( UrlUtil.stripFragment( candidate.getUri() ) );

		if ( httpPattern.matcher( candidate.getUri() ).matches() ) {
			// Add `/` after a URL that has an empty path.

			String path = URI.create( candidate.getUri() ).getPath();

			if ( path != null && path.length() == 0 ) {
				candidate.setUri( candidate.getUri() + '/' );
			}
		}
		else if ( !filePattern.matcher( candidate.getUri() ).matches() ) {
			// A URL with an exotic protocol
			logger.log( TaggedLogRecord.detail(
				candidate.getUri(),
				"Cannot handle this URL.",
				logger.getName()
			) );

			return;
		}

		synchronized( retrievalQueue ) {
			// Duplicates are dropped by their normalized URL. RetrievalTask also puts redirect targets
			// into urlMap, so those count as already queued.
			synchronized( urlMap ) {
				if ( urlMap.containsKey( candidate.getUri() ) ) {
					return;
				}
			}

			int priority;

			// Images get a lower priority value than other resources.
			if ( "img".equalsIgnoreCase( candidate.getContentType() ) ) {
				// Non-image nodes get values near Integer.MAX_VALUE and images get values at or
				// below 0, so every page ranks above every image. Within each group, shallower
				// nodes get higher values. Example: depth 2 gives MAX_VALUE - 2 for a page and -2
				// for an image.
				priority = -candidate.getDepth();
			}
			else {
				priority = Integer.MAX_VALUE - candidate.getDepth();
			}

			CrawlNode node = new CrawlNode( this, candidate, content, priority, checksummed );

			// The first thing enqueued is the root.
			if ( root == null ) {
				// Set under the queue lock so that concurrent enqueue() calls agree on a single
				// root.
				root = node;
			}

			retrievalQueue.put( node );

			synchronized( urlMap ) {
				urlMap.put( node.getOriginalUrl(), node );
			}

			// RetrievalTask compares completedCount against this counter, so it must grow for
			// every node put into the queue.
			queuedCount.increment();

			fireNodeStarted( node );

			logger.log( TaggedLogRecord.detail(
				node.getOriginalUrl(),
				"Added to retrieval queue.",
				logger.getName()
			) );
		}
	}

	/**
	 * Enqueues a URL at depth 0.
	 */
	public void enqueue( String url )
	{
		enqueue( new UriNode( url, 0 ) );
	}

	private List progressListeners = new ArrayList();

	public void fireProgress( CrawlNode node, int current, int max )
	{
		ProgressEvent event = new ProgressEvent( node, current, max );

		// ByteCountingStream calls this on every read, so listeners run on the retrieval threads.
		for ( Iterator iter = progressListeners.iterator(); iter.hasNext(); ) {
			((ProgressListener) iter.next()).handle( event );
		}
	}

	public void fireDocumentStarted()
	{
		ItemRef event = new ItemRef( this );

		for ( int i = 0; i < treeListeners.size(); ++i ) {
			((StateListener) treeListeners.get( i )).onDocumentStarted( event );

		}
	}

	public void fireNodeCreated( CrawlNode node )
	{
		ItemRef event = new ItemRef( this, node );

		for ( int i = 0; i < treeListeners.size(); ++i ) {
			((StateListener) treeListeners.get( i )).onNodeCreated( event );
		}
	}

	public void fireNodeStarted( CrawlNode node )
	{
		ItemRef event = new ItemRef( this, node );

		for ( int i = 0; i < treeListeners.size(); ++i ) {
			((StateListener) treeListeners.get( i )).onNodeStarted( event );
		}
	}

	public void fireNodeProcessed( CrawlNode node )
	{
		traceLogger.entering(
			getClass().toString(), "fireNodeProcessed(" + node.getOriginalUrl() + ")" );

		ItemRef event = new ItemRef( this, node );

		for ( int i = 0; i < treeListeners.size(); ++i ) {
			((StateListener) treeListeners.get( i )).onNodeProcessed( event );
		}
	}

	public void fireBytesRead( int bytesRead, int max )
	{
		ItemRef event = new ItemRef( this, bytesRead, max );

		for ( int i = 0; i < treeListeners.size(); ++i ) {
			((StateListener) treeListeners.get( i )).onBytesRead( event );
		}
	}

	public int getCompletedCount()
	{
		return completedCount.get();
	}

	public DocumentState getStatus()
	{
		return status;
	}

	public String getLabel()
	{
		return label;
	}

	public CrawlNode getRoot()
	{
		return root;
	}

	/**
	 * Immediately feeds the parser.
	 */
	public void parseContent(
		CrawlNode node,
		InputStream stream,
		FeedFormat format,
		String mimeType,
		String charset )
		throws InterruptedException, IOException, ConfigException
	{
		String myCharset;

		// A forced encoding overrides both the reported charset and the lenient substitution
		// below.
		if ( forcedEncoding == null ) {
			// Enforce a more lenient charset
			if ( charset == null || charsetPattern.matcher( charset ).matches() ) {
				// Windows-1252 gives printable characters to most bytes that ISO-8859-1 leaves as
				// control codes, and it covers ASCII.
				myCharset = "Windows-1252";
			}
			else {
				myCharset = charset;
			}
		}
		else {
			myCharset = forcedEncoding;
		}

		// Images are passed on without a charset. The assert expects no feed format for them.
		if ( imagePattern.matcher( mimeType ).matches() ) {
			assert format == null;

			parser.parseImage( new StreamHolder( node, stream ) );
		}
		else if ( format == FeedFormat.RSS ) {
			if ( myCharset == null ) {
				myCharset = "UTF-8";
			}

			parser.parseRss( new StreamHolder( node, stream, myCharset ) );
		}
		else if ( format == FeedFormat.ATOM ) {
			if ( myCharset == null ) {
				myCharset = "UTF-8";
			}

			parser.parseAtom( new StreamHolder( node, stream, myCharset ) );
		}
		else if ( format == FeedFormat.SCRAPBOOK ) {
			// Scrapbook content is always read as UTF-8, ignoring both the forced and the reported
			// charset.
			parser.parseScrapbook( new StreamHolder( node, stream, "UTF-8" ) );
		}
		else if ( format == FeedFormat.HTML ) {
			parser.parseHtml( new StreamHolder( node, stream, myCharset ) );
		}
		else if ( "text/html".equalsIgnoreCase( mimeType ) ) {
			parser.parseHtml( new StreamHolder( node, stream, myCharset ) );
		}
		else if ( "text/plain".equalsIgnoreCase( mimeType ) ) {
			// Set default charset.
			if ( myCharset == null ) {
				myCharset = "Windows-1252";
			}

			parser.parseText( new StreamHolder( node, stream, myCharset ) );
		}
		else {
			// This should never happen. All files that belong to the
			// contentPattern must be handled here or
			// further up in the call sequence.
			assert false : "Content should have been filtered at this point : " + mimeType;
		}
	}

	/**
	 * Calling this method gives ownership of a file to the FetchTask, so
	 * that deleteTempFiles() removes it. Files are not registered once the
	 * task has been cancelled.
	 */
	public void registerTempFile( File file )
	{
		// Files are only expected before the run has a final status, or after cancellation. After
		// a cancel, the file stays with the caller.
		assert status == null || status == DocumentState.CANCELLED;

		if ( status == DocumentState.CANCELLED ) {
			return;
		}

		synchronized( tempFiles ) {
			tempFiles.add( file );
		}
	}

	private List tempFiles = new ArrayList();

	public void removeProgressListener( ProgressListener listener )
	{
		progressListeners.remove( listener );
	}

	public void removeTreeListener( StateListener listener )
	{
		treeListeners.remove( listener );
	}

	public void run()
	{
		// Set under the same lock that cancel() holds, so cancel() sees either null or this
		// thread.
		synchronized( this ) {
			runThread = Thread.currentThread();
		}

		traceLogger.entering( FetchTask.class.getName(), "run" );

		List tasks = new ArrayList();

		try {
			// Thread.interrupted() clears the flag. An interrupt that lands between iterations
			// ends the loop without reaching the catch block.
			for(; !Thread.interrupted(); ) {
				// A null node means the queue has been closed.
				CrawlNode node = retrievalQueue.take();

				if ( node == null ) {
					break;
				}

				String targetUrl = node.getOriginalUrl();

				RetrievalTask task = new RetrievalTask( this, node );

				tasks.add( task );

				if ( httpPattern.matcher( targetUrl ).matches() ) {
					// HTTP nodes run up to two at a time, while file nodes run one after another
					// on a single thread.
					pooledExecutor.execute( task );
				}
				// Process file: URLs one at a time.
				else if ( filePattern.matcher( targetUrl ).matches() ) {
					serialExecutor.execute( task );
				}
				else {
					assert false : "Cannot handle URL " + targetUrl + ". Should not have been queued.";

					logger.log( TaggedLogRecord.warning(
						targetUrl,
						"Cannot handle URL.",
						logger.getName()
					) );
				}
			}
		}
		catch( InterruptedException ignored ) {
			// This thread should have been interrupted by cancel().
			assert status == DocumentState.CANCELLED;
		}
		finally {
			// Only a cancelled run aborts in-flight HTTP requests. Otherwise running tasks are
			// left to finish on their own.
			if ( status == DocumentState.CANCELLED ) {
				// Abort the requests of all tasks.
				for ( Iterator iter = tasks.iterator(); iter.hasNext(); ) {
					RetrievalTask.abortTask( (RetrievalTask) iter.next() );
				}
			}

			// shutdownNow() interrupts the worker threads. Tasks that are still running poll
			// Thread.interrupted() and mark their node CANCELLED.
			pooledExecutor.shutdownNow();
			serialExecutor.shutdownNow();

			// Wait until no retrieval task is active any more.
			try {
				// Returns once every RetrievalTask has decremented activeCount, so run() ends only
				// after the last node has finished.
				activeCount.whenEqual( 0, null );
			}
			catch( InterruptedException ignored ) {
			}
		}

		traceLogger.exiting( FetchTask.class.getName(), "run" );
	}

	public int getQueuedCount()
	{
		return queuedCount.get();
	}

	public static Pattern getImagePattern()
	{
		return imagePattern;
	}

	public static Pattern getContentPattern()
	{
		return contentPattern;
	}

	public static Pattern getHttpPattern()
	{
		return httpPattern;
	}


	/**
	 * These static accessors expose private state to RetrievalTask and return the live objects.
	 * Callers take the same urlMap and retrievalQueue locks that enqueue() uses.
	 */
	public static boolean isStreamChanged( FetchTask owner, InputStream stream ) throws IOException
	{
		return owner.isContentChanged( stream );
	}

	public static DiskCache getCache( FetchTask owner )
	{
		return owner.cache;
	}

	public static boolean isCacheInitialized( FetchTask owner )
	{
		return owner.cacheInitialized;
	}

	public static CacheMode getCacheMode( FetchTask fetchTask )
	{
		return fetchTask.cacheMode;
	}

	public static void setCache( FetchTask owner, DiskCache cache )
	{
		owner.cache = cache;
	}

	public static void setCacheInitialized( FetchTask owner, boolean initialized )
	{
		owner.cacheInitialized = initialized;
	}

	private final String acceptLanguage;


	public static String getAcceptLanguage( FetchTask owner )
	{
		return owner.acceptLanguage;
	}

	public static Map getUrlMap( FetchTask owner )
	{
		return owner.urlMap;
	}

	public static BlockingItemQueue getRetrievalQueue( FetchTask owner )
	{
		return owner.retrievalQueue;
	}

	public static List getProgressListeners( FetchTask owner )
	{
		return owner.progressListeners;
	}

	public static SynchronizedInt getQueuedCount( FetchTask owner )
	{
		return owner.queuedCount;
	}
}
