package unnamed;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Comparator;
import java.util.Date;

/**
 * The settings of one document: where it comes from, how it is crawled and converted, when it is
 * updated and where it goes. Copies made by clone and createUpdateCopy are equal to their
 * original, so a running update finds the listed document it stands for.
 */
public class AgentSettings implements Serializable, Cloneable, LinkFilter
{
	/**
	 * Settings shared by all documents.
	 */
	public static class Defaults
	{
		private boolean titleSorting;

		public boolean isTitleSorting()
		{
			return titleSorting;
		}

		public void setTitleSorting(boolean titleSorting)
		{
			this.titleSorting = titleSorting;
		}
	}

	public static final Defaults DEFAULT = new Defaults();

	/**
	 * Orders documents for updating: higher priority first, then by name ignoring case.
	 */
	public static final Comparator COMPARATOR = new Comparator()
	{
		public int compare(Object o1, Object o2)
		{
			AgentSettings a = (AgentSettings)o1;
			AgentSettings b = (AgentSettings)o2;
			if (a.priority != b.priority)
				return (a.priority > b.priority) ? -1 : 1;
			return String.CASE_INSENSITIVE_ORDER.compare(a.name, b.name);
		}
	};

	public static final Comparator DOCUMENT_NAME_ORDER = new Order(0);
	public static final Comparator CATEGORY_ORDER = new Order(1);
	public static final Comparator SIZE_ORDER = new Order(2);
	public static final Comparator LAST_UPDATED_ORDER = new Order(3);
	public static final Comparator LAST_CONVERTED_ORDER = new Order(4);
	public static final Comparator LAST_ATTEMPTED_ORDER = new Order(5);
	public static final Comparator LINK_DEPTH_ORDER = new Order(6);
	public static final Comparator SOURCE_ORDER = new Order(7);
	public static final Comparator PRIORITY_ORDER = new Order(8);
	public static final Comparator LANGUAGE_ORDER = new Order(9);
	public static final Comparator ENCODING_ORDER = new Order(10);
	public static final Comparator NEXT_DUE_ORDER = new Order(11);

	/**
	 * Compares one column of the document table; null values come first.
	 */
	private static class Order implements Comparator
	{
		private final int column;

		Order(int column)
		{
			this.column = column;
		}

		private Comparable key(AgentSettings d)
		{
			switch (column)
			{
				case 0: return sortName(d.name);
				case 1: return (d.category == null) ? null : d.category.toLowerCase();
				case 2: return new Integer(d.size);
				case 3: return new Long(d.lastUpdated);
				case 4: return new Long(d.lastConverted);
				case 5: return new Long(d.lastAttempted);
				case 6: return new Integer(d.sourceSpec.getMaxLinkDepth());
				case 7: return d.sourceSpec.getUrl().toLowerCase();
				case 8: return new Integer(d.priority);
				case 9: return d.language;
				case 10: return d.encoding;
				default: return new Long(d.getNextDue());
			}
		}

		public int compare(Object o1, Object o2)
		{
			Comparable k1 = key((AgentSettings)o1);
			Comparable k2 = key((AgentSettings)o2);
			if (k1 == null)
				return (k2 == null) ? 0 : -1;
			if (k2 == null)
				return 1;
			return k1.compareTo(k2);
		}
	}

	/**
	 * The name in lower case; with title sorting, a leading article is left out.
	 */
	static String sortName(String name)
	{
		String s = name.toLowerCase();
		if (DEFAULT.isTitleSorting())
		{
			String[] articles = { "the ", "a ", "an " };
			for (int i = 0; i < articles.length; i++)
			{
				if (s.startsWith(articles[i]))
					return s.substring(articles[i].length()).trim();
			}
		}
		return s;
	}

	private String name;
	private WeekdayFormat dateFormatRule;
	private String category;
	private SourceSpec sourceSpec;
	private boolean backup;
	private CacheMode caching = CacheMode.DEFAULT;
	private String encoding = "Windows-1252";
	private long created = new Date().getTime();
	private boolean indexFeeds;
	private String inputEncoding;
	private String language;
	private long lastConverted = -1;
	private long lastUpdated = -1;
	private long lastAttempted = -1;
	private boolean removeUnresolvedLinks;
	private int priority;
	private int size;
	private boolean urlInfo;
	private IncludeRule[] includeRules = new IncludeRule[0];
	private FilterRule[] excludeRules = new FilterRule[0];
	private ImageSize imageOptions = (ImageSize)ImageSize.DEFAULT.clone();
	private NameValuePair script;
	private XslStylesheet[] xsltRules = new XslStylesheet[0];
	private boolean autoStylesheets;
	private Credentials[] credentials = new Credentials[0];
	private String userAgent;
	private EnabledValue[] schedules = new EnabledValue[0];
	private ExportTarget[] destinations = new ExportTarget[0];
	private String filename;

	private transient DocumentSet owner;
	private transient Status status;
	/**
	 * Shared by a document and its copies; a deserialized document gets a new one.
	 */
	private transient Object identity;
	/**
	 * The listed document an update copy writes its results back to.
	 */
	private transient AgentSettings updateOf;

	public AgentSettings(String name, SourceSpec sourceSpec)
	{
		setName(name);
		if (sourceSpec == null)
			throw new NullPointerException();
		this.sourceSpec = sourceSpec;
	}

	// ------------------------------------------------------------------
	// Copies and identity
	// ------------------------------------------------------------------

	/**
	 * A deep copy that keeps the owner and is equal to this document.
	 */
	public Object clone()
	{
		try
		{
			AgentSettings copy = (AgentSettings)super.clone();
			copy.identity = getIdentity();
			copy.updateOf = null;
			copy.sourceSpec = (SourceSpec)sourceSpec.clone();
			if (dateFormatRule != null)
				copy.dateFormatRule = (WeekdayFormat)dateFormatRule.clone();
			copy.includeRules = new IncludeRule[includeRules.length];
			for (int i = 0; i < includeRules.length; i++)
				copy.includeRules[i] = (IncludeRule)includeRules[i].clone();
			copy.excludeRules = new FilterRule[excludeRules.length];
			for (int i = 0; i < excludeRules.length; i++)
				copy.excludeRules[i] = (FilterRule)excludeRules[i].clone();
			copy.imageOptions = (ImageSize)imageOptions.clone();
			if (script != null)
				copy.script = (NameValuePair)script.clone();
			copy.xsltRules = new XslStylesheet[xsltRules.length];
			for (int i = 0; i < xsltRules.length; i++)
				copy.xsltRules[i] = (XslStylesheet)xsltRules[i].clone();
			copy.credentials = new Credentials[credentials.length];
			for (int i = 0; i < credentials.length; i++)
				copy.credentials[i] = (Credentials)credentials[i].clone();
			copy.schedules = new EnabledValue[schedules.length];
			for (int i = 0; i < schedules.length; i++)
				copy.schedules[i] = (EnabledValue)schedules[i].clone();
			copy.destinations = new ExportTarget[destinations.length];
			for (int i = 0; i < destinations.length; i++)
				copy.destinations[i] = (ExportTarget)destinations[i].clone();
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			throw new Error(e);
		}
	}

	/**
	 * An independent document made from this one: a deep copy that is a document of its own, so
	 * several made from one template can stand in one list.
	 */
	public AgentSettings copy()
	{
		AgentSettings copy = (AgentSettings)clone();
		copy.identity = null;
		return copy;
	}

	/**
	 * A copy to run an update on, equal to this document: the results the update records (times,
	 * size, checksum, status) reach this document too, while other changes stay on the copy.
	 */
	public AgentSettings createUpdateCopy()
	{
		AgentSettings copy = (AgentSettings)clone();
		copy.updateOf = this;
		copy.sourceSpec.updateOf = sourceSpec;
		return copy;
	}

	private synchronized Object getIdentity()
	{
		if (identity == null)
			identity = new Object();
		return identity;
	}

	public boolean equals(Object obj)
	{
		if (obj == this)
			return true;
		if (!(obj instanceof AgentSettings))
			return false;
		return getIdentity() == ((AgentSettings)obj).getIdentity();
	}

	public int hashCode()
	{
		return getIdentity().hashCode();
	}

	public String toString()
	{
		return name;
	}

	// ------------------------------------------------------------------
	// Owner and state
	// ------------------------------------------------------------------

	public DocumentSet getDocumentSet()
	{
		return owner;
	}

	public void setOwner(DocumentSet owner)
	{
		this.owner = owner;
	}

	public Status getStatus()
	{
		return (status == null) ? Status.IDLE : status;
	}

	public void setStatus(Status status)
	{
		this.status = status;
		if (updateOf != null)
			updateOf.setStatus(status);
	}

	// ------------------------------------------------------------------
	// Schedules
	// ------------------------------------------------------------------

	/**
	 * True when any schedule is enabled.
	 */
	public boolean isEnabled()
	{
		for (int i = 0; i < schedules.length; i++)
		{
			if (schedules[i].isEnabled())
				return true;
		}
		return false;
	}

	/**
	 * True when an enabled schedule has come round since the last conversion.
	 */
	public boolean isDue()
	{
		for (int i = 0; i < schedules.length; i++)
		{
			if (schedules[i].isEnabled() && schedules[i].getValue().accepts(lastConverted))
				return true;
		}
		return false;
	}

	/**
	 * The earliest time an enabled schedule comes round after the last conversion: -1 when no
	 * schedule is enabled, 0 when one is "Always".
	 */
	public long getNextDue()
	{
		long next = -1;
		for (int i = 0; i < schedules.length; i++)
		{
			if (!schedules[i].isEnabled())
				continue;
			LongAcceptor value = schedules[i].getValue();
			if (!(value instanceof ExpiryPolicy))
				return 0;
			// a document never converted counts from just after the epoch, so that its time is
			// positive (DocumentSet skips times that are not)
			long time = ((ExpiryPolicy)value).getExpiryThreshold(Math.max(lastConverted, 1));
			if (next == -1 || time < next)
				next = time;
		}
		return next;
	}

	// ------------------------------------------------------------------
	// Link filter
	// ------------------------------------------------------------------

	/**
	 * Excludes (skips) a link that leaves the restricted part of the web, or that the link filters
	 * reject: when include rules apply to the link, one must match; a matching exclude rule skips
	 * it. The restriction concerns the links followed, not the images shown.
	 */
	public void handle(UriNode node)
	{
		RestrictType restrict = sourceSpec.getRestrictType();
		if (restrict != null && !"img".equalsIgnoreCase(node.getContentType())
			&& !isWithin(restrict, node.getUri()))
		{
			node.setExcluded(true);
			return;
		}

		boolean included = true;
		for (int i = 0; i < includeRules.length; i++)
		{
			if (includeRules[i].accepts(node))
			{
				if (includeRules[i].matches(node))
				{
					included = true;
					break;
				}
				included = false;
			}
		}
		if (!included)
		{
			node.setExcluded(true);
			return;
		}

		for (int i = 0; i < excludeRules.length; i++)
		{
			if (excludeRules[i].accepts(node) && excludeRules[i].matches(node))
			{
				node.setExcluded(true);
				return;
			}
		}
	}

	private boolean isWithin(RestrictType restrict, String uri)
	{
		URI source;
		URI link;
		try
		{
			source = new URI(sourceSpec.getUrl());
			link = new URI(uri);
		}
		catch (URISyntaxException e)
		{
			return true;
		}
		String sourceHost = source.getHost();
		String linkHost = link.getHost();
		if (sourceHost == null || linkHost == null)
			return true;
		sourceHost = sourceHost.toLowerCase();
		linkHost = linkHost.toLowerCase();

		if (restrict == RestrictType.DOMAIN)
		{
			// www.example.com restricts to example.com and its hosts
			String domain = sourceHost;
			if (domain.indexOf('.') != domain.lastIndexOf('.'))
				domain = domain.substring(domain.indexOf('.') + 1);
			return linkHost.equals(domain) || linkHost.endsWith("." + domain);
		}
		if (!linkHost.equals(sourceHost))
			return false;
		if (restrict == RestrictType.DIRECTORY)
		{
			String dir = source.getPath();
			dir = (dir == null) ? "/" : dir.substring(0, dir.lastIndexOf('/') + 1);
			String path = (link.getPath() == null || link.getPath().length() == 0) ? "/" : link.getPath();
			return path.startsWith(dir);
		}
		return true;
	}

	/**
	 * The first stylesheet whose URI pattern matches the URL; one without a pattern matches any.
	 */
	public XslStylesheet findStylesheet(String url)
	{
		for (int i = 0; i < xsltRules.length; i++)
		{
			String pattern = xsltRules[i].getUriPattern();
			if (pattern == null || new WildcardPattern(pattern).matches(url))
				return xsltRules[i];
		}
		return null;
	}

	// ------------------------------------------------------------------
	// Results of an update
	// ------------------------------------------------------------------

	public void setStartTime(long time)
	{
		lastAttempted = time;
		if (updateOf != null)
			updateOf.setStartTime(time);
	}

	public void setCompletedTime(long time)
	{
		lastConverted = time;
		if (updateOf != null)
			updateOf.setCompletedTime(time);
	}

	public void setTimestamp(long time)
	{
		lastUpdated = time;
		if (updateOf != null)
			updateOf.setTimestamp(time);
	}

	public void setOutputSize(int size)
	{
		this.size = size;
		if (updateOf != null)
			updateOf.setOutputSize(size);
	}

	/**
	 * The file name of the document: the one set, or the name with ".pdb".
	 */
	public String getOutputName()
	{
		return (filename != null) ? filename : name + ".pdb";
	}

	// ------------------------------------------------------------------
	// Accessors
	// ------------------------------------------------------------------

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		if (name == null)
			throw new NullPointerException();
		this.name = name;
	}

	public WeekdayFormat getDateFormatRule()
	{
		return dateFormatRule;
	}

	public void setDateFormatRule(WeekdayFormat dateFormatRule)
	{
		this.dateFormatRule = dateFormatRule;
	}

	public String getCategory()
	{
		return category;
	}

	public void setCategory(String category)
	{
		this.category = category;
	}

	public SourceSpec getSourceSpec()
	{
		return sourceSpec;
	}

	public boolean getBackup()
	{
		return backup;
	}

	public void setBackup(boolean backup)
	{
		this.backup = backup;
	}

	public CacheMode getCaching()
	{
		return caching;
	}

	public void setCaching(CacheMode caching)
	{
		if (caching == null)
			throw new NullPointerException();
		this.caching = caching;
	}

	public String getEncoding()
	{
		return encoding;
	}

	public void setEncoding(String encoding)
	{
		if (encoding == null)
			throw new NullPointerException();
		this.encoding = encoding;
	}

	public long getCreated()
	{
		return created;
	}

	public void setCreated(long created)
	{
		this.created = created;
	}

	public boolean getIndexFeeds()
	{
		return indexFeeds;
	}

	public void setIndexFeeds(boolean indexFeeds)
	{
		this.indexFeeds = indexFeeds;
	}

	public String getInputEncoding()
	{
		return inputEncoding;
	}

	public void setInputEncoding(String inputEncoding)
	{
		this.inputEncoding = inputEncoding;
	}

	public String getLanguage()
	{
		return language;
	}

	public void setLanguage(String language)
	{
		this.language = language;
	}

	public long getLastConverted()
	{
		return lastConverted;
	}

	public long getLastUpdated()
	{
		return lastUpdated;
	}

	public long getLastAttempted()
	{
		return lastAttempted;
	}

	public boolean isRemoveUnresolvedLinks()
	{
		return removeUnresolvedLinks;
	}

	public void setRemoveUnresolvedLinks(boolean removeUnresolvedLinks)
	{
		this.removeUnresolvedLinks = removeUnresolvedLinks;
	}

	public int getPriority()
	{
		return priority;
	}

	public void setPriority(int priority)
	{
		this.priority = priority;
	}

	public int getSize()
	{
		return size;
	}

	public boolean getUrlInfo()
	{
		return urlInfo;
	}

	public void setUrlInfo(boolean urlInfo)
	{
		this.urlInfo = urlInfo;
	}

	public IncludeRule[] getIncludeRules()
	{
		return includeRules.clone();
	}

	public void setIncludeRules(IncludeRule[] includeRules)
	{
		this.includeRules = includeRules.clone();
	}

	public FilterRule[] getExcludeRules()
	{
		return excludeRules.clone();
	}

	public void setExcludeRules(FilterRule[] excludeRules)
	{
		this.excludeRules = excludeRules.clone();
	}

	public ImageSize getImageOptions()
	{
		return imageOptions;
	}

	public void setImageOptions(ImageSize imageOptions)
	{
		this.imageOptions = (ImageSize)imageOptions.clone();
	}

	public NameValuePair getScript()
	{
		return script;
	}

	public void setScript(NameValuePair script)
	{
		this.script = script;
	}

	public XslStylesheet[] getXsltRules()
	{
		return xsltRules.clone();
	}

	public void setXsltRules(XslStylesheet[] xsltRules)
	{
		this.xsltRules = xsltRules.clone();
	}

	public boolean isAutoStylesheets()
	{
		return autoStylesheets;
	}

	public void setAutoStylesheets(boolean autoStylesheets)
	{
		this.autoStylesheets = autoStylesheets;
	}

	public Credentials[] getCredentials()
	{
		return credentials.clone();
	}

	public void setCredentials(Credentials[] credentials)
	{
		this.credentials = credentials.clone();
	}

	public String getUserAgent()
	{
		return userAgent;
	}

	public void setUserAgent(String userAgent)
	{
		this.userAgent = userAgent;
	}

	public EnabledValue[] getSchedules()
	{
		return schedules.clone();
	}

	public void setSchedules(EnabledValue[] schedules)
	{
		this.schedules = schedules.clone();
	}

	public ExportTarget[] getDestinations()
	{
		return destinations.clone();
	}

	public void setDestinations(ExportTarget[] destinations)
	{
		this.destinations = destinations.clone();
	}

	public String getFilename()
	{
		return filename;
	}

	public void setFilename(String filename)
	{
		this.filename = filename;
	}
}
