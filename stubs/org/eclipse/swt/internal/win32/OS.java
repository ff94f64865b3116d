package org.eclipse.swt.internal.win32;

/**
 * Stand-in for SWT's Windows-only OS class, which Desktop uses to close the splash window of the
 * Windows launcher (its handle comes as -splashhandle). SWT for GTK has no such class, and off
 * Windows there is no splash window to close, so SendMessage does nothing.
 */
public class OS {
	public static final int WM_CLOSE = 0x0010;

	public static int SendMessage(int hWnd, int msg, int wParam, int lParam) {
		return 0;
	}
}
