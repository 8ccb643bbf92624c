/*
 * Wraps another output stream, forwarding every write, flush and close to it while counting the
 * bytes written; after each write the count becomes a whole percentage of the total given at
 * construction, and the listener is called only when that percentage changes.
 */
package com.bratero.shop.dao.connection;

import java.io.IOException;
import java.io.OutputStream;

public class FZOutputStreamProgress extends OutputStream {
	private final OutputStream _outstream;
	private long _bytesWritten = 0;
	private long _totalWritten = 0;
	private FZOnProgressListener _listener;
	/**
	 * Starts at -1, which no computed percentage equals, so the first write always reports, even
	 * when the result is 0.
	 */
	private int _percent=-1;

	public FZOutputStreamProgress(OutputStream outstream, FZOnProgressListener listener, long total) {
		this._outstream = outstream;
		this._listener = listener;
		this._totalWritten = total;
		this._percent = -1;
	}

	@Override
	public void write(int b) throws IOException {
		this._outstream.write(b);
		this._bytesWritten++;
		updateProgress();

	}

	@Override
	public void write(byte[] b) throws IOException {
		this._outstream.write(b);
		this._bytesWritten += b.length;
		updateProgress();
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		this._outstream.write(b, off, len);
		this._bytesWritten += len;
		updateProgress();
	}

	@Override
	public void flush() throws IOException {
		this._outstream.flush();
	}

	@Override
	public void close() throws IOException {
		this._outstream.close();
	}

	public long getWrittenLength() {
		return this._bytesWritten;
	}
	
	private void updateProgress(){
		if(_listener!=null){
			
			// Long arithmetic with the multiplication first: 50 of 200 bytes gives 5000/200 = 25;
			// a total of 0 throws ArithmeticException.
			int percent = (int)( 100 * _bytesWritten /_totalWritten);
			if(_percent!=percent){
				_percent=percent;
				this._listener.onUpdateProgress(_percent);
			}
			
		}

	}
}
