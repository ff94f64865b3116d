package com.tallelin.palm.hotsync;

import java.io.Serializable;

/**
 * HotSyncUser represents a user known by the HotSync manager and provides methods for accessing HotSync user information.
 * This class is basically a Java wrapper for the HotSync user API.
 */
public class HotSyncUser implements Comparable, Serializable {
	
	private static boolean libraryLoaded = false;
	
	static {
		try {
			System.loadLibrary("jni-hotsync");
			libraryLoaded = true;
		}
		catch (Error e) {/*ignore*/}
	}
	
	private static HotSyncUser[] users = null;
	
	private static boolean initialized = false;
	
	private static native String getPath(String userName);
	
	private static native int getSlotCount(String userName);
	
	public static HotSyncUser getUser(String userName) {
		HotSyncUser[] all = getAll();
		for (int i = 0; i < all.length; i++) {
			HotSyncUser user = all[i];
			if (user.name.equalsIgnoreCase(userName)) {
				return user;
			}
		}
		return null;
	}
	
	private static native String[] getUsers();

	private static native int installToCard(String userName, String filePath);

	private static native int installToRAM(String userName, String filePath);

	private HotSyncUser() {
		super();
	}

	/**
	 * Dumps all HotSync users and their state to the Java VM command line.
	 */
	public static void main(String[] args) {
		HotSyncUser[] all = getAll();
		for (int i = 0; i < all.length; i++) {
			HotSyncUser user = all[i];
			System.out.println(user.getName() + " (Slot: " + user.hasSlot() + ", " + 
					"Path: " + user.getPath() + ")");
		}
	}








	private String name;
	private int slotCount;
	private String path;
	
	public static HotSyncUser[] getAll() {
		if (!initialized) {
			if (libraryLoaded == false) {
				users = new HotSyncUser[0];
				initialized = true;
				return users;/******** EARLY RETURN ********/
			}
			
			String[] userNames = getUsers();
			if (userNames == null) {
				userNames = new String[0];
			}
			
			users = new HotSyncUser[userNames.length];
			
			for (int i = 0; i < users.length; i++) {
				String userName = userNames[i];
				HotSyncUser user = new HotSyncUser();
				users[i] = user;
				user.name = userName;
				user.slotCount = getSlotCount(userName);
				user.path = getPath(userName);
			}

			initialized = true;
		}

		return users.clone();
	}
	
	public int hashCode() {
		int result = 17;
		result = 37 * result + this.name.hashCode();
		return result;
	}
	
	public int compareTo(Object object) {
		if (object == this) return 0;
		if (object == null) return 1;
		HotSyncUser converted = (HotSyncUser) object;
		return  this.name.compareTo(converted.name);
	}
	
	public boolean equals(Object object) {
		if (object == this) {
			return true;
		}
		if (object instanceof HotSyncUser == false) {
			return false;
		}
		HotSyncUser converted = (HotSyncUser) object;
		return (this.name.equals(converted.name));
	}
	
	public String getName() {
		return name;
	}
	
	public String getPath() {
		return path;
	}
	
	public boolean hasSlot() {
		return (this.slotCount > 0) ? true : false;
	}
	
	/**
	 * Installs the specified file to the memory card of this user.
	 * 
	 * @param prcPath String - File path to a PRC file that resides on the local machine
	 * @throws HotSyncException if an error occurs during installation.
	 */
	public synchronized void installToCard(String prcPath) throws HotSyncException {
		int result = installToCard(this.name, prcPath);
		if (result != 0) {
			throw new HotSyncException("Error installing to " + this.name + 
					" memory card: " + result);
		}
	}
	
	/**
	 * Installs the specified file to the RAM space of this user.
	 * 
	 * @param prcPath String - File path to a PRC or PDB file that resides on the local machine
	 * @throws HotSyncException if an error occurs during installation.
	 */
	public synchronized void installToRAM(String prcPath) throws HotSyncException {
		int result = installToRAM(this.name, prcPath);
		if (result != 0) {
			throw new HotSyncException("Error installing to " + this.name + 
					" RAM: " + result);
		}
	}
	
	public String toString() {
		return name;
	}
}
