/*
 * Multipart entity that reports upload progress by wrapping the stream it is written to in a
 * counting filter stream. Each write adds its byte count to a running total and passes that total,
 * not the increment, to the listener.
 */
package com.bokecc.basic.rpc;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * 多文件上传 .
 *
 */
public class ProgressMultipartEntity extends MultipartEntity {
	public interface ProgressListener {

		public void onProgress(long count);

	}

	public static class ProgressOutputStream extends FilterOutputStream {
		private long bytesWritten;

		private final ProgressListener listener;

		public ProgressOutputStream(OutputStream outputStream,
				ProgressListener listener) {
			super(outputStream);
			this.listener = listener;
			this.bytesWritten = 0;
		}

		@Override
		public void write(byte[] buffer, int offset, int length)
				throws IOException {
			// Writing to out directly rather than through super keeps each byte counted once,
			// since the array write in FilterOutputStream would route every byte through the
			// overridden write(int).
			out.write(buffer, offset, length);
			bytesWritten += length;
			if (listener != null) {
				listener.onProgress(bytesWritten);
			}
		}

		@Override
		public void write(int oneByte) throws IOException {
			out.write(oneByte);
			bytesWritten += 1;
			if (listener != null) {
				listener.onProgress(bytesWritten);
			}
		}
	}

	private final ProgressListener listener;

	public ProgressMultipartEntity(HttpMultipartMode mode, String aBoundary,
			Charset charset, ProgressListener listener) {
		super(mode, aBoundary, charset);
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new ProgressOutputStream(outstream, listener));
	}
}
