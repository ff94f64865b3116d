package unnamed;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.mozilla.javascript.ScriptableObject;

/**
 * Exposes services shared by components that perform document updates.
 */
public interface HttpContext {
	/**
	 * Returns the download cache.
	 */
	public DiskCache getDiskCache();

	/**
	 * Returns the Jakarta Commons HttpClient instance.
	 */
	public HttpClient getHttpClient();

	/**
	 * Returns the default HTTP request parameters.
	 * 
	 * @return the default HTTP request parameters.
	 */
	public HttpMethodParams getHttpParams();

	/**
	 * Returns the script scope.
	 */
	public ScriptableObject getScope();

	/**
	* Returns the stylesheet resolver.
	*/
	public StylesheetResolver getStylesheets();
}
