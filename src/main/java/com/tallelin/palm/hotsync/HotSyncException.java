package com.tallelin.palm.hotsync;

import java.io.IOException;

/**
 * Signals that an operation of the HotSync manager, such as an installation, has failed.
 *
 * @see     java.io.IOException
 */

public class HotSyncException extends IOException {
    /**
     * Constructs an <code>HotSyncException</code> with the specified detail message.
     * The string <code>s</code> can be retrieved later by the 
     * <code>{@link java.lang.Throwable#getMessage}</code>
     * method of class <code>java.lang.Throwable</code>.
     *
     * @param   s   the detail message.
     */
    public HotSyncException(String s) {
		super(s);
    }
}
