package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXException;

public class SdlFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** The text without the white space between tags. */
	private static String values(String xml) {
		return xml.replaceAll(">\\s+<", "><").trim();
	}

	private String save(DocumentSet set, String name) throws Exception {
		File file = new File(tmp.getRoot(), name);
		set.setFile(file);
		set.save();
		assertTrue(set.getFile() != null);
		assertTrue(!new File(file.getPath() + ".bak").exists());
		return read(file);
	}

	@Test
	public void exampleListSurvivesSaveAndLoad() throws Exception {
		File example = new File("examples/example.sdl");
		DocumentSet set = new DocumentSet(example);

		// every value the example holds is written back
		assertEquals(values(read(example)), values(save(set, "first.sdl")));

		AgentSettings[] docs = set.getDocuments();
		assertEquals(2, docs.length);
		AgentSettings site = docs[0];
		FormLogin login = set.findSource("example LOGIN");
		assertEquals("https://www.example.com/", login.getReferrer());
		assertEquals(60, login.getRefreshInterval());
		assertEquals("*logout*", login.getLogoutLink());
		assertEquals("secret", login.getParams()[1].getValue());
		assertTrue(login.getParams()[1].isHidden());
		assertEquals(0, site.getDateFormatRule().getDayOfWeek());
		assertEquals(CacheMode.REVALIDATE, site.getCaching());
		assertEquals(RestrictType.HOST, site.getSourceSpec().getRestrictType());
		assertEquals(1234567890L, site.getSourceSpec().getChecksum());
		assertNull(site.getSourceSpec().getSourceContent());
		assertEquals("secret", site.getCredentials()[0].getPassword());
		assertEquals("Members", ((BasicCredentials) site.getCredentials()[0]).getRealm());
		assertEquals(new WeeklySchedule(Calendar.MONDAY, 18, 30), site.getSchedules()[3].getValue());
		assertEquals(32, ((MonthlySchedule) site.getSchedules()[4].getValue()).getDay());
		assertEquals(new DocumentFolder("."), site.getDestinations()[0]);
		assertEquals("News", docs[1].getCategory());
		assertEquals(new DocumentFolder("."), set.getRoot().getDestinations()[0]);
		assertEquals(3, set.getState().getColumnStates().length);
		assertEquals(60, set.getState().getColumnWidths()[1]);

		// what the example leaves out: a form login in use, script, stylesheets, HotSync, no category
		site.getSourceSpec().setFormLogin(login);
		NameValuePair script = new NameValuePair("news.js");
		script.setValue("var x = 1 < 2;");
		site.setScript(script);
		site.setAutoStylesheets(true);
		site.setXsltRules(new XslStylesheet[] { new XslStylesheet("https://www.example.com/*", "news.xsl"),
				new XslStylesheet(null, "any.xsl") });
		site.setDestinations(new ExportTarget[] { new DocumentFolder("/tmp/palm"),
				new HotSyncDestination("John Doe", HotSyncType.CARD, 1),
				new HotSyncDestination("John Doe", HotSyncType.RAM) });
		docs[1].setCategory(null);
		docs[1].setCredentials(new Credentials[] { new BasicCredentials("me", "pw") });
		String saved = save(set, "second.sdl");

		DocumentSet reloaded = new DocumentSet(new File(tmp.getRoot(), "second.sdl"));
		assertEquals(saved, save(reloaded, "third.sdl"));
		AgentSettings again = reloaded.getDocuments()[0];
		assertTrue(again.getSourceSpec().getFormLogin() == reloaded.findSource("Example login"));
		assertEquals("news.js", again.getScript().getName());
		assertEquals("var x = 1 < 2;", again.getScript().getValue());
		assertEquals("any.xsl", again.findStylesheet("http://other/").getPath());
		assertEquals(new HotSyncDestination("John Doe", HotSyncType.CARD, 1), again.getDestinations()[1]);
		assertEquals(HotSyncType.RAM, ((HotSyncDestination) again.getDestinations()[2]).getType());
		assertNull(reloaded.getDocuments()[1].getCategory());
	}

	@Test
	public void malformedListIsRefused() throws Exception {
		File file = tmp.newFile("broken.sdl");
		Files.write(file.toPath(), "<?xml version=\"1.0\"?>\n<documentList><document>".getBytes(StandardCharsets.UTF_8));
		try {
			new DocumentSet(file);
			fail();
		} catch (SAXException e) {
		}
		// SunriseCL reports it and ends with 3
		File home = tmp.newFolder("home");
		Process process = new ProcessBuilder(new String[] {
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-Duser.home=" + home,
				"-Djava.io.tmpdir=" + home, "-Djava.util.prefs.userRoot=" + new File(home, "prefs"), "-cp",
				System.getProperty("java.class.path"), "com.tallelin.sunrise.apps.SunriseCL", file.getPath() })
				.redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(output, 3, process.waitFor());
		assertTrue(output, output.contains("Exception reading SDL \"" + file.getAbsolutePath() + "\""));

		// a day of the week that the list does not know
		Files.write(file.toPath(), read(new File("examples/example.sdl")).replace("date=\"now\"", "date=\"Funday\"")
				.getBytes(StandardCharsets.UTF_8));
		try {
			new DocumentSet(file);
			fail();
		} catch (IllegalArgumentException e) {
		}
	}
}
