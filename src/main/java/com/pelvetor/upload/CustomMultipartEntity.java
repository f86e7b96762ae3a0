/*
 * Wraps a multipart HTTP entity so that the bytes written for it are counted and reported to a
 * ProgressListener, and so that a cancel flag can stop the body mid-write. writeTo wraps the
 * caller's stream in the inner CountingOutputStream, which reads the enclosing entity's flag on
 * each write.
 */
package com.pelvetor.upload;

import android.content.Context;

import com.pelvetor.comtools.MM;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class CustomMultipartEntity extends MultipartEntity {

	/**
	 * Volatile because cancle is called from a thread other than the one writing the body, and the
	 * inner stream checks it on every write.
	 */
	volatile boolean beCancle = false;
	public void cancle(){
		beCancle=true;
	}
	public CustomMultipartEntity(Context c,final ProgressListener listener) {
		super();
		this.listener = listener;
		mContext=c;
	}

	Context mContext;
	public CustomMultipartEntity(Context c,final HttpMultipartMode mode, final ProgressListener listener) {
		super(mode);
		this.listener = listener;
	}

	public CustomMultipartEntity(Context c,final HttpMultipartMode mode, final String boundary, final Charset charset, final ProgressListener listener) {
		super(mode, boundary, charset);
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream, this.listener));
	}

	private final ProgressListener listener;

	public static interface ProgressListener {
		void transferred(long num);
	}

	public class CountingOutputStream extends FilterOutputStream {
		private final ProgressListener listener;
		private long transferred;

		public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
		}

		/**
		 * Reports the running total, not the chunk size: writes of 4096 then 1000 bytes give
		 * callbacks of 4096 then 5096. Once cancelled, the bytes are dropped and the underlying
		 * stream is closed.
		 */
		public void write(byte[] b, int off, int len) throws IOException {
			if (beCancle) {
				MM.sysout("Stream be cancle");
				close();
			}else{
				out.write(b, off, len);
				this.transferred += len;
				this.listener.transferred(this.transferred);				
			}

		}

		public void write(int b) throws IOException {
			if (beCancle) {
				close();
			}else{
				out.write(b);
				this.transferred++;
				this.listener.transferred(this.transferred);
			}

		}
	}
}
