/*
 * A multipart request body that reports upload progress and can be stopped partway. writeTo wraps
 * the target stream in a ProgressOutputStream. That stream passes each write through, adds its
 * length to a running total and hands the total to the listener. Once cancel() has been called,
 * the next write closes the stream instead.
 */
package com.pelvetor.upload;

import android.content.Context;

import com.pelvetor.comtools.Logger;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class UploadEntity extends MultipartEntity {
	private final ProgressListener listener;
	boolean cancelled = false;
	Context context;

	public static interface ProgressListener {
		void onProgress(long progress);
	}

	public UploadEntity(Context context, final ProgressListener listener) {
		super();
		this.listener = listener;
		this.context = context;
	}

	public void cancel() {
		this.cancelled = true;
	}

	public class ProgressOutputStream extends FilterOutputStream {
		private final ProgressListener listener;
		/**
		 * Counts every byte of the multipart body, including boundaries and part headers, so the
		 * total can exceed the file's size.
		 */
		private long bytesWritten;

		public ProgressOutputStream(final OutputStream out,
				ProgressListener progressListener) {
			super(out);
			listener = progressListener;
			bytesWritten = 0;
		}

		@Override
		public void write(byte[] buffer, int offset, int length)
				throws IOException {
			// A write after cancel sends nothing and reports no progress.
			if (cancelled) {
				Logger.log("Stream be cancle");
				close();
				return;
			}
			out.write(buffer, offset, length);
			bytesWritten += length;
			listener.onProgress(bytesWritten);
		}

		@Override
		public void write(int oneByte) throws IOException {
			if (cancelled) {
				close();
				return;
			}
			out.write(oneByte);
			bytesWritten += 1;
			listener.onProgress(bytesWritten);
		}
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new ProgressOutputStream(outstream, listener));
	}
}
