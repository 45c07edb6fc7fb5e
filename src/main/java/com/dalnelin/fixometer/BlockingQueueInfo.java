/*
 * Adds blocking-queue counters to the common queue fields: put and get failures, in and out rates,
 * and the get count. fromString parses one status line into an instance, passing the shared fields
 * to QueueInfo. toString extends the parent's text with these fields.
 */
package com.dalnelin.fixometer;

import java.util.StringTokenizer;

//===========================================================================
class BlockingQueueInfo extends QueueInfo
//===========================================================================
{
    private int putFailCount_;
    private int getFailCount_;
    private int inTPS_;
    private int outTPS_;
    private int getCount_;

//---------------------------------------------------------------------------
    BlockingQueueInfo(String name, int top, int bottom, int size, int sleepCount,
                      int putFailCount, int getFailCount, int inTPS, int outTPS, int getCount)
//---------------------------------------------------------------------------
    {
        super(name, top, bottom, size, sleepCount);

        putFailCount_ = putFailCount;
        getFailCount_ = getFailCount;
        inTPS_ = inTPS;
        outTPS_ = outTPS;
        getCount_ = getCount;
    }

//---------------------------------------------------------------------------
    public String toString()
//---------------------------------------------------------------------------
    {
        StringBuffer sb = new StringBuffer(super.toString());
        sb.append(" putFailCount=");
        sb.append(putFailCount_);
        sb.append(" getFailCount=");
        sb.append(getFailCount_);
        sb.append(" inTPS=");
        sb.append(inTPS_);
        sb.append(" outTPS=");
        sb.append(outTPS_);
        sb.append(" getCount=");
        sb.append(getCount_);
        return(sb.toString());
    }

//---------------------------------------------------------------------------
    static BlockingQueueInfo fromString(String str)
//---------------------------------------------------------------------------
    {
        // skip the two-character prefix
        str = str.substring(2);

        // get the queue name
        String name = str.substring(0, str.indexOf("in/out")).trim();
        // The rest of the line is cut by the name's length, so it starts just after the name, at
        // the space before "in/out".
        str = str.substring(name.length());

        // get the rest of the tokens
        StringTokenizer st = new StringTokenizer(str, "[] ");
        String inOutToken = st.nextToken();
        // The text after '=' is split on '/', so a token "in/out=5/3" gives inTPS 5 and outTPS 3.
        StringTokenizer inOutTokenizer =
            new StringTokenizer(inOutToken.substring(inOutToken.indexOf('=') + 1), "/");

        int inTPS = Integer.parseInt(inOutTokenizer.nextToken());
        int outTPS = Integer.parseInt(inOutTokenizer.nextToken());

        // The seven values are taken by position, in the order get count, size, sleep count, top,
        // bottom, put failures and get failures. A line with fields in another order would fill
        // the wrong fields, and one with fewer tokens makes nextToken throw.
        int getCount = ParseUtils.parseValueFromTagValuePair(st.nextToken());
        int size = ParseUtils.parseValueFromTagValuePair(st.nextToken());
        int sleepCount = ParseUtils.parseValueFromTagValuePair(st.nextToken());
        int top = ParseUtils.parseValueFromTagValuePair(st.nextToken());
        int bottom = ParseUtils.parseValueFromTagValuePair(st.nextToken());
        int putFailCount = ParseUtils.parseValueFromTagValuePair(st.nextToken());
        int getFailCount = ParseUtils.parseValueFromTagValuePair(st.nextToken());

        return(new BlockingQueueInfo(name, top, bottom, size, sleepCount,
                                     putFailCount, getFailCount, inTPS,
                                     outTPS, getCount));
    }

//---------------------------------------------------------------------------
    int getPutFailCount()
//---------------------------------------------------------------------------
    {
        return(putFailCount_);
    }

//---------------------------------------------------------------------------
    int getGetFailCount()
//---------------------------------------------------------------------------
    {
        return(getFailCount_);
    }

//---------------------------------------------------------------------------
    int getInTPS()
//---------------------------------------------------------------------------
    {
        return(inTPS_);
    }

//---------------------------------------------------------------------------
    int getOutTPS()
//---------------------------------------------------------------------------
    {
        return(outTPS_);
    }

//---------------------------------------------------------------------------
    int getGetCount()
//---------------------------------------------------------------------------
    {
        return(getCount_);
    }
}

//===========================================================================
