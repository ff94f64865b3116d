/*
 * Each test builds an SDL file of ConversionRun documents that point at pages served by the run,
 * then runs SunriseCL through run.sunrisecl. The result holds the exit code at index 0 and the
 * printed text at index 1. setUp serves a chain of three pages and a bitmap, and tearDown stops
 * the run after every test.
 */
package com.tallelin.sunrise.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.AgentSettings;
import unnamed.ConversionRun;
import unnamed.DailySchedule;
import unnamed.DocumentSet;
import unnamed.EnabledValue;
import unnamed.PdbFile;

/**
 * SunriseCL as its users run it: in a process of its own, on SDL files whose documents point at a
 * site on 127.0.0.1.
 */
public class SunriseCLTest {
	private ConversionRun run;

	@Before
	public void setUp() throws Exception {
		run = new ConversionRun("sunrisecl");
		// The home page links to a.html, which links to b.html, so a link depth of 1 reaches the
		// Alpha text but not the Beta text.
		run.serve("/index.html", "text/html", "<html><head><title>Home</title></head><body><p>Home text "
				+ "<a href=\"a.html\">A</a> <img src=\"pic.bmp\"></p></body></html>");
		run.serve("/a.html", "text/html", "<html><head><title>A</title></head><body><p>Alpha text "
				+ "<a href=\"b.html\">B</a></p></body></html>");
		run.serve("/b.html", "text/html", "<html><head><title>B</title></head><body><p>Beta text</p></body></html>");
		// a grey bitmap: every byte of the file is below 0x80, so it survives the text page store
		BufferedImage image = new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 4; x++) {
			for (int y = 0; y < 2; y++) {
				image.setRGB(x, y, 0x404040);
			}
		}
		ByteArrayOutputStream bmp = new ByteArrayOutputStream();
		ImageIO.write(image, "bmp", bmp);
		// ISO-8859-1 maps every byte to one char, so the bitmap's bytes pass through the String
		// unchanged.
		run.serve("/pic.bmp", "image/bmp", new String(bmp.toByteArray(), "ISO-8859-1"));
	}

	@After
	public void tearDown() {
		run.stop();
	}

	@Test
	public void convertsTheSiteIntoTheFolderAndRecordsTheRunInTheSdl() throws Exception {
		DocumentSet set = new DocumentSet();
		run.document(set, "Site", run.base + "/index.html", 1);
		File sdl = run.save(set, "site.sdl");

		Object[] result = run.sunrisecl(new String[] { sdl.getPath() });

		// The printed text is the assertion message, so a failed run shows what SunriseCL printed.
		assertEquals((String) result[1], new Integer(0), result[0]);
		byte[] bytes = Files.readAllBytes(run.output("Site").toPath());
		PdbFile pdb = new PdbFile(bytes);
		String text = "";
		int images = 0;
		// Record 0 is skipped; types 0 and 1 are read as text and types 2 and 3 are counted as
		// images, so the single bitmap must give exactly one image record.
		for (int i = 1; i < pdb.count; i++) {
			int type = pdb.recordType(i);
			if (type == 0 || type == 1) {
				text += ConversionRun.text(pdb.data(i));
			} else if (type == 2 || type == 3) {
				images++;
			}
		}
		assertTrue(text, text.indexOf("Home text") >= 0);
		assertTrue(text, text.indexOf("Alpha text") >= 0);
		assertFalse(text, text.indexOf("Beta text") >= 0);
		assertEquals(1, images);

		AgentSettings saved = new DocumentSet(sdl).getDocuments()[0];
		assertTrue(saved.getLastConverted() > 0);
		assertTrue(saved.getLastUpdated() > 0);
		// The recorded size is the byte length of the written output file.
		assertEquals(bytes.length, saved.getSize());
	}

	@Test
	public void nameAndDueChooseTheDocuments() throws Exception {
		DocumentSet set = new DocumentSet();
		run.document(set, "News Alpha", run.base + "/a.html", 0);
		run.document(set, "News Beta", run.base + "/b.html", 0);
		run.document(set, "Other Beta", run.base + "/b.html", 0);
		File sdl = run.save(set, "names.sdl");

		// each pattern adds the documents it matches
		assertEquals(new Integer(0), run.sunrisecl(new String[] { "-name", "*Alph?", "-name", "Other*", sdl.getPath() })[0]);
		// *Alph? matches News Alpha through its trailing one-character wildcard, Other* matches
		// Other Beta, and News Beta matches neither pattern.
		assertTrue(run.output("News Alpha").exists());
		assertFalse(run.output("News Beta").exists());
		assertTrue(run.output("Other Beta").exists());

		set = new DocumentSet();
		AgentSettings daily = run.document(set, "Daily", run.base + "/a.html", 0);
		// Only this document gets an enabled daily schedule, so -due chooses it and skips the
		// unscheduled one.
		daily.setSchedules(new EnabledValue[] { new EnabledValue(new DailySchedule(0, 0), true) });
		run.document(set, "Unscheduled", run.base + "/b.html", 0);
		sdl = run.save(set, "due.sdl");

		assertEquals(new Integer(0), run.sunrisecl(new String[] { "-due", sdl.getPath() })[0]);
		assertTrue(run.output("Daily").exists());
		assertFalse(run.output("Unscheduled").exists());

		// the run is recorded, so the document is not due again before tomorrow
		Object[] result = run.sunrisecl(new String[] { "-due", sdl.getPath() });
		// A second -due run still exits with 0; it only prints that there is nothing to convert.
		assertEquals(new Integer(0), result[0]);
		assertTrue((String) result[1], ((String) result[1]).indexOf("No documents to convert.") >= 0);
	}

	@Test
	public void missingSdlFileEndsWithCodeTwo() throws Exception {
		File missing = new File(run.dir, "missing.sdl");
		Object[] result = run.sunrisecl(new String[] { missing.getPath() });
		// The printed text must name the missing file by its absolute path.
		assertEquals(new Integer(2), result[0]);
		assertTrue((String) result[1], ((String) result[1]).indexOf(missing.getAbsolutePath()) >= 0);
	}
}
