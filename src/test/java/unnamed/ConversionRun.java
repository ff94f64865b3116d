package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Test helper: a site on 127.0.0.1 that serves fixed pages and records the requests it gets,
 * a temporary home, SDL files run through SunriseCL in a process of their own, and the text and
 * links of the records of the written document.
 */
public class ConversionRun {
	public final File dir;
	public final HttpServer site;
	public final String base;
	/** "METHOD path", then each recorded header as "Name: value" in a map per request. */
	public final List requests = new ArrayList();
	public final List headers = new ArrayList();
	private final Map pages = new HashMap();
	/** Paths answered with 401 unless the request carries this Authorization value. */
	private final Map protectedPaths = new HashMap();

	public ConversionRun(String name) throws Exception {
		dir = Files.createTempDirectory(name).toFile();
		site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		site.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				String path = exchange.getRequestURI().getPath();
				synchronized (requests) {
					requests.add(exchange.getRequestMethod() + " " + path);
					Map h = new HashMap();
					for (java.util.Iterator i = exchange.getRequestHeaders().keySet().iterator(); i.hasNext();) {
						String key = (String) i.next();
						h.put(key.toLowerCase(), exchange.getRequestHeaders().getFirst(key));
					}
					headers.add(h);
				}
				String[] page = (String[]) pages.get(path);
				String auth = (String) protectedPaths.get(path);
				if (auth != null && !auth.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
					exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Members\"");
					exchange.sendResponseHeaders(401, -1);
					exchange.close();
					return;
				}
				if (page == null) {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
					return;
				}
				if (page.length > 2) {
					exchange.getResponseHeaders().set("ETag", page[2]);
					if (page[2].equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
						exchange.sendResponseHeaders(304, -1);
						exchange.close();
						return;
					}
				}
				byte[] bytes = page[1].getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", page[0]);
				exchange.sendResponseHeaders(200, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		site.start();
		base = "http://127.0.0.1:" + site.getAddress().getPort();
	}

	public void serve(String path, String contentType, String body) {
		pages.put(path, new String[] { contentType + "; charset=UTF-8", body });
	}

	/** Serves the page with an ETag, answering 304 to a request that sends it back. */
	public void serveTagged(String path, String contentType, String body, String etag) {
		pages.put(path, new String[] { contentType + "; charset=UTF-8", body, etag });
	}

	public void protect(String path, String user, String password) throws Exception {
		protectedPaths.put(path, "Basic " + java.util.Base64.getEncoder().encodeToString(
				(user + ":" + password).getBytes("UTF-8")));
	}

	/** The recorded request lines. */
	public List requestLines() {
		synchronized (requests) {
			return new ArrayList(requests);
		}
	}

	/** The headers of the first request for the path. */
	public Map headersOf(String path) {
		synchronized (requests) {
			int i = requests.indexOf("GET " + path);
			return i < 0 ? null : (Map) headers.get(i);
		}
	}

	/** A document on the given source writing into the folder "out", in a new document set. */
	public AgentSettings document(DocumentSet set, String name, String source, int depth) {
		AgentSettings document = new AgentSettings(name, new SourceSpec(source));
		document.getSourceSpec().setMaxLinkDepth(depth);
		File out = new File(dir, "out");
		out.mkdirs();
		document.setDestinations(new ExportTarget[] { new DocumentFolder(out.getPath()) });
		set.addDocument(document);
		return document;
	}

	public File output(String name) {
		return new File(new File(dir, "out"), name + ".pdb");
	}

	/** Saves the set as an SDL file in the run's folder. */
	public File save(DocumentSet set, String sdlName) throws Exception {
		File sdl = new File(dir, sdlName);
		set.setFile(sdl);
		set.save();
		return sdl;
	}

	/** Runs SunriseCL, in the run's own home, with the arguments; returns its exit code and output. */
	public Object[] sunrisecl(String[] args) throws Exception {
		List command = new ArrayList(Arrays.asList(new String[] {
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-Duser.home=" + dir,
				"-Djava.io.tmpdir=" + dir, "-Djava.util.prefs.userRoot=" + new File(dir, "prefs"), "-cp",
				System.getProperty("java.class.path"), "com.tallelin.sunrise.apps.SunriseCL" }));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		InputStream in = process.getInputStream();
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			log.write(buf, 0, n);
		}
		return new Object[] { new Integer(process.waitFor()), log.toString("UTF-8") };
	}

	/** Saves the set as an SDL file and runs SunriseCL on it; returns its exit code and output. */
	public Object[] convert(DocumentSet set, String sdlName) throws Exception {
		Object[] result = sunrisecl(new String[] { save(set, sdlName).getPath() });
		System.out.print(result[1]);
		return result;
	}

	/** Writes a preference node of the subprocess's user root as the JDK's file store keeps it. */
	public void preferences(String node, String[] keysAndValues) throws Exception {
		File file = new File(new File(dir, "prefs"), ".java/.userPrefs/" + node + "/prefs.xml");
		file.getParentFile().mkdirs();
		StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n"
				+ "<!DOCTYPE map SYSTEM \"http://java.sun.com/dtd/preferences.dtd\">\n<map MAP_XML_VERSION=\"1.0\">\n");
		for (int i = 0; i < keysAndValues.length; i += 2) {
			xml.append("<entry key=\"").append(keysAndValues[i]).append("\" value=\"")
					.append(XmlText.escapeXml(keysAndValues[i + 1])).append("\"/>\n");
		}
		xml.append("</map>\n");
		Files.write(file.toPath(), xml.toString().getBytes("UTF-8"));
	}

	public void stop() {
		site.stop(0);
	}

	/** The home record's data of a written document. */
	public static byte[] home(PdbFile pdb) throws Exception {
		return pdb.data(pdb.indexOf(2));
	}

	/**
	 * The text of record data with its functions left out (a new paragraph or line gives a
	 * line feed).
	 */
	public static String text(byte[] data) throws Exception {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			if (data[i] == 0) {
				int code = data[++i] & 0xff;
				if (code == 0x38) {
					text.append('\n');
				}
				i += code & 7;
			} else {
				text.append(new String(data, i, 1, "Windows-1252"));
			}
		}
		return text.toString();
	}

	/**
	 * The links of record data as "uid text" lines: the record each link goes to and the text
	 * it spans.
	 */
	public static List links(byte[] data) throws Exception {
		List links = new ArrayList();
		StringBuffer current = null;
		for (int i = 0; i < data.length; i++) {
			if (data[i] == 0) {
				int code = data[++i] & 0xff;
				if (code == 0x0a || code == 0x0c) {
					int uid = ((data[i + 1] & 0xff) << 8) | (data[i + 2] & 0xff);
					current = new StringBuffer(uid + " ");
				} else if (code == 0x08 && current != null) {
					links.add(current.toString());
					current = null;
				}
				i += code & 7;
			} else if (current != null) {
				current.append(new String(data, i, 1, "Windows-1252"));
			}
		}
		return links;
	}

	/** The text of the record a link line points to, or null if the document lacks it. */
	public static String target(PdbFile pdb, String link) throws Exception {
		int uid = Integer.parseInt(link.substring(0, link.indexOf(' ')));
		int index = pdb.indexOf(uid);
		if (index < 0 || (pdb.recordType(index) != 0 && pdb.recordType(index) != 1)) {
			return null;
		}
		return text(pdb.data(index));
	}
}
