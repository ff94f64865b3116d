package com.tallelin.util.win32;

/**
 * Stand-in for Sunrise's Windows helper, whose native broadcastMessage registers a window
 * message under the given name and broadcasts it to all top-level windows. Off Windows there are
 * no such windows to tell, so it does nothing.
 */
public class Win32 {
	public static void broadcastMessage(String message) {
	}
}
