/*
 * Multi-byte values are built from single-byte reads that each throw EOFException at the end of
 * the stream, while skipBytes and toUnicodeString stop quietly at the end instead.
 */
package com.zenvivel.bookreader.bean.umd;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the little-endian values a UMD file is made of; text is UTF-16LE. Reading past the end
 * throws EOFException, which ends UMDDecoder's block loop.
 */
public class UMDInputStream extends FilterInputStream {

	public UMDInputStream(InputStream in) {
		super(in);
	}

	public int readUnsignedByte() throws IOException {
		int b = in.read();
		if (b < 0) {
			throw new EOFException();
		}
		return b;
	}

	public byte readByte() throws IOException {
		return (byte) readUnsignedByte();
	}

	public int readUnsignedShort() throws IOException {
		int lo = readUnsignedByte();
		int hi = readUnsignedByte();
		// The low byte comes first: bytes 0x34 then 0x12 give 0x1234.
		return (hi << 8) | lo;
	}

	public char readChar() throws IOException {
		return (char) readUnsignedShort();
	}

	public int readInt() throws IOException {
		int b0 = readUnsignedByte();
		int b1 = readUnsignedByte();
		int b2 = readUnsignedByte();
		int b3 = readUnsignedByte();
		// Bytes 01 00 00 00 give 1; a last byte of 0x80 or more yields a negative int.
		return (b3 << 24) | (b2 << 16) | (b1 << 8) | b0;
	}

	public void readFully(byte[] b) throws IOException {
		int n = 0;
		while (n < b.length) {
			int count = in.read(b, n, b.length - n);
			if (count < 0) {
				throw new EOFException();
			}
			n += count;
		}
	}

	public int skipBytes(int n) throws IOException {
		int skipped = 0;
		while (skipped < n) {
			long s = in.skip(n - skipped);
			if (s <= 0) {
				// A skip of zero is ambiguous, so one byte is read to tell the end of stream,
				// which returns a count below n, from a skip that made no progress.
				if (in.read() < 0) {
					break;
				}
				s = 1;
			}
			skipped += s;
		}
		return skipped;
	}

	/** The rest of the stream as UTF-16LE text. */
	public String toUnicodeString() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		// A trailing odd byte decodes as a replacement character.
		return new String(out.toByteArray(), "UTF-16LE");
	}
}
