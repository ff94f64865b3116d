/*
 * Describes one rule loaded from a source FileEntry. It has a key given at construction, plus a
 * name, description, hidden flag and URI matcher that a SAX handler from createHandler fills in
 * while the source is parsed. Until a pattern has been parsed, matches is false for every URI.
 * Equality and hashing use only the key, ignoring case, and three comparators sort by name, key or
 * source.
 */
package unnamed;

import java.util.Comparator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RuleDefinition {
    private final FileEntry ruleSource;
    private String description;
    private boolean hidden;
    private String name;
    private final String key;
    private MatchRule matcher;

    /**
     * Null names sort before any name, two nulls tie, and the rest compare ignoring case. For
     * example, null against "alpha" gives -1, and "Beta" against "alpha" gives a positive value.
     */
    public static final Comparator NAME_ORDER = new Comparator() {
        public int compare(Object o1, Object o2) {
            RuleDefinition rd1 = (RuleDefinition) o1;
            RuleDefinition rd2 = (RuleDefinition) o2;
                
            if (rd1.name == null && rd2.name != null) {
                return -1;
                
            } else if (rd1.name != null && rd2.name == null) {
                return 1;
                
            } else if (rd1.name == null && rd2.name == null) {
                return 0;
                
            } else {
                return rd1.name.compareToIgnoreCase(rd2.name);
            }
        } // compare()

    }; // NAME_ORDER

    /**
     * Never meets a null key, since the constructor rejects one.
     */
    public static final Comparator KEY_ORDER = new Comparator() {
        public int compare(Object o1, Object o2) {
            RuleDefinition rd1 = (RuleDefinition) o1;
            RuleDefinition rd2 = (RuleDefinition) o2;
            
            return rd1.key.compareToIgnoreCase(rd2.key);
        } // compare()

    }; // KEY_ORDER

    public static final Comparator SOURCE_ORDER = new Comparator() {
        public int compare(Object o1, Object o2) {
            RuleDefinition rd1 = (RuleDefinition) o1;
            RuleDefinition rd2 = (RuleDefinition) o2;
            
            return rd1.ruleSource.compareTo(rd2.ruleSource);
        } // compare()

    }; // SOURCE_ORDER

    /**
     * Both arguments are required; name, description, matcher and hidden stay unset until a
     * handler has run.
     */
    public RuleDefinition(String key, FileEntry ruleSource) {
        if (key == null || ruleSource == null) {
            throw new NullPointerException();
        }
        
        this.key = key;
        this.ruleSource = ruleSource;
    } // RuleDefinition()

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof RuleDefinition)) {
            return false;
        }
        RuleDefinition def = (RuleDefinition) o;

        return key.equalsIgnoreCase(def.key);
    } // equals()

    /**
     * Lowercases the key so that keys equal ignoring case, such as "Rule" and "RULE", get the same
     * hash, as equals requires.
     */
    public int hashCode() {
        return key.toLowerCase().hashCode();
    } // hashCode()

    public String getName() {
        return name;
    }
    
    public String getKey() {
        return key;
    }
    
    public boolean isHidden() {
        return hidden;
    }

    /**
     * Without a parsed pattern this always returns false. Otherwise it returns true when the
     * filter leaves the node included.
     */
    public boolean matches(String uri) {
        if (matcher != null) {
            UriNode node = new UriNode(uri, 0);
            
            matcher.handle(node);
            
            return !node.isExcluded();
        }
        
        return false;
    } // matches()

    public FileEntry getSource() {
        return ruleSource;
    }

    /**
     * Each call returns a fresh handler with its own text buffer and pattern type, but it writes
     * into this object's fields, so parsing again overwrites them.
     */
    public DefaultHandler createHandler() {
        return new DefaultHandler() {
                    private final StringBuffer text = new StringBuffer();
                    private PatternType type;
                    
                    public void startElement(String uri, String localName, String qName,
                            Attributes attributes) throws SAXException {
                        // Character data is gathered from the latest start tag onward, so at a
                        // leaf element's end the buffer holds just that element's text.
                        text.delete(0, text.length());
                        
                        if (localName.equals("uriPattern")) {
                            // Only type="regexp", in any case, selects REGEXP; any other value or
                            // a missing attribute selects WILDCARD. The chosen type is used at the
                            // matching end tag.
                            if ("regexp".equalsIgnoreCase(attributes.getValue("type"))) {
                                type = PatternType.REGEXP;
                            } else {
                                type = PatternType.WILDCARD;
                            }
                        }
                    } // startElement()

                    public void characters(char[] ch, int start, int length)
                            throws SAXException {
                        text.append(ch, start, length);
                    } // characters()

                    public void endElement(String uri, String localName, String qName) throws SAXException {
                        String str = text.toString().trim();
                        
                        // Only elements in this one namespace set fields; all others are ignored
                        // at their end tag.
                        if (uri.equals("http://www.tallelin.com/sdl/")) {
                            if (localName.equals("name")) {
                                name = str;
                                
                            } else if (localName.equals("description")) {
                                description = str;
                                
                            } else if (localName.equals("hide")) {
                                // Boolean.valueOf is true only for "true" ignoring case, so "yes"
                                // or "1" leave the rule shown.
                                hidden = Boolean.valueOf(str).booleanValue();
                                
                            } else if (localName.equals("uriPattern") && str.length() > 0) {
                                // Each non-empty pattern replaces the matcher. A pattern that
                                // IncludeRule rejects with IllegalArgumentException is skipped,
                                // and any earlier matcher stays in place.
                                try {
                                    matcher = new IncludeRule(type, str);
                                    
                                } catch (IllegalArgumentException exc) {
                                }
                            }
                        }
                    } // endElement()

                }; // anonymous DefaultHandler
    } // createHandler()

} // RuleDefinition
