package unnamed;

import EDU.oswego.cs.dl.util.concurrent.Latch;
import EDU.oswego.cs.dl.util.concurrent.QueuedExecutor;
import EDU.oswego.cs.dl.util.concurrent.Semaphore;
import EDU.oswego.cs.dl.util.concurrent.Sync;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.ScriptableObject;

/**
 * The services shared by every document update of this process: the update lock, the download
 * cache, the HTTP client, the script scope, the stylesheets and the logger. Its files lie in the
 * ".sunrise" folder under the user's home.
 */
public class AppContext implements HttpContext {
	private static AppContext instance;

	private static Logger logger;

	private static RandomAccessFile lockFile;

	private static FileLock lock;

	private static boolean shutterInstalled;

	private final File directory;

	private final DiskCache diskCache;

	private final MultiThreadedHttpConnectionManager connectionManager;

	private final HttpClient httpClient;

	/**
	 * The request parameters, which default to the client's: the settings live there, so that a
	 * copy of these (a session's) still sees them after the client sets its defaults.
	 */
	private final HttpMethodParams httpParams;

	private final ScriptableObject scope;

	private final StylesheetResolver stylesheets;

	/**
	 * Limits how many images are decoded and scaled at the same time.
	 */
	private final Sync configuration = new Semaphore( 1 );

	private AgentSettings quickDocument;

	public static synchronized AppContext getInstance()
	{
		if ( instance == null ) {
			instance = new AppContext();
		}
		return instance;
	}

	/**
	 * @return the folder that holds the application's files.
	 */
	public static File getDirectory()
	{
		return new File( System.getProperty( "user.home" ), ".sunrise" );
	}

	public static synchronized Logger getLogger()
	{
		if ( logger == null ) {
			logger = Logger.getLogger( "sunrise" );
			ConsoleLogHandler handler = new ConsoleLogHandler();
			handler.setFormatter( new LogFormatter() );
			logger.addHandler( handler );

			// The conversion log of the preferences, when one is named.
			GeneralPreferences preferences = GeneralPreferences.getInstance();
			String logFile = preferences.getConversionLogFile();
			if ( logFile.length() > 0 ) {
				try {
					FileHandler fileHandler = new FileHandler( logFile, preferences.getMaxLogSize() * 1024, 1, true );
					fileHandler.setFormatter( new LogFormatter() );
					logger.addHandler( fileHandler );
				}
				catch ( IOException ex ) {
					logger.warning( "Cannot write the conversion log " + logFile + ": " + ex.getMessage() );
				}
			}
			logger.setLevel( preferences.isVerboseLogging() ? Level.ALL : Level.INFO );
		}
		return logger;
	}

	/**
	 * Takes the update lock, which is held across processes through a lock on a file.
	 *
	 * @throws AppException when another process or another update holds the lock.
	 */
	public static synchronized void acquireLock() throws AppException
	{
		if ( lock != null ) {
			throw new AppException( "The update lock is already held." );
		}
		try {
			File directory = getDirectory();
			directory.mkdirs();
			RandomAccessFile file = new RandomAccessFile( new File( directory, "update.lock" ), "rw" );
			FileLock fileLock = null;
			try {
				fileLock = file.getChannel().tryLock();
			}
			catch ( OverlappingFileLockException ex ) {
				fileLock = null;
			}
			if ( fileLock == null ) {
				StreamUtils.closeQuietly( file );
				throw new AppException( "Another process holds the update lock." );
			}
			lockFile = file;
			lock = fileLock;
		}
		catch ( IOException ex ) {
			throw new AppException( "Cannot take the update lock: " + ex.getMessage() );
		}
	}

	public static synchronized void releaseLock()
	{
		if ( lock == null ) {
			return;
		}
		try {
			lock.release();
		}
		catch ( IOException ex ) {
			// the lock goes with the file anyway
		}
		StreamUtils.closeQuietly( lockFile );
		lock = null;
		lockFile = null;
	}

	/**
	 * @return true while this process holds the update lock.
	 */
	public static synchronized boolean isUpdating()
	{
		return lock != null;
	}

	/**
	 * @return true while this process or another one holds the update lock.
	 */
	public static synchronized boolean isBusy()
	{
		if ( lock != null ) {
			return true;
		}
		try {
			acquireLock();
		}
		catch ( AppException ex ) {
			return true;
		}
		releaseLock();
		return false;
	}

	private AppContext()
	{
		directory = getDirectory();
		directory.mkdirs();
		diskCache = new DiskCache( new File( directory, "cache" ) );

		connectionManager = new MultiThreadedHttpConnectionManager();
		httpClient = new HttpClient( connectionManager );
		httpClient.getParams().setCookiePolicy( CookiePolicy.BROWSER_COMPATIBILITY );
		httpParams = new HttpMethodParams( httpClient.getParams() );
		applyChanges();

		synchronized ( AppContext.class ) {
			// Every script context hides the Java classes from the scripts.
			if ( !shutterInstalled ) {
				ContextFactory.getGlobal().addListener( new ContextFactory.Listener() {
					public void contextCreated( Context cx )
					{
						cx.setClassShutter( JsDates.classShutter );
					}

					public void contextReleased( Context cx )
					{
					}
				} );
				shutterInstalled = true;
			}
		}
		Context cx = Context.enter();
		try {
			scope = cx.initStandardObjects();
			scope.put( "formatDate", scope, new DateFormatFunction() );
		}
		finally {
			Context.exit();
		}

		File stylesheetDirectory = new File( directory, "stylesheets" );
		stylesheetDirectory.mkdirs();
		stylesheets = new StylesheetResolver( new FileEntry[] { new FileEntry( "Stylesheets", stylesheetDirectory ) } );
		stylesheets.loadStylesheets( null );
	}

	/**
	 * The settings that Quick Documents start from, kept in their own SDL file.
	 */
	public synchronized AgentSettings getQuickDocument()
	{
		if ( quickDocument == null ) {
			File file = new File( directory, "quickdocument.sdl" );
			DocumentSet set = null;
			if ( file.exists() ) {
				try {
					set = new DocumentSet( file );
				}
				catch ( Exception ex ) {
					getLogger().warning( "Cannot read " + file + ": " + ex.getMessage() );
				}
			}
			if ( set == null ) {
				set = new DocumentSet();
				set.setFile( file );
			}
			AgentSettings[] documents = set.getDocuments();
			if ( documents.length > 0 ) {
				quickDocument = documents[ 0 ];
			}
			else {
				quickDocument = new AgentSettings( "Quick Document", new SourceSpec( "" ) );
				set.addDocument( quickDocument );
			}
		}
		return quickDocument;
	}

	public DiskCache getDiskCache()
	{
		return diskCache;
	}

	public Sync getImageSemaphore()
	{
		return configuration;
	}

	public HttpClient getHttpClient()
	{
		return httpClient;
	}

	public HttpMethodParams getHttpParams()
	{
		return httpParams;
	}

	public ScriptableObject getScope()
	{
		return scope;
	}

	public StylesheetResolver getStylesheets()
	{
		return stylesheets;
	}

	/**
	 * Writes the preferences to their store.
	 */
	public void commitChanges()
	{
		try {
			HttpSettings.getInstance().preferences.flush();
			ProxySettings.getInstance().preferences.flush();
			GeneralPreferences.getInstance().preferences.flush();
		}
		catch ( BackingStoreException ex ) {
			getLogger().warning( "Cannot save the preferences: " + ex.getMessage() );
		}
	}

	/**
	 * Applies the HTTP, proxy and cookie preferences to the HTTP client.
	 */
	public synchronized void applyChanges()
	{
		HttpSettings settings = HttpSettings.getInstance();
		int maxUpdates = Math.max( 1, GeneralPreferences.getInstance().getMaxUpdates() );

		HttpConnectionManagerParams connectionParams = connectionManager.getParams();
		connectionParams.setDefaultMaxConnectionsPerHost( 2 * maxUpdates );
		connectionParams.setMaxTotalConnections( Math.max( 20, 2 * maxUpdates ) );
		connectionParams.setConnectionTimeout( settings.getConnectionTimeout() * 1000 );
		connectionParams.setSoTimeout( settings.getNetworkTimeout() * 1000 );

		HttpMethodParams clientParams = httpClient.getParams();
		clientParams.setSoTimeout( settings.getNetworkTimeout() * 1000 );
		clientParams.setParameter( HttpMethodParams.USER_AGENT, settings.getUserAgent() );
		clientParams.setParameter( HttpMethodParams.RETRY_HANDLER,
			new DefaultHttpMethodRetryHandler( Math.max( 0, settings.getMaxAttempts() - 1 ), false ) );
		clientParams.setIntParameter( "maxRedirects", settings.getMaxRedirects() );

		ProxySettings proxy = ProxySettings.getInstance();
		HttpState state = httpClient.getState();
		if ( proxy.isUseProxy() && proxy.getHost().length() > 0 ) {
			httpClient.getHostConfiguration().setProxy( proxy.getHost(), proxy.getPort() );
			if ( proxy.getUsername().length() > 0 ) {
				state.setProxyCredentials( AuthScope.ANY,
					new UsernamePasswordCredentials( proxy.getUsername(), proxy.getPassword() ) );
			}
		}
		else {
			httpClient.getHostConfiguration().setProxyHost( null );
		}

		String cookiesFile = settings.getCookiesFile();
		if ( cookiesFile.length() > 0 && new File( cookiesFile ).exists() ) {
			try {
				state.addCookies( new CookieFileReader( new File( cookiesFile ) ).getCookies() );
			}
			catch ( IOException ex ) {
				getLogger().warning( "Cannot read cookies from " + cookiesFile + ": " + ex.getMessage() );
			}
		}
	}

	/**
	 * Reloads the stylesheets from their folders.
	 */
	public void reconfigure()
	{
		stylesheets.loadStylesheets( null );
	}

	/**
	 * Drops the cache entries older than the days the preferences keep, at most once a day. It
	 * runs on the cache's own thread, after the writes queued before it.
	 */
	private void pruneCache()
	{
		final GeneralPreferences preferences = GeneralPreferences.getInstance();
		final long now = System.currentTimeMillis();
		final long day = 24L * 60 * 60 * 1000;
		QueuedExecutor executor = DiskCache.getExecutor( diskCache );

		if ( executor == null || now - preferences.getCacheLastCleaned() < day ) {
			return;
		}

		final Latch done = new Latch();
		try {
			executor.execute( new Runnable() {
				public void run()
				{
					try {
						diskCache.removeOlderThan( now - preferences.getMaxCacheDays() * day );
						diskCache.compact();
						preferences.setCacheLastCleaned( now );
					}
					catch ( Exception ex ) {
						getLogger().warning( "Cannot clean the download cache: " + ex.getMessage() );
					}
					finally {
						done.release();
					}
				}
			} );
			done.acquire();
		}
		catch ( InterruptedException ex ) {
			// the cache is closed anyway
		}
	}

	/**
	 * Closes the download cache, whose thread keeps the program alive, and the HTTP connections.
	 */
	public void dispose()
	{
		pruneCache();
		diskCache.close();
		connectionManager.shutdown();
		synchronized ( AppContext.class ) {
			if ( instance == this ) {
				instance = null;
			}
		}
	}
}
