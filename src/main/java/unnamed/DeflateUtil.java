package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Static helpers only; no instances.
 */
public class DeflateUtil {
	private DeflateUtil() {
	}

	/**
	 * Compresses a byte array with back-references into a sliding window,
	 * one-byte tokens and runs of special bytes, working in 4k blocks.
	 */
	public static byte[] compress(byte[] buf) {
		try {
			// Block control: blocks are at most 4k.
			final int BLOCK_SIZE = 4096;
			int bufferLength = buf.length;
			// Ceiling division: 10000 bytes give 2 + 1 = 3 blocks of 4096, 4096 and 1808 bytes.
			int nBlocks = (bufferLength / BLOCK_SIZE)
					+ ((bufferLength % BLOCK_SIZE) > 0 ? 1 : 0);
			ByteArrayOutputStream encodedStream = new ByteArrayOutputStream();
			for (int blockNumber = 0; blockNumber < nBlocks; blockNumber++) {
				// bufferLength holds the bytes still to copy, so the last block gets the
				// remainder.
				int size = ((bufferLength < BLOCK_SIZE) ? bufferLength
						: BLOCK_SIZE);
				byte[] block = new byte[size];
				System.arraycopy(buf, blockNumber * BLOCK_SIZE, block, 0, size);
				// Each block is encoded on its own, so back-references never cross a block
				// boundary.
				encodedStream.write(encodeRuns(block));
				bufferLength -= size;
			}
			return encodedStream.toByteArray();
		} catch (IOException exc) {
			throw new RuntimeException(exc.getClass() + ": " + exc.getMessage());
		}
	}

	/**
	 * Compresses the runs within a byte array. Returns an array of bytes
	 * containing the encoded block.
	 */
	private static byte[] encodeRuns(byte[] buf) {
		ByteArrayOutputStream encodedStream = new ByteArrayOutputStream();
		for (int i = 0; i < buf.length; i++) {
			int c = 0xFF & buf[i];
			int d = 0; // Next byte
			int runLength = 0;
			if (i < (buf.length - 1)) {
				d = 0xFF & buf[i + 1];
			}
			// Repeat text out of the sliding window where possible.
			if (i > 2 && i < (buf.length - 3)) {
				// The window reaches back at most 2047 bytes, so the offset fits in 11 bits.
				int beginningOfWindow = ((i > 2047) ? (i - 2047) : 0);
				int index = findMatch(buf, beginningOfWindow, i
						- beginningOfWindow);
				if (index >= 0) {
					int len = 3;// Find full length of matching substring
					// Length is capped at 10 to fit 3 bits as len - 3, and the copied source must
					// stay before position i.
					while (i + len < buf.length && buf[i + len] == buf[index + len]
						&& index + len < i && len < 10) {
						len++;
					}
					/*
					 * format: 1 bit type 1 (repeat) 11 bits offset, up to 2048
					 * 3 bits length, 3-10
					 */
					int offset = (i - index);
					// For example, offset 5 and length 4 give b1 = 41, written as 0x80 then 0x29.
					int b1 = (offset << 3) | (len - 3);
					encodedStream.write(0x80 | (b1 >>> 8));
					encodedStream.write(b1 & 0xFF);
					i += len - 1;
					continue;
				}
			}
			// Use one-byte token for a space followed by a byte in 0x40-0x7F
			if (c == 32 && d >= '@' && d <= 127) {
				/* format: 1 bit type (type 1) 7 bits character code */
				encodedStream.write(0x80 | d);
				i++;
				continue;
			}
			// Copy runs of bytes above 127 or in 1-8 with a length prefix.
			if ((c > 127 || (c >= 1 && c <= 8))) {
				runLength = 1;
				// A run holds at most 8 bytes, so its prefix byte is 1 to 8, the same range that
				// marks run bytes.
				for (int j = i + 1; j < buf.length && j < i + 8; j++) {
					int e = 0xFF & buf[j];
					if ((e > 127) || (e >= 1 && e <= 8)) {
						runLength++;
					} else {
						break;
					}
				}
				//Output a byte with the run length, then the run itself.
				encodedStream.write(runLength);
				encodedStream.write(buf, i, runLength);
				i += (runLength - 1);
			} else {
				// All other bytes are copied unchanged.
				encodedStream.write(c);
			}
		}
		return encodedStream.toByteArray();
	}

	/**
	 * Finds the start of a matching substring in a sliding window within a byte
	 * array. Returns -1 if there is no match.
	 */
	private static int findMatch(byte[] buf, int startInclusive, int length) {
		// Candidates are checked from nearest to farthest, so the smallest offset wins. All three
		// compared bytes lie before the target.
		int end = startInclusive + length - 3;
		int beginningOfTarget = startInclusive + length;
		for (int i = end - 1; i >= startInclusive; i--) {
			if (buf[i] == buf[beginningOfTarget]
					&& buf[i + 1] == buf[beginningOfTarget + 1]
					&& buf[i + 2] == buf[beginningOfTarget + 2]) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Compresses a byte array using the deflate algorithm.
	 */
	public static byte[] deflate(byte[] buf, int level) {
		try {
			// Writes a zlib-format stream. The level follows Deflater, from 0 to 9 or -1 for the
			// default.
			ByteArrayOutputStream finalStream = new ByteArrayOutputStream(buf.length);
			DeflaterOutputStream zos = new DeflaterOutputStream(finalStream, new Deflater(level));
			zos.write(buf);
			zos.finish();
			zos.close();
			return finalStream.toByteArray();
		} catch (IOException exc) {
			//shouldn't happen.
			throw new RuntimeException(exc);
		}
	}
}
