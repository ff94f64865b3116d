package com.tallelin.palm.hotsync;

import java.io.Serializable;
import java.util.Arrays;

/**
 * User represents a single user known by the PalmOS HotSync manager.
 */
public class User implements Serializable {
	
	private static User[] users;
	
	static {
		try {
			System.loadLibrary("jni-hotsync");
			users = populate();
		}
		catch (Error e) {
			users = new User[0];
		}
	}
	
	/**
	 * Gets all users.
	 * @return User[]
	 */
	public static User[] getAll() {
		return users.clone();
	}
	
	/**
	 * Gets a user by his name.
	 * @param name
	 * @return User or null if no user with the specified name exists
	 */
	public static User getUser(String name) {
		for (int i = 0; i < users.length; i++) {
			if (users[i].name.equalsIgnoreCase(name)) {
				return users[i];
			}
		}
		return null;
	}
	
	/**
	 * Prints to standard output a list of users as returned by getAll().
	 * @param args
	 */
	public static void main(String[] args) throws Exception {
		User[] all = getAll();
		for (int i = 0; i < all.length; i++) {
			User user = all[i];
			System.out.println(user.name + " (" + user.path + ") " + Arrays.asList(user.slots));
		}
	}
	
	private static native User[] populate();
	
	private final int id;
	private final String name;
	private final String path;
	private final Slot[] slots;
	
	private User(int id, String name, String path, Slot[] slots) {
		this.id = id;
		this.name = name;
		this.path = path;
		this.slots = slots.clone();
		
		for (int i = 0; i < slots.length; i++) {
			slots[i].setUser(this);
		}
	}

	private native int doInstall(String prcPath);
	
	public int getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public String getPath() {
		return path;
	}
	
	public Slot getSlot(int index) {
		return slots[index];
	}
	
	public int getSlotCount() {
		return slots.length;
	}
	
	/**
	 * Installs the specified file to this user's RAM space.
	 * 
	 * @param prcPath String - File path to a PRC or PDB file that resides on the local machine
	 * @throws HotSyncException if an error occurs during installation.
	 */
	public void install(String prcPath) throws HotSyncException {
		int result = doInstall(prcPath);
		if (result != 0)
			throw new HotSyncException("Error installing to " + name + " [RAM]: " + result);
	}
}
