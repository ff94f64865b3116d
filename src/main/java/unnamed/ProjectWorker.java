package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.logging.Logger;

import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.PostMethod;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Encapsulates the process to generate a single Project.
 * <P>This abstract class is subclassed by platform-specific implementations
 * that perform the output file generation.
 *
 */
public abstract class ProjectWorker extends FetchTask
{
	/**
	 * Both equals and hashCode delegate to this instance, so two workers built for equal projects
	 * count as the same worker in hash-based collections.
	 */
	public final AgentSettings project;
	
	/**
	 * Stops processing of the Project. 
	 * <BR/>Sets the state of the project to
	 * <CODE>Status.IDLE</CODE>.
	 */
	public synchronized void stop()
	{
		// The task is stopped first and the project status is reset afterwards, so the status
		// reads IDLE once stop returns.
		super.cancel();
		project.setStatus(Status.IDLE);
	}

	/**
	 * Constructor.
	 * @param project the Project definition for this job.
	 * @param recordVisitor callback to handle Document generation.
	 * @param httpContext the HttpContext used for spidering.
	 */
	public ProjectWorker(AgentSettings project, ContentParser recordVisitor,HttpContext httpContext, Logger logger)
	{
		// Link depth, the conditional-update flag, checksum, cache mode, forced input encoding and
		// language are all read from the project here, once, at construction.
		// A document with its own user agent sends it through a session over the shared context.
		super(project.getSourceSpec().getMaxLinkDepth(), recordVisitor,
					(project.getUserAgent() != null) ? new UserAgentSession(project) : httpContext, logger, 
					project.getSourceSpec().isConditionalUpdate(),
					project.getSourceSpec().getChecksum(),
					project.getCaching(),
					project.getInputEncoding(),
					project.getLanguage()); 
		this.project = project;
	}

	/**
	 * Determines if this ProjectWorker equals another.
	 * <BR/>The definition of "equals" is the equality of the Project instance
	 * used to create the worker. {@link AgentSettings#equals(Object obj)}
	 * @return true if both workers' Project definition is equal.
	 */
	public boolean equals(Object obj)
	{
		if (obj==this) return true;
		
		if (!(obj instanceof ProjectWorker)) return false;
		
		ProjectWorker task = (ProjectWorker) obj;
		return project.equals(task.project);
	}

	/**
	 * Returns the Project instance associated with this ProjectWorker.
	 * @return the Project used to create this worker.
	 */
	public AgentSettings getProject()
	{
		return project;
	}

	/**
	 * Returns the hashcode of this ProjectWorker.
	 * <BR/>A ProjectWorker's hashcode is the same as the hashcode of the 
	 * associated Project.
	 */
	public int hashCode()
	{
		return project.hashCode();
	}

	/**
	 * Called prior to starting spidering and generating the output file,
	 * this method initializes all resources required by this Project 
	 * such as Script Engines, Authentication credentials etc.
	 */
	public void initialize()
	{
		//User-Agent
		label = project.getUserAgent();
		// A project without its own settings falls back to the global user agent.
		if (label==null) label = HttpSettings.getInstance().getUserAgent();
		
		//Listeners
		CompositeListener compositeListener = new CompositeListener();
		linkHandler = compositeListener;
		compositeListener.addListener(project);
		// The form login skips the links that match its logout pattern.
		if (project.getSourceSpec().getFormLogin() != null)
			compositeListener.addListener(project.getSourceSpec().getFormLogin());
		
		compositeListener.addListener(UnhandledTypeFilter.getInstance());
		
		// Images are filtered out only when images are disabled for the project.
		if(!project.getImageOptions().isEnabled()){
			compositeListener.addListener(ImageTypeFilter.getInstance());
		}
		
		//Javascript
		File projectFile = null;
		if (project.getDocumentSet() != null)
		{
			projectFile = project.getDocumentSet().getFile();
		}
		NameValuePair scriptSource = project.getScript();
		// A script runs only when it has inline text, or has a name plus a document-set file to
		// resolve that name against.
		if (scriptSource != null && (scriptSource.getValue()!=null || (projectFile!=null && scriptSource.getName()!=null)))
		{
			Context ctx = Context.enter();
			Reader reader = null;
			try
			{
				ScriptableObject sharedScope = config.getScope();
				Scriptable projectScope = ctx.newObject(sharedScope);
				// The shared scope is the prototype, so its globals are readable, while anything
				// the script defines lands in this per-project scope.
				projectScope.setPrototype(sharedScope);
				// A null parent makes the project scope a top-level scope.
				projectScope.setParentScope(null);

				
				//create project scoped Document instance
				ScriptableDocument doc = new ScriptableDocument(project,projectScope) ;
				projectScope.put("document", projectScope, doc);
				JsDates.defineDates(ctx, projectScope);
				
				// A script name takes precedence over inline text.
				if (scriptSource.getName() != null)
				{
					//read from external file
					File file = new File(projectFile.getParent(), scriptSource.getName());
					// A file next to the project file is tried first, then the "scripts/" folder
					// on the classpath.
					if (file.exists())
					{
						reader = new FileReader(file);
					}
					else
					{
						//attempt to read file from classpath
						InputStream stream = getClass().getClassLoader().getResourceAsStream("scripts/"+scriptSource.getName());
						if (stream == null)
						{
							throw new FileNotFoundException("Cannot find script file " + scriptSource.getName());
						}
						reader = new InputStreamReader(stream);
					}
					// evaluate code
					ctx.evaluateReader(projectScope, reader, file.getAbsolutePath(), 1, null);
				}
				else
				{
					//read from embedded element
					reader = new StringReader(scriptSource.getValue());
					ctx.evaluateReader(projectScope, reader,"<embedded>", 1, null);
				}

				// The document joins the listeners only after its script has evaluated without
				// error.
				compositeListener.addListener(doc);
			}
			catch (JavaScriptException e)
			{
				String msg = "Exception evaluating script: " + e.getMessage();
				logger.severe(msg);
				// Both failure kinds are rethrown unchecked; run() then marks the project FAILED
				// with this message.
				throw new RuntimeException(msg);
			}
			catch (Exception e)
			{
				String msg = "Exception reading script file \"" + scriptSource.getName() + "\": " + e.getMessage();
				logger.severe(msg);
				throw new RuntimeException(msg);
			}
			finally
			{
				// The reader is closed and the context exited on every path, so each Context.enter
				// on this thread is paired with an exit.
				StreamUtils.close(reader);
				Context.exit();
			}
		}

		//Basic-Authentication
		Credentials[] cred =  project.getCredentials();
		if (cred.length > 0)
		{
			try
			{
				URI uri = new URI(project.getSourceSpec().getUrl());
				// Credentials are registered only when the start URL has a host.
				if (uri.getHost() != null)
				{
					for (int i=0;i<cred.length;i++)
					{
						Credentials credentials = cred[i];
						if (credentials instanceof BasicCredentials)
						{
							BasicCredentials basicAuth = (BasicCredentials) credentials;
							
							UsernamePasswordCredentials addCredentials = new UsernamePasswordCredentials(
									cred[i].getUsername(),
									cred[i].getPassword() );
							// The scope is the start URL's host and port (the scheme's default port if it
							// names none) and the realm.
							int port = uri.getPort() != -1 ? uri.getPort() : "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
							AuthScope authScope = new AuthScope(uri.getHost(),port,basicAuth.getRealm());
							config.getHttpClient().getState().setCredentials(authScope,addCredentials);
						}
					}
				}
			}
			catch (URISyntaxException e)
			{
				logger.warning("Error initializing Basic Authentication: " + e.getMessage());
			}
		}

		// begin processing at the project's starting URL
		SourceSpec source = project.getSourceSpec();
		String projectUrl = source.getUrl();
		// The prefix check ignores case; anything else is treated as a local path, e.g.
		// "site/index.html" becomes an absolute file: URI.
		if (!projectUrl.toLowerCase().startsWith("http://") &&
			!projectUrl.toLowerCase().startsWith("https://") &&
			!projectUrl.toLowerCase().startsWith("file:/"))
		{
			projectUrl = new File(projectUrl).getAbsoluteFile().toURI().toString();
		}
		// The start link has depth 0.
		UriNode link = new UriNode(projectUrl, 0);
		enqueue(link, true, source.getSourceContent());
	}
	
	/** 
	 * To be overridden by platform-specific implementations to generate
	 * the output file.
	 */
	public abstract void generate();
	
	/**
	 * Determines whether this Project requires authentication via an HTML Form Login
	 * and if so, authenticates it with the provided form parameters.
	 * @throws IOException
	 */
	private void formLogin() throws IOException
	{
		//Form-Authentication
		FormLogin formLogin = project.getSourceSpec().getFormLogin();
		// No login is made when none is configured or the previous login has not expired.
		if (formLogin != null && formLogin.isExpired())
		{
			//add node for login
			CrawlNode loginNode = new CrawlNode(this, formLogin.getUrl());
			// The login node is registered for the whole exchange and always unregistered in the
			// innermost finally.
			fireNodeStarted(loginNode);
			fireNodeCreated(loginNode);

			PostMethod method = new PostMethod(formLogin.getUrl());
			method.setRequestHeader("Content-Type","application/x-www-form-urlencoded");
			if (formLogin.getReferrer()!=null)
			{
				method.setRequestHeader("Referer",formLogin.getReferrer());
			}
			
			
			InputStream stream = null;
			try
			{
				FormLogin.FormParam params[] = formLogin.getParams();
				for (int iCount=0;iCount<params.length;iCount++)
				{
					method.addParameter(
							params[iCount].getName(),
							params[iCount].getValue() );
				}
	
				// Thread.interrupted clears the flag, so a cancel is seen here once and recorded
				// on the node.
				if (Thread.interrupted()) 
				{
					loginNode.setResult(DocumentState.CANCELLED);
					return;
				}
				
				config.getHttpClient().executeMethod(method);
				
				stream = method.getResponseBodyAsStream();
				int responseCode = method.getStatusCode();
				
				if (Thread.interrupted()) 
				{
					method.abort();
					loginNode.setResult(DocumentState.CANCELLED);
					return;
				}
				
				//handle the response
				switch (responseCode)
				{
					// Redirect responses count as a successful login, the same as 200.
					case HttpStatus.SC_OK:
					case HttpStatus.SC_MOVED_TEMPORARILY:
					case HttpStatus.SC_MOVED_PERMANENTLY:
					case HttpStatus.SC_SEE_OTHER:
					case HttpStatus.SC_TEMPORARY_REDIRECT:
						//successful authentication
						formLogin.setLastFetched(new Date().getTime());
						break;
					case HttpStatus.SC_NOT_FOUND:
						loginNode.setResult(CrawlNode.NOT_FOUND);
						throw new IOException("Form Login \"" + formLogin.getName() + "\": received 404 Not Found response.");
					default:
						loginNode.setResult(CrawlNode.UNHANDLED_RESPONSE);
						throw new IOException("Form Login \"" + formLogin.getName() + "\": unhandled response " + responseCode + " " + method.getStatusText());
				}
			}
			finally
			{
				try
				{
					if (stream!=null)
					{
						//read the stream
						int b = -1;
						// The body is drained before the connection is released; an interrupt
						// aborts the method and stops reading.
						while ( (b = stream.read()) > -1) 
						{
							if (Thread.interrupted()) 
							{
								method.abort();
								loginNode.setResult(DocumentState.CANCELLED);
								break;
							}
						}
					}
				}
				finally
				{
					try
					{
						StreamUtils.close(stream);
						method.releaseConnection();
					}
					finally
					{
						// A node with no result by this point ended without error.
						if (loginNode.getResult()==null)
						{
							loginNode.setResult(DocumentState.SUCCESS);
						}
						fireNodeProcessed(loginNode);
					}
				}
			}
		}
	}
	
	/** 
	 * Generates the output file for the Project.
	 * @see java.lang.Runnable#run()
	 */
	public void run()
	{
		try 
		{
			project.setStartTime(new Date().getTime());
			DocumentSet documentSet = project.getDocumentSet();
			// The document set is saved before the crawl begins and again after a completed run.
			if (documentSet!=null) documentSet.save();

			String fileName = null;
			try
			{
				fileName = (documentSet != null && documentSet.getFile() != null) ? 
								documentSet.getFile().getCanonicalPath() : "<Untitled>";
			}
			catch (IOException e)
			{
				// With assertions disabled, fileName stays null here.
				assert false: "Unexpected IOException from File.getCanonicalPath()";
			}
		
			//start generating
			logger.info("Starting \"" + project.getName() + "\" " + "[" + fileName + "]");
			
			// Order matters: listeners, script scope and credentials are set up before the source
			// loads, and the form login runs before the crawl.
			initialize();
			fireDocumentStarted();
			formLogin();
				
			if (status!=DocumentState.CANCELLED)
			{
				super.run();
			}
			
			if (status!=DocumentState.CANCELLED)
			{
				CrawlNode node = getRoot();
				if (node.getResult().isFailed())
				{
					logger.warning("Could not retrieve or process source. Cannot generate document.");
					status = DocumentState.ABORTED;
				}
				else
				{
					// When the source is not modified, generation and the timestamp are skipped, but
					// completion time and checksum are still stored.
					if (status!=FetchTask.notModified) generate();
					// Results are not saved if the thread was interrupted; this call also clears
					// the flag.
					if (!Thread.interrupted())
					{
						long currentTime = new Date().getTime();
						if (status!=FetchTask.notModified) project.setTimestamp(currentTime);
						project.setCompletedTime(currentTime);
						project.getSourceSpec().setChecksum(checksum);
						if (documentSet!=null) documentSet.save();
						// Size is shown in kilobytes rounded up, e.g. 1500 bytes gives 2kb.
						if (status!=FetchTask.notModified) logger.info("Generated \"" + project.getOutputName() + "\" " + (int) Math.ceil((((double)project.getSize())/1024)) + "kb");
						logger.info("Completed \"" + project.getName() + "\" " + "" + " [" + fileName + "]");
						// SUCCESS is set only if no other status was recorded.
						if (status==null) status = DocumentState.SUCCESS;
					}
				}
			}
		} 
		catch (RuntimeException re)
		{
			// A wrapped InterruptedException is a cancel, not a failure, so state is left as it
			// is.
			if (!(re.getCause() instanceof InterruptedException))
			{
				status = DocumentState.FAILED;
				// The cause's message is preferred over the wrapper's.
				note = (re.getCause()==null) ? re.getMessage() : re.getCause().getMessage();
				re.printStackTrace();
			}
		}
		catch (IOException exio)
		{
			status = DocumentState.FAILED;
			note = exio.getMessage();
			exio.printStackTrace();
		} 
		finally
		{
			// deleteTempFiles runs on every path, and every path is expected to leave a status set.
			deleteTempFiles();
			assert status!=null;
		}
	}	
}
