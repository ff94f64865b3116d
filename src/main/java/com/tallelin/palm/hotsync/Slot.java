package com.tallelin.palm.hotsync;

import java.io.Serializable;

/**
 * Slot represents a single slot for a user. A slot has a media type, which is either
 * a VFS type or "pnps", which signifies the Palm Universal Connector slot. That is, a normal hot sync.
 */
public class Slot implements Serializable {
	
	/**
	 * "pnps" is the Palm Universal Connector slot. That is, a normal hot sync.
	 */
	public static final String UNIVERSAL_CONNECTOR = "pnps";
	
	private final String mediaType;
	private final int id;
	private final String name;
	private User user;
	
	private Slot(int id, String name, int fourCharCode) {
		this.id = id;
		this.name = name;
		char[] chars = new char[4];
		chars[0] = (char) (fourCharCode >> 24 & 0xFF);
		chars[1] = (char) (fourCharCode >> 16 & 0xFF);
		chars[2] = (char) (fourCharCode >> 8 & 0xFF);
		chars[3] = (char) (fourCharCode >> 0 & 0xFF);
		this.mediaType = String.valueOf(chars);
	}

	private native int doInstall(String prcPath);
	
	public int getId() {
		return id;
	}
	
	public String getMediaType() {
		return mediaType;
	}
	
	public String getName() {
		return name;
	}
	
	public User getUser() {
		return user;
	}
	
	/**
	 * Installs the specified file to this slot of the user it is associated with.
	 * 
	 * @param prcPath String - File path to a PRC or PDB file that resides on the local machine
	 * @throws HotSyncException if an error occurs during installation.
	 */
	public void install(String prcPath) throws HotSyncException {
		assert user != null;
		
		int result = doInstall(prcPath);
		if (result != 0) {
			throw new HotSyncException("Error installing to " + user.getName() + 
					" [" + this.name + "]: " + result);
		}
	}
	
	/**
	 * @return true if this slot is a VFS "slot", otherwise false
	 */
	public boolean isVFS() {
		return !(mediaType.equals(UNIVERSAL_CONNECTOR));
	}
	
	public void setUser(User user) {
		this.user = user;
	}
	
	public String toString() {
		return name;
	}
}
