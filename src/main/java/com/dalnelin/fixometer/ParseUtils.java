/*
 * Returns the integer after the first '=' in a tag=value pair; without '=', the whole string is
 * parsed.
 */
package com.dalnelin.fixometer;

class ParseUtils
{
    static int parseValueFromTagValuePair(String pair)
    {
        return Integer.parseInt(pair.substring(pair.indexOf('=') + 1));
    }
}
