/*
 * Serializes a DocumentSet as indented XML through a DataWriter wrapped in an XmlStreamWriter.
 * writeXml opens the documentList root and writes one formLogin per source, sorted by name, then
 * an optional defaultDocument, each document, and an optional uiSettings block. writeDocument
 * writes one document element with its children, and both methods write through the same
 * XmlStreamWriter, so every startElement must be matched by an endElement in reverse order. Each
 * call to writeXml writes a complete document to the given writer.
 */
package unnamed;

import com.megginson.sax.DataWriter;

import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Writes the document list settings out as XML.
 * 
 */
public class SettingsXmlWriter {

    /**
     * The settings to write out.
     */
    private final DocumentSet site;

    /**
     * Constructor.
     * 
     * @param site the settings to write.
     */
    public SettingsXmlWriter(DocumentSet site) {
        // Only a reference is kept, so writeXml reads the set's state at the time it is called,
        // not at construction.
        this.site = site;
    }

    /**
     * Writes the settings out as XML.
     * 
     * @param writer the character stream to write to.
     */
    public void writeXml(Writer writer) {
        // Any SAXException is rethrown as an Error, and also trips the assertion when assertions
        // are enabled, so writeXml declares no checked exception; output written before the
        // failure stays in the writer.
        try {
            DataWriter dataWriter = new DataWriter(writer);
            // Each nesting level is indented by four more spaces than its parent.
            dataWriter.setIndentStep(4);
            final XmlStreamWriter out = new XmlStreamWriter(dataWriter);

            out.startDocument();

            // Start the top-level element.
            out.setPrefix("http://www.vendor.example/sdl/", null);
            out.startElement("documentList");

            // Write out form logins.
            String[] sourceNames = site.getSourceNames();
            // The case-insensitive sort fixes the order of formLogin elements, for example "b",
            // "A", "C" are written as "A", "b", "C".
            Arrays.sort(sourceNames, String.CASE_INSENSITIVE_ORDER);
            for(int i =0; i < sourceNames.length; i++) {
                String name = sourceNames[i];
                // The result is dereferenced without a null check, so each name returned by
                // getSourceNames is expected to resolve to a login.
                FormLogin formLogin = site.findSource(name);
                AttributeList attr = new AttributeList();
                attr.addAttribute("name", formLogin.getName());
                attr.addAttribute("action", formLogin.getUrl());
                if (formLogin.getReferrer() != null) {
                    attr.addAttribute("referrer", formLogin.getReferrer());
                }
                // An interval of zero or less writes no expiration attribute.
                if (formLogin.getRefreshInterval() > 0) {
                    attr.addAttribute("expiration", new Integer(formLogin.getRefreshInterval()));
                }
                if (formLogin.getLogoutLink() != null) {
                    attr.addAttribute("logoutLink", formLogin.getLogoutLink());
                }
                out.startElement("formLogin", attr);

                // Write out form parameters.
                FormLogin.FormParam[] params = formLogin.getParams();
                // Each form parameter becomes an empty parameter element, and only hidden
                // parameters get password="true".
                for (int j = 0; j < params.length; j++) {
                    FormLogin.FormParam param = params[j];
                    attr = new AttributeList();
                    attr.addAttribute("name", param.getName());
                    attr.addAttribute("value", param.getValue());
                    if (param.isHidden()) {
                        attr.addAttribute("password", Boolean.TRUE);
                    }
                    out.emptyElement("parameter", attr);
                }
                out.endElement("formLogin");
            }

            // Write out the default document if it exists.
            AgentSettings defDoc = site.getRoot();
            // The default document comes before the regular documents and uses the defaultDocument
            // element name, which also makes writeDocument leave out its created attribute.
            if (defDoc != null) {
                writeDocument(out, defDoc, "defaultDocument");
            }

            // Write out the documents.
            AgentSettings[] documents = site.getDocuments();
            for(int i =0 ; i < documents.length; i++) {
                writeDocument(out, documents[i], "document");
            }

            // Write out user interface settings.
            TableState allState = site.getState();
            int[] widths = allState.getColumnWidths();
            ColumnState[] columns = allState.getColumnStates();
            // The uiSettings wrapper appears only when at least one of the two lists has entries;
            // the tests at this point and before its endElement must agree so that the tags
            // balance.
            boolean hasWidths = (widths.length > 0);
            boolean hasColumns = (columns.length > 0);
            if (hasWidths || hasColumns) {
                out.startElement("uiSettings");
            }
            if (hasWidths) {
                out.startElement("columnWidths");
                // Widths are written in array order, one column data element each, for example
                // widths {120, 80} give two column elements holding "120" and "80".
                for(int i = 0; i < widths.length; i++) {
                    out.dataElement("column", String.valueOf(widths[i]));
                }
                out.endElement("columnWidths");
            }
            if (hasColumns) {
                out.startElement("columns");
                for(int i = 0; i < columns.length; i++) {
                    ColumnState column = columns[i];
                    AttributeList attributes = new AttributeList();
                    attributes.addAttribute("id", String.valueOf(column.getId()));
                    // The enabled flag is passed as a boolean, while id and width are turned into
                    // strings first.
                    attributes.addAttribute("enabled", column.isEnabled());
                    attributes.addAttribute("width", String.valueOf(column.getWidth()));
                    out.emptyElement("column", attributes);
                }
                out.endElement("columns");
            }
            if (hasWidths || hasColumns) {
                out.endElement("uiSettings");
            }

            // Finish top-level element.
            out.endElement("documentList");

            // This completes the output only after the root element has been closed above.
            out.endDocument();

        } catch (SAXException ex) {
            assert false;
            throw new Error(ex);
        }
    }

    /**
     * Writes out the settings of a document.
     * 
     * @param out the XML stream for which to write the element.
     * @param document the document to write.
     * @param name the name of the element (default or normal).
     * @throws SAXException if writing the XML fails.
     */
    private void writeDocument(XmlStreamWriter out, AgentSettings document, String name)
            throws SAXException {
        // All attributes of the document element are collected before startElement, since they
        // belong to its start tag and cannot be added once it is written.
        AttributeList attributes = new AttributeList();
        attributes.addAttribute("backup", document.getBackup());
        attributes.addAttribute("caching", document.getCaching());
        attributes.addAttribute("encoding", document.getEncoding());
        // Only regular documents carry a created timestamp; the defaultDocument element never
        // does.
        if (name.equals("document")) {
            attributes.addAttribute("created", DateUtil.formatIso(new Date(document.getCreated())));
        }
        attributes.addAttribute("indexFeeds", document.getIndexFeeds());
        if (document.getInputEncoding() != null) {
            attributes.addAttribute("inputEncoding", document.getInputEncoding());
        }
        if (document.getLanguage() != null) {
            attributes.addAttribute("language", document.getLanguage());
        }
        // A value of -1 or less means the time was never recorded and the attribute is left out,
        // while 0 and above are formatted as ISO dates.
        if (document.getLastConverted() > -1) {
            attributes.addAttribute("lastConverted", DateUtil.formatIso(new Date(document
                    .getLastConverted())));
        }
        if (document.getLastUpdated() > -1) {
            attributes.addAttribute("lastUpdated", DateUtil.formatIso(new Date(document.getLastUpdated())));
        }
        if (document.getLastAttempted() > -1) {
            attributes.addAttribute("lastAttempted", DateUtil.formatIso(new Date(document
                    .getLastAttempted())));
        }
        if (document.isRemoveUnresolvedLinks()) {
            attributes.addAttribute("removeUnresolvedLinks", Boolean.TRUE);
        }
        // Priority and size are written only when positive, so zero means the attribute is absent.
        if (document.getPriority() > 0) {
            attributes.addAttribute("priority", String.valueOf(document.getPriority()));
        }
        if (document.getSize() > 0) {
            attributes.addAttribute("size", String.valueOf(document.getSize()));
        }
        attributes.addAttribute("urlInfo", document.getUrlInfo());
        out.startElement(name, attributes);

        // A fresh AttributeList is created for each element so that attributes of an earlier
        // element are not carried over.
        attributes = new AttributeList();
        WeekdayFormat formatRule = document.getDateFormatRule();
        if (formatRule != null) {
            int day = formatRule.getDayOfWeek();
            // Day 0 is written as "now" and any other day as the name from DateUtil.dayName;
            // dateFormat is added only when a rule exists.
            if (day == 0) {
                attributes.addAttribute("date", "now");
            }
            else {
                attributes.addAttribute("date", DateUtil.dayName(day));
            }
            attributes.addAttribute("dateFormat", formatRule.getFormat());
        }
        out.dataElement("name", attributes, document.getName());

        out.dataElement("category", document.getCategory());

        SourceSpec srcSpec = document.getSourceSpec();
        attributes = new AttributeList();
        // maxLinkDepth is always written, even when it is zero.
        attributes.addAttribute("maxLinkDepth", String.valueOf(srcSpec.getMaxLinkDepth()));
        if (srcSpec.getReferrer() != null) {
            attributes.addAttribute("referrer", srcSpec.getReferrer());
        }
        if (srcSpec.getRestrictType() != null) {
            attributes.addAttribute("restrict", srcSpec.getRestrictType());
        }
        if (srcSpec.getFormLogin() != null) {
            attributes.addAttribute("formLogin", srcSpec.getFormLogin().getName());
        }
        // A checksum of zero is treated as not set and is left out.
        if (srcSpec.getChecksum() != 0l) {
            attributes.addAttribute("checksum", String.valueOf(srcSpec.getChecksum()));
        }
        if (srcSpec.isConditionalUpdate()) {
            attributes.addAttribute("conditionalUpdate", "true");
        }
        // The source URL is written as the text content of the source element rather than as an
        // attribute.
        out.startElement("source", attributes);
        out.characters(srcSpec.getUrl());
        out.endElement("source");
        out.dataElement("sourceContent", srcSpec.getSourceContent());

        IncludeRule[] include = document.getIncludeRules();
        FilterRule[] exclude = document.getExcludeRules();
        // linkFilters is written only when there is at least one rule; all include rules come
        // first, then all exclude rules, each group keeping its array order.
        if ((include.length > 0) || (exclude.length > 0)) {
            out.startElement("linkFilters");
            List rules = new ArrayList();
            rules.addAll(Arrays.asList(include));
            rules.addAll(Arrays.asList(exclude));
            for (MatchRule rule : (List<MatchRule>) rules) {
                attributes = new AttributeList();
                attributes.addAttribute("type", rule.getType());
                if (rule.getTarget() != null) {
                    attributes.addAttribute("link", rule.getTarget());
                }
                if (rule.getDepth() > 0) {
                    attributes.addAttribute("depth", String.valueOf(rule.getDepth()));
                }
                // The element name follows the runtime type, so any rule that is not an
                // IncludeRule is written as exclude.
                if (rule instanceof IncludeRule) {
                    out.dataElement("include", attributes, rule.getPattern());
                }
                else {
                    out.dataElement("exclude", attributes, rule.getPattern());
                }
            }
            out.endElement("linkFilters");
        }

        ImageSize imageOpts = document.getImageOptions();
        attributes = new AttributeList();
        // The images element is always written, with all five attributes present.
        attributes.addAttribute("maxWidth", new Integer(imageOpts.getWidth()));
        attributes.addAttribute("maxHeight", new Integer(imageOpts.getHeight()));
        attributes.addAttribute("bpp", new Integer(imageOpts.getBitsPerPixel()));
        // alternate carries isAlternate and enabled carries isEnabled.
        attributes.addAttribute("alternate", imageOpts.isAlternate());
        attributes.addAttribute("enabled", imageOpts.isEnabled());
        out.emptyElement("images", attributes);

        NameValuePair scriptSrc = document.getScript();
        // A script with a null value becomes an empty script element, which keeps only its
        // optional src attribute.
        if (scriptSrc != null) {
            attributes = new AttributeList();
            String scriptName = scriptSrc.getName();
            if (scriptName != null) {
                attributes.addAttribute("src", scriptName);
            }
            String scriptContent = scriptSrc.getValue();
            if (scriptContent == null) {
                out.emptyElement("script", attributes);
            } else {
                // surrounding whitespace is not written
                String scriptParsedContent = scriptContent.trim();
                out.startElement("script", attributes);
                out.characters(scriptParsedContent);
                out.endElement("script");
            }
        }
        
        XslStylesheet[] rules = document.getXsltRules();
        // With no rules but autoStylesheets set, an empty transform element with
        // autoStylesheets="true" is still written.
        if ((rules.length > 0) || document.isAutoStylesheets()) {
            attributes = new AttributeList();
            attributes.addAttribute("autoStylesheets", document.isAutoStylesheets());
            out.startElement("transform", attributes);
            for(int i = 0; i < rules.length; i++) {
                XslStylesheet rule = rules[i];
                attributes = new AttributeList();
                if (rule.getUriPattern() != null) {
                    attributes.addAttribute("uriPattern", rule.getUriPattern());
                }
                attributes.addAttribute("href", rule.getPath());
                out.emptyElement("xslt", attributes);
            }
            out.endElement("transform");
        }

        Credentials[] credentials = document.getCredentials();
        // authentication appears only when at least one credential exists, with one basic element
        // holding username, password and realm per credential.
        if (credentials.length > 0) {
            out.startElement("authentication");
            for(int i = 0; i < credentials.length; i++) {
                // Every credential must be a BasicCredentials. With assertions off, the cast below throws
                // ClassCastException for any other type.
                assert (credentials[i] instanceof BasicCredentials);
                BasicCredentials auth = (BasicCredentials) credentials[i];
                out.startElement("basic", new AttributeList());
                out.dataElement("username", auth.getUsername());
                // The password is written through XorBase64Codec, and encoded="true" marks that the
                // text is not the plain password.
                out.dataElement("password", AttributeList.withAttribute("encoded", "true"), XorBase64Codec.encode(auth.getPassword()));
                out.dataElement("realm", auth.getRealm());
                out.endElement("basic");
            }
            out.endElement("authentication");
        }

        if (document.getUserAgent() != null) {
            out.dataElement("userAgent", document.getUserAgent());
        }

        // Each schedule becomes one element named by its type, carrying its enabled flag; a
        // schedule of any type not tested here writes nothing.
        EnabledValue[] rsets = document.getSchedules();
        if (rsets.length > 0) {
            out.startElement("schedules");
            for(int i = 0; i < rsets.length; i++) {
                LongAcceptor sched = rsets[i].getValue();
                attributes = new AttributeList();
                attributes.addAttribute("enabled", rsets[i].isEnabled());
                if (sched instanceof AlwaysTrue) {
                    out.emptyElement("always", attributes);
                }
                else if (sched instanceof HourlySchedule) {
                    HourlySchedule entry = (HourlySchedule) sched;
                    attributes.addAttribute("minute", String.valueOf(entry.getMinute()));
                    out.emptyElement("hourly", attributes);
                }
                else if (sched instanceof DailySchedule) {
                    DailySchedule entry = (DailySchedule) sched;
                    attributes.addAttribute("time", DateUtil.formatTime(entry.getHour(), entry
                            .getMinute()));
                    out.emptyElement("daily", attributes);
                }
                else if (sched instanceof WeeklySchedule) {
                    WeeklySchedule entry = (WeeklySchedule) sched;
                    // Weekly day names are lowercased, and times for daily, weekly and monthly
                    // schedules are formatted from hour and minute by DateUtil.formatTime.
                    attributes.addAttribute("day", DateUtil.dayName(entry.getDay())
                            .toLowerCase());
                    attributes.addAttribute("time", DateUtil.formatTime(entry.getHour(),
                            entry.getMinute()));
                    out.emptyElement("weekly", attributes);
                }
                else if (sched instanceof MonthlySchedule) {
                    MonthlySchedule entry = (MonthlySchedule) sched;
                    // day 32 stands for the last day of the month
                    if (entry.getDay() == 32) {
                        attributes.addAttribute("day", "last");
                    }
                    else {
                        attributes.addAttribute("day", String.valueOf(entry.getDay()));
                    }
                    attributes.addAttribute("time", DateUtil.formatTime(entry.getHour(), entry
                            .getMinute()));
                    out.emptyElement("monthly", attributes);
                }
            }
            out.endElement("schedules");
        }

        ExportTarget[] destinations = document.getDestinations();
        // destinations is written only when at least one target exists, and the optional filename
        // goes on this wrapper, not on each target.
        if (destinations.length > 0) {
            attributes = new AttributeList();
            if (document.getFilename() != null) {
                attributes.addAttribute("filename", document.getFilename());
            }
            out.startElement("destinations", attributes);
            for(int i = 0; i < destinations.length; i++) {
                ExportTarget destination = destinations[i];
                if (destination instanceof DocumentFolder) {
                    out.dataElement("directory", ((DocumentFolder) destination).getPath());
                }
                else if (destination instanceof HotSyncDestination) {
                    HotSyncDestination dest = (HotSyncDestination) destination;
                    attributes = new AttributeList();
                    // Card destinations record their slot number, while all other types are
                    // written as "ram" without a slot.
                    if (dest.getType() == HotSyncType.CARD) {
                        attributes.addAttribute("type", "card");
                        attributes.addAttribute("slot", String.valueOf(dest.getSlot()));
                    }
                    else {
                        attributes.addAttribute("type", "ram");
                    }
                    out.dataElement("hotsync", attributes, dest.getUserName());
                }
            }
            out.endElement("destinations");
        }
        // This closes the element opened with the same name before the children were written.
        out.endElement(name);
    }
}
