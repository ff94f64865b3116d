package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.Inflater;

/**
 * Test reader of a written document: the database header, the record list and each record's
 * header and (decompressed) data.
 */
public class PdbFile {
	public final byte[] bytes;
	public final String name, type, creator;
	public final int count;
	public final int[] offsets, uids;

	public PdbFile(byte[] bytes) throws IOException {
		this.bytes = bytes;
		int end = 0;
		while (bytes[end] != 0) end++;
		name = new String(bytes, 0, end, "ISO-8859-1");
		type = new String(bytes, 60, 4, "ISO-8859-1");
		creator = new String(bytes, 64, 4, "ISO-8859-1");
		count = u16(76);
		offsets = new int[count];
		uids = new int[count];
		for (int i = 0; i < count; i++) {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes, 78 + 8 * i, 8));
			offsets[i] = in.readInt();
			in.readByte();
			uids[i] = (in.readUnsignedByte() << 16) | in.readUnsignedShort();
		}
	}

	public int u16(int at) {
		return ((bytes[at] & 0xff) << 8) | (bytes[at + 1] & 0xff);
	}

	/** The raw bytes of record i. */
	public byte[] raw(int i) {
		int end = i + 1 < count ? offsets[i + 1] : bytes.length;
		byte[] b = new byte[end - offsets[i]];
		System.arraycopy(bytes, offsets[i], b, 0, b.length);
		return b;
	}

	/** The index of the record with the given uid, or -1. */
	public int indexOf(int uid) {
		for (int i = 0; i < count; i++) {
			if (uids[i] == uid) return i;
		}
		return -1;
	}

	/** The record type, from the record's header (byte 6). */
	public int recordType(int i) {
		return raw(i)[6] & 0xff;
	}

	/**
	 * The data of record i after the header and paragraph table, decompressed when its type says
	 * so: zlib when the index record (record 0) has version 2, else PalmDOC.
	 */
	public byte[] data(int i) throws Exception {
		byte[] r = raw(i);
		int paragraphs = ((r[2] & 0xff) << 8) | (r[3] & 0xff);
		int size = ((r[4] & 0xff) << 8) | (r[5] & 0xff);
		int start = 8 + 4 * paragraphs;
		byte[] d = new byte[r.length - start];
		System.arraycopy(r, start, d, 0, d.length);
		int t = r[6] & 0xff;
		if (t == 1 || t == 3 || t == 7) {
			d = u16(offsets[0] + 2) == 2 ? inflate(d) : undoc(d);
		}
		if (d.length != size) throw new AssertionError("size " + d.length + " != " + size);
		return d;
	}

	private static byte[] inflate(byte[] d) throws Exception {
		Inflater inf = new Inflater();
		inf.setInput(d);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!inf.finished()) {
			int n = inf.inflate(buf);
			if (n == 0 && inf.needsInput()) break;
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static byte[] undoc(byte[] d) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < d.length; i++) {
			int c = d[i] & 0xff;
			if (c >= 1 && c <= 8) {
				out.write(d, i + 1, c);
				i += c;
			} else if (c < 0x80) {
				out.write(c);
			} else if (c >= 0xc0) {
				out.write(' ');
				out.write(c ^ 0x80);
			} else {
				int pair = (c << 8) | (d[++i] & 0xff);
				int dist = (pair >> 3) & 0x7ff, len = (pair & 7) + 3;
				for (int k = 0; k < len; k++) {
					byte[] so = out.toByteArray();
					out.write(so[so.length - dist]);
				}
			}
		}
		return out.toByteArray();
	}
}
