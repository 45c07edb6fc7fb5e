/*
 * Presents a byte array as a pull source stream that can seek. index is the read position from 0
 * to length; read copies bytes from there and advances it, while seek and tell set and report it.
 * started is only checked to print a warning, so reads go ahead either way.
 */
package com.dalnelin.fixometer;

import java.io.IOException;

import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PullSourceStream;
import javax.media.protocol.Seekable;

public class ByteArraySourceStream
        implements PullSourceStream,Seekable
{
	protected ContentDescriptor cd;
	protected byte[]            data;
	protected long              length;
	protected long              index;
	protected boolean           started = false;
        protected static final boolean DEBUG = false;

	public ByteArraySourceStream(ContentDescriptor cd, byte[] data, long length)
		{
			this.cd = cd;
			this.data = data;
			this.length = length;
			index = 0;
		}

	public void start()
		{
			started = true;
		}

	public void stop()
		{
			started = false;
		}

	public Object[] getControls()
		{
			return (new Object[0]);
		}

	public Object getControl(String controlType)
		{
			return (null);
		}

	public ContentDescriptor getContentDescriptor()
		{
			return (cd);
		}

	public long getContentLength()
		{
			return (length);
		}

	public boolean endOfStream()
		{
			// The stream is at its end once the index reaches length. Since data is in memory,
			// reads never block.
			if (index >= length)
			{
				return (true);
			}
			else
			{
				return (false);
			}
		}

	public boolean willReadBlock()
		{
			return (false);
		}

	protected final boolean simulateLosses = false;
	protected final boolean simulateError = false;

	// This is where all of the work goes to load the data
	public int read(byte[] buffer, int offset, int nToRead)
			throws IOException
		{
			if (! started)
			{
				System.out.println("Error: Data Source hasn't been started yet. Continuing anyway");
			}

			// A zero-byte request returns 0 before the end check, so it never reports end of
			// stream.
			if (nToRead == 0)
			{
				return (0);
			}

			if (endOfStream())
			{
				return (-1);
			}

			// The copy is capped at what remains. For example, with length 10, index 8 and nToRead
			// 5, two bytes are copied, index becomes 10, and the next read returns -1.
			long bytesAvailable = length - index;

			if (nToRead < bytesAvailable)
			{
				bytesAvailable = nToRead;
			}

			// the destination array may be null, as a way of skipping
			if (buffer != null)
			{
				System.arraycopy(data, (int)index, buffer, offset, (int)bytesAvailable);
			}

			// The index advances even when buffer is null, so a null buffer skips bytes without
			// copying them.
			index += bytesAvailable;

			return ((int)bytesAvailable);
		}

	public long seek(long where)
		{
			// A position at or past the end becomes length-1, so with length 10 a seek to 15 lands
			// on 9. A negative position becomes 0.
			if (where < length)
			{
				index = where;
			}
			else
			{
				index = length-1;
			}

			if (where < 0)
			{
				index = 0;
			}

			return (index);
		}

	public long tell()
		{
			return (index);
		}

	public boolean isRandomAccess()
		{
			return (true);
		}
}
