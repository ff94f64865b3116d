/*
 * Parses the HTML file named by the first argument with HtmlParser and streams the SAX events into
 * an XMLWriter on standard output, printing the page as XML.
 */
package com.tallelin.sunrise.tools;

import com.megginson.sax.XMLWriter;

import java.io.FileInputStream;
import java.io.PrintWriter;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import unnamed.HtmlParser;
import unnamed.StreamUtils;

public class HTMLOutput {
	public static void main(String args[]) throws Exception {
		FileInputStream in = null;
		try {
			final XMLReader parser = new HtmlParser();
			// A NekoHTML feature that balances tags treating the input as a document fragment.
			parser.setFeature("http://cyberneko.org/html/features/balance-tags/document-fragment", true);
			
			final XMLWriter writer = new XMLWriter(new PrintWriter(System.out, true));
			
			parser.setContentHandler(writer);
			
			in = new FileInputStream(args[0]);
			parser.parse(new InputSource(in));
			
		} finally {
			StreamUtils.closeQuietly(in);
		}
	}
}
