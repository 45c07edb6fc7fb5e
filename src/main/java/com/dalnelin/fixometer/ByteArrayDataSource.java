/*
 * Serves a byte array to the Java Media Framework as a pull data source with one stream. connect,
 * start and getStreams each create the one ByteArraySourceStream on first use and share it after
 * that. start and stop switch that stream on and off. connect refuses to proceed when there are no
 * bytes.
 */
package com.dalnelin.fixometer;

import java.io.IOException;

import javax.media.Duration;
import javax.media.Time;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.Positionable;
import javax.media.protocol.PullDataSource;
import javax.media.protocol.PullSourceStream;

//=======================================
public class ByteArrayDataSource
        extends PullDataSource
        implements Positionable
//=======================================

{
	protected ContentDescriptor contentDescriptor = null;
	protected byte[]            data = null;
	protected long              length = 0;
	protected ByteArraySourceStream   sourceStream = null;
	protected PullSourceStream[]      pullStreams = null;

	public ByteArrayDataSource(ContentDescriptor cd, byte[] data, long length)
		{
			contentDescriptor = cd;

			this.data = data;
			this.length = length;
		}

	public Object[] getControls()
		{
			return (new Object[0]);
		}

	public Object getControl(String controlType)
		{
			return (null);
		}

	public Time getDuration()
		{
			return (Duration.DURATION_UNKNOWN);
		}

	public String getContentType()
		{
			if (contentDescriptor != null)
			{
				return (contentDescriptor.getContentType());
			}
			else
			{
				// With no content descriptor, a fixed placeholder type is returned instead of
				// null.
				return ("UnknownContent");
			}
		}

	public void connect()
			throws IOException
		{
			// A null array or a length under 1 is reported as an IOException, so a player cannot
			// connect to an empty source.
			if (data == null || length < 1)
			{
				throw new IOException("No data available");
			}

			if (sourceStream == null)
			{
				sourceStream = new ByteArraySourceStream(contentDescriptor, data, length);
			}
		}

	public void disconnect()
		{
		}

	public void start()
		{
			if (sourceStream == null)
				sourceStream = new ByteArraySourceStream(contentDescriptor, data, length);

			sourceStream.start();
		}

	public void stop()
			throws IOException
		{
			if (sourceStream != null)
			{
				sourceStream.stop();
			}
		}

	public PullSourceStream[] getStreams()
		{
			if (pullStreams == null)
			{
				// The one-element stream array is built once and cached, so every call returns the
				// same array and stream.
				pullStreams = new PullSourceStream[1];

				if (sourceStream == null)
				{
					sourceStream = new ByteArraySourceStream(contentDescriptor, data, length);
				}

				pullStreams[0] = sourceStream;
			}

			return (pullStreams);
		}

	public Time setPosition(Time where, int rounding)
		{
			// The requested time and rounding are ignored: the stream always rewinds to byte 0, is
			// started again, and time zero is returned.
			sourceStream.seek(0l);
			start();
			return (new Time(0l));
		}

	public boolean isRandomAccess()
		{
			return (false);
		}

}
