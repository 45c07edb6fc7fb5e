// Stand-in for the engine's client library: receives the events of one file transfer.
package com.dalnelin.appia.xfer;

import java.util.EventListener;

public interface XFerListener extends EventListener
{
    void xferOccurred(XFerEvent xe);
}
