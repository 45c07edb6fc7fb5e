/*
 * Holds one thread's status: its number, whether it is alive, its priority, whether it is a
 * daemon, and its name. fromString builds an instance from a whitespace-separated line, and the
 * getters feed the detail table. toString prints the same fields as tag=value pairs for logging.
 */
package com.dalnelin.fixometer;

import java.util.StringTokenizer;

//===========================================================================
class AppiaThreadInfo
//===========================================================================
{
    private int threadNum_;
    private boolean alive_;
    private int priority_;
    private boolean daemon_;
    private String name_;

//---------------------------------------------------------------------------
    AppiaThreadInfo(int threadNum, boolean alive, int priority, boolean daemon, String name)
//---------------------------------------------------------------------------
    {
        threadNum_ = threadNum;
        alive_ = alive;
        priority_ = priority;
        daemon_ = daemon;
        name_ = name;
    }

//---------------------------------------------------------------------------
    public String toString()
//---------------------------------------------------------------------------
    {
        StringBuffer sb = new StringBuffer();
        sb.append("threadNum=");
        sb.append(threadNum_);
        sb.append(" alive=");
        sb.append(alive_);
        sb.append(" priority=");
        sb.append(priority_);
        sb.append(" daemon=");
        sb.append(daemon_);
        sb.append(" name=");
        sb.append(name_);
        return(sb.toString());
    }

//---------------------------------------------------------------------------
    int getThreadNum()
//---------------------------------------------------------------------------
    {
        return(threadNum_);
    }

//---------------------------------------------------------------------------
    boolean isAlive()
//---------------------------------------------------------------------------
    {
        return(alive_);
    }

//---------------------------------------------------------------------------
    int getPriority()
//---------------------------------------------------------------------------
    {
        return(priority_);
    }

//---------------------------------------------------------------------------
    boolean isDaemon()
//---------------------------------------------------------------------------
    {
        return(daemon_);
    }

//---------------------------------------------------------------------------
    String getName()
//---------------------------------------------------------------------------
    {
        return(name_);
    }

//---------------------------------------------------------------------------
    static AppiaThreadInfo fromString(String str)
//---------------------------------------------------------------------------
    {
        // The tokens are read in a fixed order: thread number, alive, priority, daemon, then the
        // name. If one is missing, nextToken throws NoSuchElementException. A number that is not
        // numeric makes parseInt throw NumberFormatException.
        StringTokenizer st = new StringTokenizer(str);

        int threadNum = Integer.parseInt(st.nextToken());

        // Boolean.valueOf yields true only for "true", ignoring case, so any other token reads as
        // false.
        boolean alive = Boolean.valueOf(st.nextToken()).booleanValue();
        int priority = Integer.parseInt(st.nextToken());
        boolean daemon = Boolean.valueOf(st.nextToken()).booleanValue();
        String name = st.nextToken();

        // get the rest of the tokens
        while (st.hasMoreTokens())
        {
            // The name may contain spaces, so every token after the fourth is joined back with
            // single spaces. For example, "3 true 5 false Worker   pool" gives the name "Worker
            // pool", with the run of spaces collapsed.
            name += " " + st.nextToken();
        }

        return(new AppiaThreadInfo(threadNum, alive, priority, daemon, name));
    }
}

//===========================================================================
