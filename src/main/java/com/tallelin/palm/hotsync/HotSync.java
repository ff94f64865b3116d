package com.tallelin.palm.hotsync;

/**
 * HotSync is a non-instantiable utility class that provides methods for accessing HotSync information and methods.
 * This class is basically a Java wrapper for the HotSync manager API.
 */
public class HotSync {
	
	private static boolean libraryLoaded = false;
	
	static {
		try {
			System.loadLibrary("jni-hotsync");
			libraryLoaded = true;
		}
		catch (Error e) {/*ignore*/}
	}

	/**
	 * @param creatorId a 4 character long String that corresponds to the CreatorID field in PalmOS PRC files
	 * @return 0 if a conduit for the specified creatorId is installed
	 */
	private static native int doCheckConduit(String creatorId);
	
	/**
	 * @param creatorId String (4 characters long)
	 * @return true if HotSync Manager is installed and there is 
	 *     a conduit associated with creatorId, false otherwise.
	 */
	public static boolean isConduitInstalled(String creatorId) {
		if (creatorId.length() != 4) {
			throw new IllegalArgumentException("CreatorID must be 4 characters long.");
		}
		
		if (libraryLoaded) {
			return (doCheckConduit(creatorId) == 0) ? true : false;
		}
		
		return false;
	}
	
	private HotSync() {
		super();
	}
}
