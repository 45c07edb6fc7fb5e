// Stand-in for the engine's message library: the base of the parsed FIX messages.
package com.dalnelin.coppelia;

/**
 * A parsed FIX message. Message types without a class of their own are parsed into this class;
 * absent String fields are "" and absent numbers -2.
 */
public class MessageObject {
    public Header header = new Header();
}
