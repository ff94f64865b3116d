/*
 * Reads Firefox profiles from a profiles.ini file: sections Profile0, Profile1 and so on are read
 * in order until one is missing, and each section with both Name and Path becomes an immutable
 * FirefoxProfile.
 */
package com.tallelin.util.mozilla;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.IniFile;

public class FirefoxProfile {
	private String name;
	private String path;
	private boolean defaultProfile;
	
	public static FirefoxProfile[] readProfiles(File iniFile) throws IOException {
		final IniFile ini = new IniFile(iniFile);
		int num = 0;
		final List list = new ArrayList();
		while (true) {
			// try the next profile
			final IniFile section = ini.getSection("Profile" + num);
			// Numbering must be continuous: if Profile1 is missing, Profile2 and later are never
			// read.
			if (section == null) {
				break; // no more profiles
			}
			
			// read the relevant fields
			final String name = section.getValue("Name", null);
			String path = section.getValue("Path", null);
			if (name != null && path != null) {
				// IsRelative defaults to "1", so a path without it is resolved against the ini
				// file's folder: an ini in /p with Path abc gives the canonical /p/abc.
				final boolean isRelative = section.getValue("IsRelative", "1").equals("1");
				if (isRelative) {
					path = new File(iniFile.getParentFile(), path).getCanonicalPath();
				}
				
				// Only the value "1" marks a default; several sections may carry it.
				final boolean dft = section.getValue("Default", "0").equals("1");
				list.add(new FirefoxProfile(name, path, dft));
			}
			num++;
		}
		
		return (FirefoxProfile[]) list.toArray(new FirefoxProfile[list.size()]);
	}
	
	public static void main(String[] args) throws Exception {
		final FirefoxProfile[] profiles = FirefoxProfile.readProfiles(new File(args[0]));
		for (int a = 0; a < profiles.length; a++) {
			final FirefoxProfile profile = profiles[a];
			System.out.println(profile);
		}
	}
	
	private FirefoxProfile(String name, String path, boolean dft) {
		this.name = name;
		this.path = path;
		this.defaultProfile = dft;
	}
	
	public String getName() {
		return this.name;
	}
	
	/**
	 * Joins the profile directory with cookies.txt; the file's existence is not checked.
	 */
	public String getCookiesPath() {
		return this.path + File.separator + "cookies.txt";
	}
	
	public boolean isDefault() {
		return this.defaultProfile;
	}
	
	public String toString() {
		return this.name + (this.defaultProfile ? " <default>" : "") + " (" + this.path + ")";
	}
}
