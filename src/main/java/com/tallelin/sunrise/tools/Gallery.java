/*
 * Writes a simple HTML page whose list links to each image file given as an argument, with the
 * page and heading titled by -title, "Gallery" by default.
 */
package com.tallelin.sunrise.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.net.URI;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.Options;

public class Gallery {
	public static void main(String[] args) throws Exception {
		final Options options = new Options();
		options.addOption("out", true, "Output file");
		options.addOption("title", true, "Title");
		final CommandLine cl = new GnuParser().parse(options, args);
		
		// -out is required; without it the process exits with -1 before any file is created.
		if (!cl.hasOption("out")) {
			System.out.println("No output file specified. Aborting.");
			System.exit(-1);
		}
		
		final File out = new File(cl.getOptionValue("out"));
		System.out.println("Generating output file " + out.getAbsolutePath());
		final PrintWriter writer = new PrintWriter(new FileOutputStream(out), true);
		
		final String[] imgs = cl.getArgs();
		writer.println("<html><head><title>");
		final String title = cl.getOptionValue("title", "Gallery");
		writer.println(title);
		writer.println("</title></head><body><h1>" + title + "</h1><ul>");
		
		for (int a = 0; a < imgs.length; a++) {
			final String srcFile = imgs[a];
			final File img = new File(srcFile);
			// Paths that do not exist are skipped without a message.
			if (img.exists()) {
				// relativize gives a relative link only when the image path lies under the output
				// file's URI path; otherwise the image's full file URI is written.
				final URI imgURI = out.toURI().relativize(img.toURI());
				writer.println("<li><a href=\"" + imgURI + "\">" + img.getName() + "</a>");
			}
		}
		
		writer.println("</ul></body></html>");
		writer.close();
		
		System.out.println("Done!");
	}
}
