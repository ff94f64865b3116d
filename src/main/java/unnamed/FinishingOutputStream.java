/*
 * Wraps a stream so that finish runs after close, but only when no write has thrown. Each write
 * overload records the failure before rethrowing it.
 */
package unnamed;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class FinishingOutputStream extends FilterOutputStream {
	private boolean failed;

	public FinishingOutputStream(OutputStream out) {
		super(out);
	}

	public void close() throws IOException {
		// The superclass close flushes and closes the wrapped stream before finish runs. If that
		// close throws, finish is skipped.
		super.close();
		if (!failed) {
			finish();
		}
	}

	public abstract void finish() throws IOException;

	public void write(byte[] b) throws IOException {
		try {
			super.write(b);
		} catch (IOException e) {
			failed = true;
			throw e;
		}
	}

	public void write(byte[] b, int off, int len) throws IOException {
		try {
			super.write(b, off, len);
		} catch (IOException e) {
			failed = true;
			throw e;
		}
	}

	public void write(int b) throws IOException {
		try {
			super.write(b);
		} catch (IOException e) {
			failed = true;
			throw e;
		}
	}
}
