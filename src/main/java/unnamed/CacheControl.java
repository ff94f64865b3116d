package unnamed;

import java.util.StringTokenizer;

/**
 * The directives of a Cache-Control (or Pragma) response header.
 */
public class CacheControl {
	private int maxAge = -1;

	public CacheControl( String headerValue )
	{
		StringTokenizer tokens = new StringTokenizer( headerValue, "," );

		while ( tokens.hasMoreTokens() ) {
			String directive = tokens.nextToken().trim().toLowerCase();

			if ( directive.startsWith( "max-age" ) ) {
				int equals = directive.indexOf( '=' );

				if ( equals != -1 ) {
					String value = directive.substring( equals + 1 ).trim();

					if ( value.startsWith( "\"" ) && value.endsWith( "\"" ) && value.length() > 1 ) {
						value = value.substring( 1, value.length() - 1 );
					}

					try {
						maxAge = Integer.parseInt( value );
					}
					catch ( NumberFormatException ex ) {
						maxAge = -1;
					}
				}
			}
		}
	}

	/**
	 * @return the max-age in seconds, or -1 when the header has none.
	 */
	public int getMaxAge()
	{
		return maxAge;
	}
}
