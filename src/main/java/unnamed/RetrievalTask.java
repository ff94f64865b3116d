package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLConnection;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.StatusLine;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.httpclient.util.DateParseException;
import org.apache.commons.httpclient.util.DateUtil;

/**
 * Retrieves the content of a single CrawlNode, either from its inline
 * content, over HTTP or from a local file, and passes it to the parser
 * of the owning FetchTask.
 */
public class RetrievalTask implements Runnable {

	/**
	 * Called from the thread running FetchTask.run() on cancel. Does nothing when no request is in
	 * flight.
	 */
	private synchronized void abort()
	{
		if ( httpMethod != null ) {
			httpMethod.abort();
		}
	}

	/**
	 * Interprets a feed given as the content of the CrawlNode.
	 */
	private void processInlineContent( CrawlNode node )
		throws InterruptedException, IOException, ConfigException
	{
		// Always UTF-8
		String encoding = "UTF-8";

		// The content's UTF-8 bytes are read twice, once for sniffing and
		// once for parsing.
		byte[] array = node.getContent().getBytes( encoding );

		InputStream stream = new ByteArrayInputStream( array );

		FeedSniffer sniffer = new FeedSniffer( node.getUrl() );

		sniffer.parse( stream );

		// Classify the resource based on the data we got.
		FeedFormat format = sniffer.getMetadata().getFormat();

		node.setMetadata( sniffer.getMetadata() );

		// Pipe to the data-filter for extracting the links.
		stream = new ByteArrayInputStream( array );

		// The MIME type text/html only matters when the sniffer found no feed format.
		owner.parseContent( node, stream, format, "text/html", encoding );

		node.setResult( DocumentState.OK );
	}

	/**
	 * <p>Gets a content from a local file.</p>
	 */
	private void fetchFile( CrawlNode node )
		throws IOException, ConfigException
	{
		String mimeType;
		String charset;

		try {
			try {
				InputStream stream = null;

				URI uri = URI.create( node.getOriginalUrl() );

				// Checked before opening a connection so that a missing file ends as NOT_FOUND
				// instead of an exception.
				if ( !new File( uri ).exists() ) {
					owner.logger.log( TaggedLogRecord.info(
						node.getUrl(),
						"File not found",
						owner.logger.getName()
					) );

					node.setResult( CrawlNode.NOT_FOUND );
					return;
				}

				URLConnection connection = uri.toURL().openConnection();

				// If this a file node, then take the content type.
				String contentType = connection.getContentType();

				// Null to indicate an unknown content type.
				mimeType = null;
				charset = null;

				if ( contentType != null ) {
					// Example: "text/xml; charset=UTF-8" gives text/xml and UTF-8. A header with
					// more than one parameter yields no charset.
					String[] contentParts = contentType.split( ";" );

					mimeType = contentParts[ 0 ].trim();

					if ( !owner.getContentPattern().matcher( mimeType ).matches() ) {
						owner.logger.log( TaggedLogRecord.warning(
							uri.toString(),
							"Unhandled content: " + mimeType,
							owner.logger.getName()
						) );

						node.setResult( CrawlNode.UNHANDLED_CONTENT, mimeType );
						return;
					}
					else if ( contentParts.length == 2 ) {
						String[] values = contentParts[ 1 ].trim().split( "=" );

						if ( values.length == 2 && values[ 0 ].equalsIgnoreCase( "charset" ) ) {
							charset = values[ 1 ];
						}
					}
				}

				if ( mimeType == null ) {
					// Content of unknown type is read as plain text by parseContent().
					mimeType = "text/plain";
				}

				// Interrupts are polled between the blocking steps. interrupted() also clears the
				// flag.
				if ( Thread.interrupted() ) {
					node.setResult( DocumentState.CANCELLED );
					return;
				}

				owner.logger.log( TaggedLogRecord.info(
					uri.toString(),
					"Retrieving file",
					owner.logger.getName()
				) );

				// This checksum pass reads the whole file, and an unchanged checksum ends the
				// entire run.
				if ( node.isChecksummed() ) {
					try {
						stream = connection.getInputStream();

						if ( !FetchTask.isStreamChanged( owner, stream ) ) {
							return;
						}
					}
					finally {
						StreamUtils.close( stream );
					}
				}

				if ( Thread.interrupted() ) {
					node.setResult( DocumentState.CANCELLED );
					return;
				}

				FeedFormat feedFormat;

				try {
					if ( stream == null ) {
						stream = connection.getInputStream();
					}
					else {
						// The stream of the connection has already been consumed.
						stream = uri.toURL().openStream();
					}

					FeedSniffer sniffer = new FeedSniffer( node.getUrl() );

					sniffer.parse( stream );

					// Classify the resource based on the data we got.
					feedFormat = sniffer.getMetadata().getFormat();

					String mergedCharset = sniffer.getCharset();

					if ( mergedCharset != null ) {
						// Override the charset of the content type.
						charset = mergedCharset;
					}

					node.setMetadata( sniffer.getMetadata() );
				}
				finally {
					StreamUtils.close( stream );
				}

				if ( Thread.interrupted() ) {
					node.setResult( DocumentState.CANCELLED );
					return;
				}

				try {
					// The file is opened again because the sniffer consumed the previous stream.
					stream = uri.toURL().openStream();

					owner.parseContent( node, stream, feedFormat, mimeType, charset );
				}
				finally {
					StreamUtils.close( stream );
				}
			}
			catch( InterruptedException ignored ) {
				node.setResult( DocumentState.CANCELLED );
			}
		}
		finally {
			// Early returns that set no result, such as an unchanged checksum, end as OK.
			if ( node.getResult() == null ) {
				node.setResult( DocumentState.OK );
			}
		}
	}

	/**
	 * <p>Fetches a content from an URL that uses the HTTP protocol, following
	 * redirects and using the cache of the owner where possible.</p>
	 */
	private void fetchHttp( CrawlNode node )
		throws IOException, ConfigException
	{
		File tempFile = null;

		try {
			try {
				String mimeType = "text/plain";
				CachedLink cachedObject = null;
				String charset = null;

				String url = node.getOriginalUrl();

				int currentStatusCode = 0;

				// Double-checked under the cache lock so that only one retrieval opens the cache.
				// In DISABLE mode the cache is dropped and later calls see null, so the lock is
				// taken on the cache read before the check.
				DiskCache cache = FetchTask.getCache( owner );
				if ( cache != null && !FetchTask.isCacheInitialized( owner ) ) {
					//noinspection SynchronizationOnLocalVariableOrMethodParameter
					synchronized( cache ) {
						if ( !FetchTask.isCacheInitialized( owner ) ) {
							if ( FetchTask.getCacheMode( owner ) != CacheMode.DISABLE ) {
								FetchTask.getCache( owner ).open();
							}
							else {
								FetchTask.setCache( owner, null );
							}

							FetchTask.setCacheInitialized( owner, true );
						}
					}
				}

				try {
					HttpMethodParams methodParams = owner.config.getHttpParams();

					// Example: maxRedirects 1 allows two requests, the original one and a single
					// redirect target.
					int maxRedirects = methodParams.getIntParameter( "maxRedirects", 1 );

					// maxRedirects redirects + the final uri.
					for ( int i = 0; i < maxRedirects + 1; ++i ) {
						if ( FetchTask.getCache( owner ) != null ) {
							try {
								cachedObject = FetchTask.getCache( owner ).getAsync( url );
							}
							catch( IOException ex ) {
								ex.printStackTrace();
							}
						}

						// An expired entry, or any entry in REVALIDATE mode, leads to a conditional
						// request below instead.
						if ( cachedObject != null && !cachedObject.isExpired() && FetchTask.getCacheMode( owner ) != CacheMode.REVALIDATE ) {
							node.setResult( CrawlNode.FROM_CACHE );

							// Content type of the object
							mimeType = cachedObject.getMimeType();

							// The charset of the object
							charset = cachedObject.getCharset();
							// With tempFile set, the download block below is skipped.
							tempFile = FetchTask.getCache( owner ).getFileAsync( url );
						}
						else {
							// Kept in a field so that the request can be aborted
							// from another thread.
							this.httpMethod = new GetMethod( url );

							this.httpMethod.setParams( methodParams );

							this.httpMethod.setRequestHeader(
								"Accept",
								"text/xml,application/xml,application/xhtml+xml," +
								"text/html;q=0.9,text/plain;q=0.8,image/*,,*/*;q=0.5"
							);

							this.httpMethod.setRequestHeader( "Accept-Charset", "ISO-8859-1,utf-8,*;q=0.7" );

							this.httpMethod.setRequestHeader( "Accept-Encoding", "gzip,deflate" );

							if ( FetchTask.getAcceptLanguage( owner ) != null ) {
								this.httpMethod.setRequestHeader(
									"Accept-Language", FetchTask.getAcceptLanguage( owner ).toLowerCase()
								);
							}

							String location = node.getReferrer();

							if ( location != null && (location.startsWith( "http:" ) || location.startsWith( "https:" )) ) {
								this.httpMethod.setRequestHeader( "Referer", location );
							}

							// Redirects are followed one by one by this loop.
							this.httpMethod.setFollowRedirects( false );

							// Conditional request for a cached object.
							if ( cachedObject != null ) {
								if ( cachedObject.getLastModified() != null ) {
									this.httpMethod.addRequestHeader( "If-Modified-Since", cachedObject.getLastModified() );
								}

								if ( cachedObject.getEtag() != null ) {
									this.httpMethod.addRequestHeader( "If-None-Match", cachedObject.getEtag() );
								}
							}

							if ( Thread.interrupted() ) {
								node.setResult( DocumentState.CANCELLED );
								return;
							}

							HttpClient httpClient = owner.config.getHttpClient();

							HostConfiguration hostConfig = httpClient.getHostConfiguration();

							ProxySettings settings = ProxySettings.getInstance();

							// The proxy is bypassed when one is configured but shouldProxy()
							// excludes the host. Using a copy of the host configuration leaves the
							// shared client's settings untouched.
							if ( !settings.isUseProxy() ||
								 settings.shouldProxy( this.httpMethod.getURI().getHost() ) ) {
								httpClient.executeMethod( this.httpMethod );
							}
							else {
								// Bypass the proxy for this host.
								HostConfiguration noProxyHostConfiguration = new HostConfiguration( hostConfig );

								noProxyHostConfiguration.setHost( this.httpMethod.getURI() );

								noProxyHostConfiguration.setProxyHost( null );

								httpClient.executeMethod( noProxyHostConfiguration, this.httpMethod );
							}

							if ( Thread.interrupted() ) {
								node.setResult( DocumentState.CANCELLED );
								return;
							}

							// Fetch the result code
							currentStatusCode = this.httpMethod.getStatusCode();

							// Only 301, 302, 303 and 307 are followed here. Other codes, including
							// 304, go to the switch below.
							if ( currentStatusCode == HttpStatus.SC_MOVED_TEMPORARILY
								 || currentStatusCode == HttpStatus.SC_MOVED_PERMANENTLY
								 || currentStatusCode == HttpStatus.SC_SEE_OTHER
								 || currentStatusCode == HttpStatus.SC_TEMPORARY_REDIRECT ) {
								try {
									Header location1 = this.httpMethod.getResponseHeader( "Location" );

									if ( location1 == null ) {
										owner.logger.log( TaggedLogRecord.warning(
											this.httpMethod.getURI().getURI(),
											"No Location header in redirect response.",
											owner.logger.getName()
										) );

										return;
									}

									// The escaped Location value is resolved against the current
									// URL, so relative targets work.
									url = URI.create( url )
										.resolve( UrlUtil.escapeUrl( location1.getValue() ) )
										.toString();

									CrawlNode pendingNode;

									//noinspection SynchronizationOnLocalVariableOrMethodParameter
									synchronized( FetchTask.getUrlMap( owner ) ) {
										pendingNode = (CrawlNode) FetchTask.getUrlMap( owner ).get( url );

										// Another node already handles the redirect target.
										if ( pendingNode != null && pendingNode != node &&
											 (pendingNode.isPending() || pendingNode.isDone()) ) {
											return;
										}

										// Registering the target under this node makes later
										// enqueue() calls skip it as a duplicate.
										FetchTask.getUrlMap( owner ).put( url, node );
									}

									// This node takes over the redirect target.
									synchronized( FetchTask.getRetrievalQueue( owner ) ) {
										if ( FetchTask.getRetrievalQueue( owner ).contains( pendingNode ) ) {
											FetchTask.getRetrievalQueue( owner ).remove( pendingNode );

											// The removed node will never complete, so it no longer
											// counts as queued.
											FetchTask.getQueuedCount( owner ).decrement();
										}
									}

									// A redirect to a URL of this node without a cookie ends the retrieval.
									if ( pendingNode == node &&
										 this.httpMethod.getResponseHeader( "Set-Cookie" ) == null ) {
										return;
									}
								}
								finally {
									// Consume the response body so that the connection
									// can be reused.
									try {
										InputStream body = this.httpMethod.getResponseBodyAsStream();

										while ( body.read() != -1 ) ;
									}
									finally {
										// This releases the connection to the connection
										// manager.
										this.httpMethod.releaseConnection();

										// Nulling the field keeps abort() and the outer finally
										// away from a released method.
										this.httpMethod = null;
									}
								}

								// Example: with maxRedirects 1, a redirect answer to the second
								// request (i == 1) ends with REDIRECT_LIMIT_EXCEEDED.
								if ( i == maxRedirects ) {
									owner.logger.log( TaggedLogRecord.warning(
										node.getOriginalUrl(),
										"Redirect limit exceeded.",
										owner.logger.getName()
									) );

									node.setResult( CrawlNode.REDIRECT_LIMIT_EXCEEDED, String.valueOf( maxRedirects ) );
									return;
								}

								continue;
							}
						}

						if ( tempFile == null ) {
							InputStream stream = null;

							try {
								// Byte counting is only added when listeners exist, because every
								// read fires an event.
								if ( FetchTask.getProgressListeners( owner ).size() == 0 ) {
									stream = this.httpMethod.getResponseBodyAsStream();
								}
								else {
									int length = -1;

									Header contentLengthHeader1 = this.httpMethod.getResponseHeader( "Content-Length" );

									if ( contentLengthHeader1 != null ) {
										try {
											// Values outside the int range also fail to parse and
											// leave the length at -1.
											length = Integer.parseInt( contentLengthHeader1.getValue() );
										}
										catch( NumberFormatException ignored ) {
											// Treat this as a length of -1 anyway.
										}
									}

									stream = new ByteCountingStream(
										owner,
										this.httpMethod.getResponseBodyAsStream(),
										node,
										length
									);
								}

								StatusLine statusLine = this.httpMethod.getStatusLine();

								if ( statusLine == null ) {
									owner.logger.log( TaggedLogRecord.info(
										url,
										String.valueOf( currentStatusCode ),
										owner.logger.getName()
									) );
								}
								else {
									owner.logger.log( TaggedLogRecord.info(
										url,
										currentStatusCode + " " + this.httpMethod.getStatusText(),
										owner.logger.getName()
									) );
								}

								switch( currentStatusCode ) {
									case HttpStatus.SC_OK:
										// Early test for unsupported content types.
										Header contentHeader = this.httpMethod.getResponseHeader( "Content-Type" );

										if ( contentHeader != null ) {
											// Only the first of several comma-separated values is
											// used, and parameters after ';' are dropped.
											String contentType = contentHeader.getValue().split( "," )[ 0 ];

											if ( contentType != null ) {
												mimeType = contentType.split( ";" )[ 0 ].trim();

												if ( !owner.getContentPattern()
													.matcher( mimeType ).matches() ) {
													// Aborting skips a body that will not be parsed, and
													// the finally below does not drain an aborted
													// method.
													this.httpMethod.abort();

													owner.logger.log( TaggedLogRecord.warning(
														url,
														"Unhandled content: " + mimeType,
														owner.logger.getName()
													) );

													node.setResult( CrawlNode.UNHANDLED_CONTENT, mimeType );

													return;
												}
											}
										}

										charset = this.httpMethod.getResponseCharSet();

										// The body is spooled to a file because it may be read
										// three times: for the checksum, for sniffing and for
										// parsing.
										tempFile = File.createTempFile( "Spider", "" );

										tempFile.deleteOnExit();

										if ( stream != null ) {
											Header contentEncodingHeader =
												this.httpMethod.getResponseHeader( "Content-Encoding" );

											if ( contentEncodingHeader != null && stream != null ) {
												// Unpack the data.
												String encoding = contentEncodingHeader.getValue();

												if ( "gzip".equalsIgnoreCase( encoding ) ) {
													stream = new GZIPInputStream( stream );
												}
												else if ( "deflate".equalsIgnoreCase( encoding ) ) {
													// Inflater(true) expects raw deflate data with no
													// zlib header.
													stream = new InflaterInputStream(
														stream,
														new Inflater( true )
													);
												}
											}

											int pos;

											OutputStream out = null;

											try {
												out = new BufferedOutputStream( new FileOutputStream( tempFile ) );

												byte[] buffer = new byte[ 8 * 1024 ];

												for(;;) {
													// Checked per buffer so that a cancel stops a long
													// download promptly.
													if ( Thread.interrupted() ) {
														node.setResult( DocumentState.CANCELLED );
														return;
													}

													if ( (pos = stream.read( buffer )) == -1 ) {
														break;
													}

													out.write( buffer, 0, pos );
												}
											}
											finally {
												StreamUtils.close( out );
											}
										}

										break;
									case HttpStatus.SC_NOT_MODIFIED:
										// The 304 answers the conditional request by reusing the
										// type, charset and file of the cached entry.
										node.setResult( CrawlNode.NOT_MODIFIED );

										// Content type of the object
										mimeType = cachedObject.getMimeType();

										// The charset of the object
										charset = cachedObject.getCharset();
										tempFile = FetchTask.getCache( owner ).getFileAsync( url );

										break;
									case HttpStatus.SC_NOT_FOUND:
										node.setResult( CrawlNode.NOT_FOUND );

										this.httpMethod.abort();

										return;
									default:
										StatusLine lineStatus = this.httpMethod.getStatusLine();

										if ( lineStatus == null ) {
											node.setResult( CrawlNode.UNHANDLED_RESPONSE, String.valueOf( currentStatusCode ) );
										}
										else {
											node.setResult( CrawlNode.UNHANDLED_RESPONSE, lineStatus.toString() );
										}

										this.httpMethod.abort();

										return;
								}
							}
							finally {
								// Consume any remaining content to allow for HTTP 1.1 connection re-use.
								if ( stream != null && !this.httpMethod.isAborted() ) {
									while ( stream.read() != -1 ) ;
								}
							}
						}

						// Every response except a followed redirect leaves the loop here.
						break;
					}
				}
				finally {
					// Releases the connection even when a return above left the body unread.
					if ( httpMethod != null ) {
						httpMethod.releaseConnection();
					}
				}

				if ( Thread.interrupted() ) {
					node.setResult( DocumentState.CANCELLED );

					return;
				}

				if ( !node.getOriginalUrl().equals( url ) ) {
					node.setRedirectedUrl( url );
				}

				BufferedInputStream stream = null;

				if ( node.isChecksummed() ) {
					try {
						assert tempFile != null;

						stream = new BufferedInputStream(
							new FileInputStream( tempFile ) );

						if ( !FetchTask.isStreamChanged( owner, stream ) ) {
							return;
						}
					}
					finally {
						StreamUtils.close( stream );
					}
				}

				if ( Thread.interrupted() ) {
					node.setResult( DocumentState.CANCELLED );
					return;
				}

				FeedFormat feedFormat = null;

				// Images are not sniffed, so feedFormat stays null, as parseContent() asserts.
				if ( !owner.getImagePattern().matcher( mimeType ).matches() ) {
					try {
						assert tempFile != null;

						stream = new BufferedInputStream( new FileInputStream( tempFile ) );

						FeedSniffer sniffer = new FeedSniffer( node.getUrl() );

						sniffer.parse( stream );

						feedFormat = sniffer.getMetadata().getFormat();

						String mergedCharset = sniffer.getCharset();

						if ( mergedCharset != null ) {
							charset = mergedCharset;
						}

						node.setMetadata( sniffer.getMetadata() );
					}
					finally {
						StreamUtils.close( stream );
					}
				}

				if ( Thread.interrupted() ) {
					node.setResult( DocumentState.CANCELLED );
					return;
				}

				try {
					assert tempFile != null;

					stream = new BufferedInputStream( new FileInputStream( tempFile ) );

					owner.parseContent( node, stream, feedFormat, mimeType, charset );
				}
				finally {
					StreamUtils.close( stream );
				}

				// Only 200 responses are stored. Cache hits and 304 answers reuse the existing
				// entry.
				if ( currentStatusCode == HttpStatus.SC_OK && FetchTask.getCache( owner ) != null ) {
					assert tempFile != null;

					String slm = null;

					Header lastModified = this.httpMethod.getResponseHeader( "Last-Modified" );

					if ( lastModified != null ) {
						slm = lastModified.getValue();
					}

					String etag = null;

					Header eTagHeader = this.httpMethod.getResponseHeader( "ETag" );

					if ( eTagHeader != null ) {
						etag = eTagHeader.getValue();
					}

					CacheControl cacheControl = null;

					Header cacheControlHeader = this.httpMethod.getResponseHeader( "Cache-Control" );

					if ( cacheControlHeader != null ) {
						cacheControl = new CacheControl( cacheControlHeader.getValue() );
					}

					if ( cacheControl == null ) {
						Header pragmaHeader = this.httpMethod.getResponseHeader( "Pragma" );

						if ( pragmaHeader != null ) {
							cacheControl = new CacheControl( pragmaHeader.getValue() );
						}
					}

					long requestTime = new Date().getTime();

					long expires = -1;

					if ( cacheControl != null && cacheControl.getMaxAge() > -1 ) {
						// Example: max-age 60 gives requestTime + 60000 ms.
						expires = requestTime + cacheControl.getMaxAge() * 1000;
					}
					else {
						Header dateHeader = this.httpMethod.getResponseHeader( "Date" );
						Header expiresHeader = this.httpMethod.getResponseHeader( "Expires" );

						if ( dateHeader != null && expiresHeader != null ) {
							long date = -1;

							try {
								date = DateUtil.parseDate( dateHeader.getValue() ).getTime();
							}
							catch( DateParseException ignored ) {
							}

							long absoluteExpires = -1;

							try {
								absoluteExpires = DateUtil.parseDate( expiresHeader.getValue() ).getTime();
							}
							catch( DateParseException ignored ) {
							}

							if ( date > -1 && absoluteExpires > -1 ) {
								// Expires is taken relative to the server's Date header, so a
								// server clock offset does not shift it. Example: Expires 10
								// minutes after Date gives requestTime + 600000 ms.
								expires = requestTime + (absoluteExpires - date);
							}
						}
					}

					// Only cache content that can be validated or has not expired yet.
					if ( slm != null || etag != null || expires > -1 && expires >= requestTime ) {
						try {
							CachedLink newEntry = new CachedLink(
								url,
								mimeType,
								charset,
								slm,
								etag,
								expires
							);

							TempFileChannel channel = new TempFileChannel( tempFile );

							FetchTask.getCache( owner ).putAsync( newEntry, channel, (int) tempFile.length() );

							// clear the file reference to keep it on disk
							tempFile = null;
						}
						catch( IOException ex ) {
							owner.logger.log( TaggedLogRecord.warning(
								url,
								"Could not cache download: " + ex.getMessage(),
								owner.logger.getName()
							) );
						}
					}
				}
			}
			catch( InterruptedException ignored ) {
				node.setResult( DocumentState.CANCELLED );
			}
		}
		finally {
			if ( node.getResult() == null ) {
				node.setResult( DocumentState.OK );
			}

			// A spooled file that was not handed to the cache is deleted here.
			if ( tempFile != null ) {
				tempFile.delete();
			}
		}
	}

	/**
	 * Sets up the retrieval task.
	 *
	 * @param owner The task that owns this retrieval.
	 * @param node The CrawlNode associated with this retrieval task.
	 */
	public RetrievalTask( FetchTask owner, CrawlNode node )
	{
		this.owner = owner;
		this.node = node;
	}

	/**
	 * The node to process.
	 */
	private final CrawlNode node;

	public final FetchTask owner;

	/**
	 * The HttpMethod used to fetch a response from the server.
	 */
	private GetMethod httpMethod;

	/**
	 * Aborts the running HTTP request of the task.
	 */
	public static void abortTask( RetrievalTask task )
	{
		task.abort();
	}

	/**
	 * Retrieves the node from inline content, a URL or a local file.
	 * Any Exception is caught and stored as the result of the node.
	 */
	public void run()
	{
		try {
			// Incremented first so that FetchTask.run() waits for this task in
			// activeCount.whenEqual().
			owner.activeCount.increment();

			// A node whose URL the redirect of another node has taken over is not fetched again.
			// Marked under the map lock, so a redirect sees either this node pending or none.
			boolean takenOver;

			synchronized( FetchTask.getUrlMap( owner ) ) {
				Object mapped = FetchTask.getUrlMap( owner ).get( node.getOriginalUrl() );

				takenOver = mapped != null && mapped != node;

				if ( !takenOver ) {
					node.markPending();
				}
			}

			owner.fireNodeCreated( node );

			if ( takenOver ) {
				node.setResult( DocumentState.OK );
			}
			// Inline content takes precedence over the URL of the node.
			else if ( node.getContent() != null ) {
				// Process inline XML content
				processInlineContent( node );
			}
			else if ( owner.getHttpPattern().matcher( node.getOriginalUrl() ).matches() ) {
				fetchHttp( node );
			} 
			else {
				fetchFile( node );
			}
		}
		catch( OutOfMemoryError ex ) {
			node.setResult( DocumentState.ERROR, ex.getClass().getName() + ": " + ex.getMessage() );

			owner.logger.log( TaggedLogRecord.warnException(
				node.getUrl(),
				ex,
				owner.logger.getName()
			) );

			// Running out of memory ends the whole run. Closing the queue stops any further
			// dispatch.
			owner.status = DocumentState.OUT_OF_MEMORY;

			FetchTask.getRetrievalQueue( owner ).close();

			System.gc();
		}
		catch( Exception ex ) {
			node.setResult( DocumentState.ERROR, ex.getClass().getName() + ": " + ex.getMessage() );

			owner.logger.log( TaggedLogRecord.warnException(
				node.getUrl(),
				ex,
				owner.logger.getName()
			) );

			if ( java.lang.Boolean.getBoolean( "sunrise.debug" ) ) {
				ex.printStackTrace();
			}
		}
		finally {
			try {
				node.markDone();

				owner.fireNodeProcessed( node );
			}
			finally {
				// This sits in a nested finally so that a throwing listener cannot leave
				// activeCount above zero and block FetchTask.run().
				owner.activeCount.decrement();

				owner.completedCount.increment();

				// Close the queue once every queued node has completed.
				if ( owner.completedCount.equals( FetchTask.getQueuedCount( owner ) )
					 && owner.activeCount.get() == 0 ) {
					FetchTask.getRetrievalQueue( owner ).close();
				}
			}
		}
	}
}
