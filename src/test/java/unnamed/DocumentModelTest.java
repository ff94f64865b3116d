/*
 * Checks the document model without a window: schedule next times and due state, the list's next
 * scheduled time, sort order, update copies against plain copies, wildcard name patterns and link
 * filters. Each test builds its own documents through three helpers: time takes calendar months
 * from 1, document builds an unsaved document and scheduled builds a document with one enabled
 * schedule. One test sets the default time zone and restores it in a finally block, so later tests
 * see the zone they started with.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;

public class DocumentModelTest {

	/**
	 * GregorianCalendar counts months from 0, hence month - 1, and it uses the default time zone,
	 * so time(2006, 3, 2, 7, 0, 12) is 2 March 2006, 07:00:12 local time.
	 */
	private static long time(int year, int month, int day, int hour, int minute, int second) {
		return new GregorianCalendar(year, month - 1, day, hour, minute, second).getTimeInMillis();
	}

	private static AgentSettings document(String name, String url) {
		return new AgentSettings(name, new SourceSpec(url));
	}

	/**
	 * Passing -1 as lastConverted stands for a document never converted, as the later cases use
	 * it.
	 */
	private static AgentSettings scheduled(LongAcceptor schedule, long lastConverted) {
		AgentSettings doc = document("doc", "http://127.0.0.1/");
		doc.setSchedules(new EnabledValue[] { new EnabledValue(schedule, true) });
		doc.setCompletedTime(lastConverted);
		return doc;
	}

	@Test
	public void schedulesGiveTheNextTimeAndTheDueState() {
		// last converted on Thursday 2 March 2006, 07:00:12
		long last = time(2006, 3, 2, 7, 0, 12);
		// From 07:00:12: hourly at :15 gives 07:15 the same hour; daily 06:30 has passed, so 3
		// March; weekly Monday gives 6 March; monthly day 32, more than March's 31 days, gives 31
		// March at 00:05.
		assertEquals(time(2006, 3, 2, 7, 15, 0), scheduled(new HourlySchedule(15), last).getNextDue());
		assertEquals(time(2006, 3, 3, 6, 30, 0), scheduled(new DailySchedule(6, 30), last).getNextDue());
		assertEquals(time(2006, 3, 6, 18, 30, 0),
				scheduled(new WeeklySchedule(Calendar.MONDAY, 18, 30), last).getNextDue());
		assertEquals(time(2006, 3, 31, 0, 5, 0), scheduled(new MonthlySchedule(32, 0, 5), last).getNextDue());
		// the last day of the month, once this month's has passed, is next month's last day
		assertEquals(time(2006, 5, 31, 0, 5, 0),
				scheduled(new MonthlySchedule(32, 0, 5), time(2006, 4, 30, 0, 10, 0)).getNextDue());
		// The always-true schedule reports 0 as its next time.
		assertEquals(0, scheduled(AlwaysTrue.INSTANCE, last).getNextDue());
		// never converted: a time to schedule, even for a run at the epoch's hour
		TimeZone zone = TimeZone.getDefault();
		try {
			// Under UTC a daily 00:00 run falls on the epoch itself, so the check is that the
			// result is not 0.
			TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
			assertTrue(scheduled(new DailySchedule(0, 0), -1).getNextDue() > 0);
		} finally {
			TimeZone.setDefault(zone);
		}

		// all of these have come round since 2006
		assertTrue(scheduled(new HourlySchedule(15), last).isDue());
		assertTrue(scheduled(new MonthlySchedule(32, 0, 5), last).isDue());
		// The always-true schedule is due even when the document was converted this instant.
		assertTrue(scheduled(AlwaysTrue.INSTANCE, System.currentTimeMillis()).isDue());
		// A never-converted document with a daily schedule is due.
		assertTrue(scheduled(new DailySchedule(6, 30), -1).isDue());
		// converted just now: tomorrow's daily run is not due yet
		assertFalse(scheduled(new DailySchedule(6, 30), System.currentTimeMillis()).isDue());

		// the earliest enabled schedule wins; disabled ones count for nothing
		AgentSettings doc = document("doc", "http://127.0.0.1/");
		doc.setCompletedTime(last);
		doc.setSchedules(new EnabledValue[] { new EnabledValue(new HourlySchedule(15), false),
				new EnabledValue(new WeeklySchedule(Calendar.MONDAY, 18, 30), true),
				new EnabledValue(new DailySchedule(6, 30), true) });
		// The disabled hourly schedule would give 07:15 on 2 March; of the enabled ones, weekly
		// gives 6 March and daily gives 3 March 06:30, which wins.
		assertEquals(time(2006, 3, 3, 6, 30, 0), doc.getNextDue());
		// One enabled schedule is enough for the document to count as enabled.
		assertTrue(doc.isEnabled());

		// none enabled: never due, no time
		AgentSettings off = scheduled(new DailySchedule(6, 30), last);
		off.setSchedules(new EnabledValue[] { new EnabledValue(new DailySchedule(6, 30), false) });
		assertFalse(off.isDue());
		assertFalse(off.isEnabled());
		// A document with no enabled schedule reports -1 as its next time.
		assertEquals(-1, off.getNextDue());

		// the list: the earliest document's time, or five minutes after a later failed attempt
		DocumentSet set = new DocumentSet();
		set.addDocument(off);
		// A list holding only the unscheduled document also reports -1.
		assertEquals(-1, set.getNextScheduledTime());
		set.addDocument(doc);
		assertEquals(time(2006, 3, 3, 6, 30, 0), set.getNextScheduledTime());
		// An attempt at 06:30:01, later than the 06:30 due time, with no new completion, moves the
		// list's time to 06:35:01, five minutes after the attempt.
		doc.setStartTime(time(2006, 3, 3, 6, 30, 1));
		assertEquals(time(2006, 3, 3, 6, 35, 1), set.getNextScheduledTime());
	}

	@Test
	public void documentsSortByPriorityThenNameAndCopiesStandForTheirOriginal() {
		AgentSettings b = document("beta", "http://127.0.0.1/b");
		AgentSettings a = document("Alpha", "http://127.0.0.1/a");
		AgentSettings urgent = document("zulu", "http://127.0.0.1/z");
		urgent.setPriority(3);
		List list = new ArrayList(Arrays.asList(new AgentSettings[] { b, a, urgent }));
		Collections.sort(list, AgentSettings.COMPARATOR);
		// Priority 3 puts zulu first; the other two then sort by name.
		assertEquals(Arrays.asList(new AgentSettings[] { urgent, a, b }), list);

		// the copy an update runs on stands for the listed document: equal to it, in its list
		a.setSchedules(new EnabledValue[] { new EnabledValue(new DailySchedule(6, 30), true) });
		DocumentSet set = new DocumentSet();
		set.addDocument(a);
		AgentSettings update = a.createUpdateCopy();
		assertNotSame(a, update);
		// The update copy is a separate object but equal to the original with the same hash code,
		// and it reports the original's list.
		assertEquals(a, update);
		assertEquals(a.hashCode(), update.hashCode());
		assertFalse(a.equals(b));
		assertTrue(update.getDocumentSet() == set);
		// changes to the copy leave the original alone, only the update's results reach it
		update.setName("changed");
		update.getSourceSpec().setUrl("http://127.0.0.1/changed");
		update.getImageOptions().setWidth(99);
		update.getSchedules()[0].setEnabled(false);
		assertEquals("Alpha", a.getName());
		assertEquals("http://127.0.0.1/a", a.getSourceSpec().getUrl());
		// The original keeps its default width of 150; setting 99 on the copy does not reach it.
		assertEquals(150, a.getImageOptions().getWidth());
		assertTrue(a.getSchedules()[0].isEnabled());
		update.getSourceSpec().setConditionalUpdate(true);
		update.setStartTime(1000);
		update.setCompletedTime(2000);
		update.setTimestamp(1500);
		update.setOutputSize(4096);
		update.getSourceSpec().setChecksum(77);
		// The copy's start, completion, timestamp, size and checksum come back as the original's
		// last attempted, last converted, last updated, size and checksum, but the
		// conditional-update flag stays false.
		assertEquals(1000, a.getLastAttempted());
		assertEquals(2000, a.getLastConverted());
		assertEquals(1500, a.getLastUpdated());
		assertEquals(4096, a.getSize());
		assertEquals(77, a.getSourceSpec().getChecksum());
		assertFalse(a.getSourceSpec().isConditionalUpdate());

		// documents made from one template are documents of their own
		AgentSettings one = a.copy();
		AgentSettings two = a.copy();
		// Unlike the update copy, plain copies equal neither each other nor the template, so the
		// list can remove one and keep the other.
		assertFalse(one.equals(two) || one.equals(a));
		one.setCompletedTime(5);
		assertEquals(2000, a.getLastConverted());
		set.addDocument(one);
		set.addDocument(two);
		set.removeDocument(two);
		assertTrue(set.containsDocument(one));
	}

	@Test
	public void namePatternsMatchWildcardsIgnoringCase() {
		assertTrue(new WildcardPattern("*news*").matches("Daily NEWS Digest"));
		// Case is ignored here: "Site ?" matches "site A".
		assertTrue(new WildcardPattern("Site ?").matches("site A"));
		// '?' stands for exactly one character, so both a longer and a shorter name fail.
		assertFalse(new WildcardPattern("Site ?").matches("Site AB"));
		assertFalse(new WildcardPattern("Site ?").matches("Site "));
		assertTrue(new WildcardPattern("a*c").matches("abbc"));
		assertFalse(new WildcardPattern("a*c").matches("abcd"));
		// "*" matches the empty name, while the empty pattern fails on "x".
		assertTrue(new WildcardPattern("*").matches(""));
		assertFalse(new WildcardPattern("").matches("x"));
		// '*' tries every later place of the next part, '?' needs a character
		assertTrue(new WildcardPattern("*e").matches("Beta Site"));
		// In "abcbc", matching at the first c would leave "bc", so the star must go on to the last
		// c.
		assertTrue(new WildcardPattern("a*c").matches("abcbc"));
		assertTrue(new WildcardPattern("?eta*").matches("Beta Site"));
		// "a?*" needs at least two characters, so "a" fails.
		assertFalse(new WildcardPattern("a?*").matches("a"));
		// With true as the second argument, case counts: "*E" does not match "Beta Site", which
		// ends in a lowercase e.
		assertFalse(new WildcardPattern("*E", true).matches("Beta Site"));
	}

	/**
	 * Builds a link node at depth 1 of the given tag kind and reports true when the document's
	 * filters leave it not excluded.
	 */
	private static boolean follows(AgentSettings doc, String uri, String kind) {
		UriNode node = new UriNode(uri, 1, kind);
		doc.handle(node);
		return !node.isExcluded();
	}

	@Test
	public void linkFiltersDecideWhichLinksADocumentFollows() {
		AgentSettings doc = document("doc", "http://www.example.com/news/index.html");
		// With no restriction, a link to any host is followed.
		assertTrue(follows(doc, "http://elsewhere.example.org/", "a"));

		doc.getSourceSpec().setRestrictType(RestrictType.HOST);
		assertTrue(follows(doc, "http://WWW.example.com/about.html", "a"));
		assertFalse(follows(doc, "http://shop.example.com/", "a"));
		// images are shown from anywhere
		assertTrue(follows(doc, "http://cdn.example.net/logo.png", "img"));

		doc.getSourceSpec().setRestrictType(RestrictType.DOMAIN);
		// Domain restriction admits another host under example.com but not example.org.
		assertTrue(follows(doc, "http://shop.example.com/", "a"));
		assertFalse(follows(doc, "http://example.org/", "a"));

		doc.getSourceSpec().setRestrictType(RestrictType.DIRECTORY);
		// Directory restriction admits paths under /news/ only.
		assertTrue(follows(doc, "http://www.example.com/news/2006/item.html", "a"));
		assertFalse(follows(doc, "http://www.example.com/about.html", "a"));

		// one matching include rule lets a link through; a matching exclude rule stops it
		doc.getSourceSpec().setRestrictType(null);
		// Two include rules for anchors: a link matching either is followed, one matching neither,
		// such as /weather/, is stopped.
		doc.setIncludeRules(new IncludeRule[] {
				new IncludeRule(PatternType.WILDCARD, "*/news/*", RuleTarget.ANCHOR, 0),
				new IncludeRule(PatternType.WILDCARD, "*/sport/*", RuleTarget.ANCHOR, 0) });
		// The regexp exclude rule has no target and starts at depth 0; the gif rule applies to
		// images from depth 2.
		doc.setExcludeRules(new FilterRule[] {
				new FilterRule(PatternType.REGEXP, ".*print.*", null, 0),
				new FilterRule(PatternType.WILDCARD, "*.gif", RuleTarget.IMAGE, 2) });
		assertTrue(follows(doc, "http://www.example.com/news/a.html", "a"));
		assertTrue(follows(doc, "http://www.example.com/sport/b.html", "a"));
		assertFalse(follows(doc, "http://www.example.com/weather/c.html", "a"));
		// This link matches the news include rule and the print exclude rule, and the exclude rule
		// wins.
		assertFalse(follows(doc, "http://www.example.com/news/a-print.html", "a"));
		// include rules for anchors leave images alone; the gif rule starts at depth 2
		assertTrue(follows(doc, "http://www.example.com/x.gif", "img"));
		// The same gif link at depth 2 falls under the image exclude rule.
		UriNode deep = new UriNode("http://www.example.com/x.gif", 2, "img");
		doc.handle(deep);
		assertTrue(deep.isExcluded());
	}
}
