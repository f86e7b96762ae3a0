/*
 * Gives a RandomAccessFile one window of the file held in a byte array, so that reads and writes
 * touch the array and not the disk for each byte. The window covers bufferStart up to bufferEnd,
 * position is the logical file pointer, and filePosition tracks where the underlying file pointer
 * really sits, so that redundant native seeks can be skipped. seek moves the window: it flushes
 * changed bytes, realigns, and refills from disk. flush and close write the changed bytes back
 * through the superclass.
 */
package com.pelvetor.download;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public final class BufferedRandomAccessFile extends RandomAccessFile {
    private String path;
    private long filePosition;
    private long bufferStart, bufferEnd, position, bufferLimit;
    private boolean dirty, eof, written;
    private byte[] buffer;

    public BufferedRandomAccessFile(File file, String mode) throws FileNotFoundException {
        this(file, mode, 0);
    }

    public BufferedRandomAccessFile(File file, String mode, int size) throws FileNotFoundException {
        super(file, mode);
        this.path = file.getAbsolutePath();
        this.initBuffer(size);
    }

    private void initBuffer(int size) {
        this.dirty = this.eof = false;
        this.bufferStart = this.position = this.bufferEnd = this.filePosition = 0L;
        // The array never holds fewer than 65536 bytes: a size of 0 gives 65536, and 100000 gives
        // 100000.
        this.buffer = new byte[(size > 65536) ? size : 65536];
        this.bufferLimit = 65536;
    }

    public void close() throws IOException {
        try {
            // The array is released and the file is closed in finally, so the handle closes even
            // when the flush throws.
            this.flush();
        } finally {
            this.buffer = null;
            super.close();
        }
    }

    public void flush() throws IOException {
        this.flushBuffer();
    }

    private void flushBuffer() throws IOException {
        if (this.dirty) {
            if (this.filePosition != this.bufferStart) super.seek(this.bufferStart);
            // Only the bytes from bufferStart up to position are written, so moving position
            // backward first needs a flush, or later changes in the window would be lost.
            int len = (int) (this.position - this.bufferStart);
            super.write(this.buffer, 0, len);
            this.filePosition = this.position;
            this.dirty = false;
        }
    }

    private int fillBuffer() throws IOException {
        int cnt = 0;
        int rem = this.buffer.length;
        // A single read may return fewer bytes than asked for, so this loops until the array is
        // full or the end of the file is reached.
        while (rem > 0) {
            int n = super.read(this.buffer, cnt, rem);
            if (n < 0) break;
            cnt += n;
            rem -= n;
        }
        if (cnt < 0) {
            this.eof = (cnt < this.buffer.length);
            if (this.eof) Arrays.fill(this.buffer, cnt, this.buffer.length, (byte) -1);
        }
        this.filePosition += cnt;
        return cnt;
    }

    public void seek(long pos) throws IOException {
        // When the target lies outside the window, the window is replaced. Example: pos 70000
        // masks down to bufferStart 65536.
        if (pos >= this.bufferEnd || pos < this.bufferStart) {
            this.flushBuffer();
            // Buffer start is aligned down to a 64 KiB boundary.
            this.bufferStart = (pos & 0xFFFFFFFFFFFF0000l);
            this.bufferLimit = this.bufferStart + this.buffer.length;
            if (this.filePosition != this.bufferStart) {
                super.seek(this.bufferStart);
                this.filePosition = this.bufferStart;
            }
            // bufferEnd marks the valid bytes read, which falls short of bufferLimit near the end
            // of the file.
            this.bufferEnd = this.bufferStart + fillBuffer();
        } else if (pos < this.position) {
            this.flushBuffer();
        }
        this.position = pos;
    }

    public long getFilePointer() {
        return this.position;
    }

    public long length() throws IOException {
        // position can be past the physical length after buffered writes that are not yet flushed.
        return Math.max(this.position, super.length());
    }

    public int read() throws IOException {
        // Past the valid bytes, the window is reloaded at position. If it is still empty there,
        // the file has ended.
        if (this.position >= this.bufferEnd) {
            if (this.eof) return -1;
            this.seek(this.position);
            if (this.position == this.bufferEnd) return -1;
        }
        byte res = this.buffer[(int) (this.position - this.bufferStart)];
        ++this.position;
        // Masking maps the byte to 0..255, so a stored -1 is not mistaken for end of file.
        return res & 255;
    }

    public int read(byte b[]) throws IOException {
        return this.read(b, 0, b.length);
    }

    public int read(byte b[], int off, int len) throws IOException {
        if (this.position >= this.bufferEnd) {
            if (this.eof) return -1;
            this.seek(this.position);
            if (this.position == this.bufferEnd) return -1;
        }
        // At most the bytes left in the current window are copied, so a caller can get fewer than
        // len.
        int rem = (int) (this.bufferEnd - this.position);
        len = Math.min(len, rem);
        int idx = (int) (this.position - this.bufferStart);
        System.arraycopy(this.buffer, idx, b, off, len);
        this.position += len;
        return len;
    }

    public void write(int y) throws IOException {
        if (this.position >= this.bufferEnd) {
            if (this.eof && this.bufferEnd < this.bufferLimit) {
                ++this.bufferEnd;
            } else {
                this.seek(this.position);
                // At the end of the file, the valid region grows by one so that the new byte
                // counts as data.
                if (this.position == this.bufferEnd) ++this.bufferEnd;
            }
        }
        this.buffer[(int) (this.position - this.bufferStart)] = (byte) y;
        ++this.position;
        this.written = this.dirty = true;
    }

    public void write(byte[] b) throws IOException {
        this.write(b, 0, b.length);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        // writeToBuffer stops at the end of the window, so the loop continues and each later pass
        // reloads the next window through seek.
        while (len > 0) {
            int n = this.writeToBuffer(b, off, len);
            off += n;
            len -= n;
            this.written = this.dirty = true;
        }
    }

    private int writeToBuffer(byte[] b, int off, int len) throws IOException {
        if (this.position >= this.bufferEnd) {
            if (this.eof && this.bufferEnd < this.bufferLimit) {
                this.bufferEnd = this.bufferLimit;
            } else {
                this.seek(this.position);
                // At the end of the file, the valid region stretches to the window limit so a long
                // write can fill the rest of the array.
                if (this.position == this.bufferEnd) this.bufferEnd = this.bufferLimit;
            }
        }
        int rem = (int) (this.bufferEnd - this.position);
        len = Math.min(len, rem);
        int idx = (int) (this.position - this.bufferStart);
        System.arraycopy(b, off, this.buffer, idx, len);
        this.position += len;
        return len;
    }
}
