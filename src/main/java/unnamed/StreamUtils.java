package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers: null-safe closing that swallows IOException, and copying.
 */
public class StreamUtils
{
	private StreamUtils()
	{
	}

	public static void close(Closeable c)
	{
		closeQuietly(c);
	}

	public static void closeQuietly(Closeable c)
	{
		if (c == null)
			return;
		try
		{
			c.close();
		}
		catch (IOException e)
		{
			// ignored
		}
	}

	/**
	 * Copies the input to its end into the output; neither stream is closed.
	 */
	public static void copy(InputStream in, OutputStream out, int bufSize) throws IOException
	{
		byte[] buf = new byte[bufSize];
		int n;
		while ((n = in.read(buf)) != -1)
			out.write(buf, 0, n);
	}
}
