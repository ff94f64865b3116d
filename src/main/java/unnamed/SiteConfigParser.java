/*
 * Builds a document set from SAX events in two steps per element. startElement clears the text
 * buffer and either creates an object at once or saves a copy of the attributes, and endElement
 * takes the text gathered since then and completes the object. Per-document values collect in
 * lists that startDocument clears and endDocument turns into arrays, before the document joins the
 * set as root or member. Form logins are added to the set when their element closes, and sources
 * find them there by name, so a login must close before any document that names it.
 */
package unnamed;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an SDL file into a document set: the form logins, the default document, the documents and
 * the table's column state, as SettingsXmlWriter writes them. Elements are matched by local name,
 * whatever their namespace.
 */
public class SiteConfigParser extends DefaultHandler
{
	private final DocumentSet set;
	/**
	 * Text is cleared at every start and end tag, so for <a>x<b>y</b>z</a> the value seen when a
	 * closes is only z.
	 */
	private final StringBuffer text = new StringBuffer();

	private FormLogin formLogin;
	/**
	 * Parameters of the login currently open. They are cleared when a formLogin starts and copied
	 * into it when it ends.
	 */
	private List params = new ArrayList();

	private AgentSettings document;
	/**
	 * Copies of attributes are kept until the element ends, since a SAX parser may reuse the
	 * Attributes object once startElement returns.
	 */
	private Attributes nameAttributes;
	private Attributes sourceAttributes;
	private Attributes hotsyncAttributes;
	private Attributes ruleAttributes;
	private NameValuePair script;
	/**
	 * Parts of the basic credential being read. They are reset when basic starts and combined when
	 * it ends; the password is decoded there only if its start tag set encoded to true.
	 */
	private String username;
	private String password;
	private String realm;
	private boolean passwordEncoded;
	private List includeRules = new ArrayList();
	private List excludeRules = new ArrayList();
	private List xsltRules = new ArrayList();
	private List credentials = new ArrayList();
	private List schedules = new ArrayList();
	private List destinations = new ArrayList();

	/**
	 * Name of the column container opened last, which decides whether a column element is read
	 * from attributes or from text. It is not reset when the container closes.
	 */
	private String columnList;
	private List columnWidths = new ArrayList();
	private List columns = new ArrayList();

	public SiteConfigParser(DocumentSet set)
	{
		this.set = set;
	}

	public void characters(char[] ch, int start, int length) throws SAXException
	{
		text.append(ch, start, length);
	}

	public void startElement(String uri, String localName, String qName, Attributes atts)
		throws SAXException
	{
		text.setLength(0);
		// A parser without namespace support gives an empty local name, so the qualified name is
		// used then.
		String name = (localName == null || localName.length() == 0) ? qName : localName;

		if (name.equals("formLogin"))
		{
			formLogin = new FormLogin(atts.getValue("name"), atts.getValue("action"),
				atts.getValue("referrer"), atts.getValue("logoutLink"));
			formLogin.setRefreshInterval(IntParser.parseInt(atts.getValue("expiration"), 0));
			params.clear();
		}
		else if (name.equals("parameter"))
		{
			// Only the exact text true marks a password field; a missing attribute gives false.
			params.add(new FormLogin.FormParam(atts.getValue("name"), atts.getValue("value"),
				"true".equals(atts.getValue("password"))));
		}
		else if (name.equals("document") || name.equals("defaultDocument"))
		{
			startDocument(atts);
		}
		else if (name.equals("name"))
			nameAttributes = new AttributesImpl(atts);
		else if (name.equals("source"))
			sourceAttributes = new AttributesImpl(atts);
		else if (name.equals("include") || name.equals("exclude"))
			ruleAttributes = new AttributesImpl(atts);
		else if (name.equals("images"))
		{
			// images, script, transform and destinations write to the current document at once, so
			// they must occur inside a document or defaultDocument element.
			document.setImageOptions(new ImageSize(
				IntParser.parseInt(atts.getValue("maxWidth")),
				IntParser.parseInt(atts.getValue("maxHeight")),
				IntParser.parseInt(atts.getValue("bpp")),
				"true".equals(atts.getValue("alternate")),
				"true".equals(atts.getValue("enabled"))));
		}
		else if (name.equals("script"))
			script = new NameValuePair(atts.getValue("src"));
		else if (name.equals("transform"))
			document.setAutoStylesheets("true".equals(atts.getValue("autoStylesheets")));
		else if (name.equals("xslt"))
			xsltRules.add(new XslStylesheet(atts.getValue("uriPattern"), atts.getValue("href")));
		else if (name.equals("basic"))
		{
			// Username and password start as empty strings and realm as null, so a basic element
			// without those children still yields a credential.
			username = "";
			password = "";
			realm = null;
		}
		else if (name.equals("password"))
			passwordEncoded = "true".equals(atts.getValue("encoded"));
		else if (name.equals("always") || name.equals("hourly") || name.equals("daily")
			|| name.equals("weekly") || name.equals("monthly"))
		{
			// The element name gives the schedule kind; parseSchedule may throw SAXException for a
			// bad time.
			schedules.add(new EnabledValue(parseSchedule(name, atts),
				"true".equals(atts.getValue("enabled"))));
		}
		else if (name.equals("destinations"))
			document.setFilename(atts.getValue("filename"));
		else if (name.equals("hotsync"))
			hotsyncAttributes = new AttributesImpl(atts);
		else if (name.equals("columnWidths") || name.equals("columns"))
			columnList = name;
		else if (name.equals("column") && "columns".equals(columnList))
		{
			// Inside columns the state comes from attributes here; inside columnWidths a column is
			// read from its text in endElement, in order, so the nth column gives the nth width.
			columns.add(new ColumnState(IntParser.parseInt(atts.getValue("id")),
				IntParser.parseInt(atts.getValue("width")), "true".equals(atts.getValue("enabled"))));
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		String name = (localName == null || localName.length() == 0) ? qName : localName;
		String value = text.toString();
		text.setLength(0);

		if (name.equals("formLogin"))
		{
			formLogin.setParams((FormLogin.FormParam[])params.toArray(
				new FormLogin.FormParam[params.size()]));
			set.addSource(formLogin);
			formLogin = null;
		}
		else if (name.equals("document") || name.equals("defaultDocument"))
			endDocument(name.equals("defaultDocument"));
		else if (name.equals("name") && document != null)
		{
			// Reached only while a document is open. A date of now gives day 0; any other value
			// goes through DateUtil.dayNumber.
			document.setName(value);
			String date = nameAttributes.getValue("date");
			if (date != null)
			{
				int day = date.equals("now") ? 0 : DateUtil.dayNumber(date);
				document.setDateFormatRule(new WeekdayFormat(day, nameAttributes.getValue("dateFormat")));
			}
		}
		else if (name.equals("category"))
			document.setCategory(emptyToNull(value));
		else if (name.equals("source"))
			readSource(value.trim());
		else if (name.equals("sourceContent"))
			document.getSourceSpec().setSourceContent(emptyToNull(value));
		else if (name.equals("include") || name.equals("exclude"))
		{
			// Any type other than regexp means a wildcard pattern, and a link other than anchor or
			// image gives a null target.
			PatternType type = "regexp".equals(ruleAttributes.getValue("type"))
				? PatternType.REGEXP : PatternType.WILDCARD;
			String link = ruleAttributes.getValue("link");
			RuleTarget target = "anchor".equals(link) ? RuleTarget.ANCHOR
				: "image".equals(link) ? RuleTarget.IMAGE : null;
			int depth = IntParser.parseInt(ruleAttributes.getValue("depth"), 0);
			if (name.equals("include"))
				includeRules.add(new IncludeRule(type, value, target, depth));
			else
				excludeRules.add(new FilterRule(type, value, target, depth));
		}
		else if (name.equals("script"))
		{
			// The script object was created at the start tag from src. Its trimmed text becomes
			// the value, with empty text giving null.
			script.setValue(emptyToNull(value.trim()));
			document.setScript(script);
		}
		else if (name.equals("username"))
			username = value;
		else if (name.equals("password"))
			password = passwordEncoded ? XorBase64Codec.decode(value) : value;
		else if (name.equals("realm"))
			realm = emptyToNull(value);
		else if (name.equals("basic"))
			credentials.add(new BasicCredentials(username, password, realm));
		else if (name.equals("userAgent"))
			document.setUserAgent(value);
		else if (name.equals("directory"))
			destinations.add(new DocumentFolder(value.trim()));
		else if (name.equals("hotsync"))
		{
			// Only type card gives a card destination; the trimmed text is the user name.
			HotSyncType type = "card".equals(hotsyncAttributes.getValue("type"))
				? HotSyncType.CARD : HotSyncType.RAM;
			destinations.add(new HotSyncDestination(value.trim(), type,
				IntParser.parseInt(hotsyncAttributes.getValue("slot"), 0)));
		}
		else if (name.equals("column") && "columnWidths".equals(columnList))
			columnWidths.add(new Integer(IntParser.parseInt(value.trim())));
		else if (name.equals("uiSettings"))
		{
			// The lists are not cleared here, so the column state is set from everything gathered
			// before uiSettings closed.
			int[] widths = new int[columnWidths.size()];
			for (int i = 0; i < widths.length; i++)
				widths[i] = ((Integer)columnWidths.get(i)).intValue();
			set.getState().setColumnWidths(widths);
			set.getState().setColumnStates((ColumnState[])columns.toArray(new ColumnState[columns.size()]));
		}
	}

	private void startDocument(Attributes atts) throws SAXException
	{
		// Each document starts from empty settings, and all per-document lists are cleared so
		// nothing carries over from the previous document.
		document = new AgentSettings("", new SourceSpec(""));
		includeRules.clear();
		excludeRules.clear();
		xsltRules.clear();
		credentials.clear();
		schedules.clear();
		destinations.clear();

		document.setBackup("true".equals(atts.getValue("backup")));
		CacheMode caching = CacheMode.fromString(atts.getValue("caching"));
		// A missing or unknown caching value keeps the setting AgentSettings starts with.
		if (caching != null)
			document.setCaching(caching);
		if (atts.getValue("encoding") != null)
			document.setEncoding(atts.getValue("encoding"));
		// Dates are stored as milliseconds; a value that does not parse stops the read with
		// SAXException.
		if (atts.getValue("created") != null)
			document.setCreated(parseDate(atts.getValue("created")));
		document.setIndexFeeds("true".equals(atts.getValue("indexFeeds")));
		document.setInputEncoding(atts.getValue("inputEncoding"));
		document.setLanguage(atts.getValue("language"));
		if (atts.getValue("lastConverted") != null)
			document.setCompletedTime(parseDate(atts.getValue("lastConverted")));
		if (atts.getValue("lastUpdated") != null)
			document.setTimestamp(parseDate(atts.getValue("lastUpdated")));
		if (atts.getValue("lastAttempted") != null)
			document.setStartTime(parseDate(atts.getValue("lastAttempted")));
		document.setRemoveUnresolvedLinks("true".equals(atts.getValue("removeUnresolvedLinks")));
		document.setPriority(IntParser.parseInt(atts.getValue("priority"), 0));
		document.setOutputSize(IntParser.parseInt(atts.getValue("size"), 0));
		document.setUrlInfo("true".equals(atts.getValue("urlInfo")));
	}

	private void endDocument(boolean isDefault)
	{
		document.setIncludeRules((IncludeRule[])includeRules.toArray(new IncludeRule[includeRules.size()]));
		document.setExcludeRules((FilterRule[])excludeRules.toArray(new FilterRule[excludeRules.size()]));
		document.setXsltRules((XslStylesheet[])xsltRules.toArray(new XslStylesheet[xsltRules.size()]));
		document.setCredentials((Credentials[])credentials.toArray(new Credentials[credentials.size()]));
		document.setSchedules((EnabledValue[])schedules.toArray(new EnabledValue[schedules.size()]));
		document.setDestinations((ExportTarget[])destinations.toArray(new ExportTarget[destinations.size()]));
		// Only a defaultDocument becomes the root; each document element is added in file order.
		if (isDefault)
			set.setRoot(document);
		else
			set.addDocument(document);
		// Cleared so that a name element after the document sees no open document.
		document = null;
	}

	private void readSource(String url)
	{
		// The URL arrives trimmed from the source end tag; the other settings come from the
		// attribute copy saved at its start tag.
		SourceSpec spec = document.getSourceSpec();
		spec.setUrl(url);
		spec.setMaxLinkDepth(IntParser.parseInt(sourceAttributes.getValue("maxLinkDepth"), 0));
		spec.setReferrer(sourceAttributes.getValue("referrer"));
		// An unknown restrict value gives null, as RestrictType.fromString does.
		spec.setRestrictType(RestrictType.fromString(sourceAttributes.getValue("restrict")));
		String login = sourceAttributes.getValue("formLogin");
		// The login is looked up by name in the set as filled so far.
		if (login != null)
			spec.setFormLogin(set.findSource(login));
		// A checksum that is not a number throws NumberFormatException, not SAXException.
		if (sourceAttributes.getValue("checksum") != null)
			spec.setChecksum(Long.parseLong(sourceAttributes.getValue("checksum")));
		spec.setConditionalUpdate("true".equals(sourceAttributes.getValue("conditionalUpdate")));
	}

	private LongAcceptor parseSchedule(String name, Attributes atts) throws SAXException
	{
		if (name.equals("always"))
			return AlwaysTrue.INSTANCE;
		if (name.equals("hourly"))
			return new HourlySchedule(IntParser.parseInt(atts.getValue("minute"), 0));
		// Every kind other than always and hourly needs a parseable time attribute, which is
		// checked before those kinds are told apart.
		TimeOfDay time = TimeOfDay.parse(atts.getValue("time"));
		if (time == null)
			throw new SAXException("Invalid time: " + atts.getValue("time"));
		if (name.equals("daily"))
			return new DailySchedule(time.getHour(), time.getMinute());
		String day = atts.getValue("day");
		if (name.equals("weekly"))
			return new WeeklySchedule(DateUtil.dayNumber(day), time.getHour(), time.getMinute());
		// A day of last gives 32, above any real day of a month; any other day is parsed as an
		// integer, so 15 gives 15.
		return new MonthlySchedule("last".equals(day) ? 32 : IntParser.parseInt(day),
			time.getHour(), time.getMinute());
	}

	private static long parseDate(String value) throws SAXException
	{
		try
		{
			return DateUtil.parseIso(value).getTime();
		}
		catch (ParseException e)
		{
			throw new SAXException("Invalid date: " + value, e);
		}
	}

	private static String emptyToNull(String value)
	{
		// Only zero-length text counts as empty; text made only of whitespace is kept.
		return (value.length() == 0) ? null : value;
	}

}
