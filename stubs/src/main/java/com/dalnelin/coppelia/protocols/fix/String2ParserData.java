// Stand-in for the engine's FIX library: splits a raw FIX message into its fields. The
// per-version classes loaded by name (fixNN.String2ParserData_FIX_NNG) only extend this one.
package com.dalnelin.coppelia.protocols.fix;

import java.util.StringTokenizer;

public abstract class String2ParserData {
    /**
     * Fields are separated by SOH (char 1) and split at their first '='. Fields without a numeric
     * tag are skipped.
     */
    public ParserData parse(String rawFix) {
        ParserData pd = new ParserData();
        StringTokenizer st = new StringTokenizer(rawFix, "\u0001");
        while (st.hasMoreTokens()) {
            String field = st.nextToken();
            int eq = field.indexOf('=');
            if (eq <= 0)
                continue;
            try {
                pd.add(Integer.parseInt(field.substring(0, eq)), field.substring(eq + 1));
            } catch (NumberFormatException nfe) {
            }
        }
        return pd;
    }
}
