/*
 * Prints every entry of the application's disk cache with its URL and metadata, then counts the
 * distinct URL hash codes and how many occurred more than once. The cache is opened before
 * iterating and closed in a finally block.
 */
package com.tallelin.sunrise.tools;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import unnamed.AppContext;
import unnamed.DiskCache;
import unnamed.CachedLink;

public class CacheInfo {
	public static void main(String[] args) throws Exception {
		final AppContext appCon = AppContext.getInstance();
		final DiskCache cache = appCon.getDiskCache();
		try {
			final Set hashcodes = new HashSet();
			final Set duplicates = new HashSet();
			cache.open();
			for (Iterator i = cache.iterator(); i.hasNext(); ) {
				final CachedLink link = (CachedLink) i.next();
				System.out.println(link.getUrl());
				final Integer code = new Integer(link.getUrl().hashCode());
				// Equal hash codes count once, so two different URLs sharing a hashCode raise the
				// duplicate count and lower the total, which counts hash codes rather than
				// entries.
				if (hashcodes.contains(code)) {
					duplicates.add(code);
				} else {
					hashcodes.add(code);
				}
				
				final long tm = link.getLastAccessed();
				long l = -1L;
				// -1 marks a missing time and is printed as null.
				Date lastAccessed = tm == -1 ? null : new Date(tm);
				Date expires = (l = link.getExpiresAt()) == -1L ? null : new Date(l);
        		System.out.println("Last accessed: " + lastAccessed);
        		System.out.println("Expires: " + expires);
        		System.out.println("MIME type: " + link.getMimeType());
        		System.out.println("Last Modified: " + link.getLastModified());
        		System.out.println("ETag: " + link.getEtag());
        		
        		System.out.println();
			}
			
			System.out.println("Total no. of URLs: " + hashcodes.size());
			System.out.println("Duplicate hash codes: " + duplicates.size());
			
		} finally {
			cache.close();
		}
	}
}
