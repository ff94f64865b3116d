/*
 * Acts as an HttpContext that forwards each call to the AppContext instance captured at
 * construction, except getHttpParams. That method builds new HttpMethodParams on top of the
 * delegate's params and sets the user agent from AgentSettings when one is given, so the
 * delegate's own params are left unchanged.
 */
package unnamed;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.mozilla.javascript.ScriptableObject;

/**
 * Custom user-agent settings that override common components for the duration
 * of the object.
 */
public class UserAgentSession implements HttpContext {

	private final AgentSettings settings;
	private final HttpContext delegate;
	
	public UserAgentSession(AgentSettings settings) {
		this.settings = settings;
		delegate = AppContext.getInstance();
	}
	
	public DiskCache getDiskCache() {
		return delegate.getDiskCache();
	}
	
	public ScriptableObject getScope() {
		return delegate.getScope();
	}
	
	public HttpClient getHttpClient() {
		return delegate.getHttpClient();
	}

	public HttpMethodParams getHttpParams() {
		HttpMethodParams params = new HttpMethodParams(delegate.getHttpParams());
		
		String userAgent = settings.getUserAgent();
		// With a null user agent no parameter is set here, and the value from the delegate's
		// params applies.
		if (userAgent != null)
			params.setParameter(HttpMethodParams.USER_AGENT, userAgent);

		return params;
	}
	
	public StylesheetResolver getStylesheets() {
		return delegate.getStylesheets();
	}
	
}
