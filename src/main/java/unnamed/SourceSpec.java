package unnamed;

import java.io.File;
import java.io.Serializable;
import java.net.URI;
import java.util.regex.Pattern;

/**
 * Where a document comes from: the source URL or file with its crawl settings.
 */
public class SourceSpec implements Serializable, Cloneable
{
	public static final Pattern HTTP_URL_PATTERN =
		Pattern.compile("https?://.+", Pattern.CASE_INSENSITIVE);

	private static final Pattern FILE_URL_PATTERN =
		Pattern.compile("file:/.+", Pattern.CASE_INSENSITIVE);

	private String url;
	private int maxLinkDepth = 1;
	private String sourceContent;
	private RestrictType restrictType;
	private boolean conditionalUpdate;
	private long checksum;
	private String referrer;
	private FormLogin formLogin;

	/**
	 * The spec of the listed document that an update copy writes its checksum back to.
	 */
	transient SourceSpec updateOf;

	public SourceSpec(String url)
	{
		setUrl(url);
	}

	/**
	 * The form login stays shared: it belongs to the document set.
	 */
	public Object clone()
	{
		try
		{
			SourceSpec copy = (SourceSpec)super.clone();
			copy.updateOf = null;
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			throw new Error(e);
		}
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		if (url == null)
			throw new NullPointerException();
		this.url = url;
	}

	/**
	 * The local file the source names, or null for a web source.
	 */
	public File getFile()
	{
		if (url.length() == 0 || HTTP_URL_PATTERN.matcher(url).matches())
			return null;
		if (FILE_URL_PATTERN.matcher(url).matches())
		{
			try
			{
				return new File(URI.create(url));
			}
			catch (IllegalArgumentException e)
			{
				return null;
			}
		}
		return new File(url);
	}

	public int getMaxLinkDepth()
	{
		return maxLinkDepth;
	}

	public void setMaxLinkDepth(int maxLinkDepth)
	{
		this.maxLinkDepth = maxLinkDepth;
	}

	public String getSourceContent()
	{
		return sourceContent;
	}

	public void setSourceContent(String sourceContent)
	{
		this.sourceContent = sourceContent;
	}

	public RestrictType getRestrictType()
	{
		return restrictType;
	}

	public void setRestrictType(RestrictType restrictType)
	{
		this.restrictType = restrictType;
	}

	public boolean isConditionalUpdate()
	{
		return conditionalUpdate;
	}

	public void setConditionalUpdate(boolean conditionalUpdate)
	{
		this.conditionalUpdate = conditionalUpdate;
	}

	public long getChecksum()
	{
		return checksum;
	}

	public void setChecksum(long checksum)
	{
		this.checksum = checksum;
		if (updateOf != null)
			updateOf.setChecksum(checksum);
	}

	public String getReferrer()
	{
		return referrer;
	}

	public void setReferrer(String referrer)
	{
		this.referrer = referrer;
	}

	public FormLogin getFormLogin()
	{
		return formLogin;
	}

	public void setFormLogin(FormLogin formLogin)
	{
		this.formLogin = formLogin;
	}
}
