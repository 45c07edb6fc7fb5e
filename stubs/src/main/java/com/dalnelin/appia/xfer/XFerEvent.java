// Stand-in for the engine's client library: an event of a file transfer. Types: 0 data chunk,
// 1 download complete, 2 not enabled on the server, 3 server cannot read/write the file, 4 aborted,
// 5 upload complete, 6 file not found, 7 cannot connect.
package com.dalnelin.appia.xfer;

import java.util.EventObject;

public class XFerEvent extends EventObject
{
    private int type_;
    private byte[] data_;
    private int chunkNum_;
    private int totalBytes_;

    public XFerEvent(Object source, int type, byte[] data, int chunkNum, int totalBytes)
    {
        super(source);
        type_ = type;
        data_ = data;
        chunkNum_ = chunkNum;
        totalBytes_ = totalBytes;
    }

    public int getType()
    {
        return type_;
    }

    public byte[] getData()
    {
        return data_;
    }

    /** 1-based; chunks are 1024 bytes except the last */
    public int getChunkNum()
    {
        return chunkNum_;
    }

    public int getTotalBytes()
    {
        return totalBytes_;
    }
}
