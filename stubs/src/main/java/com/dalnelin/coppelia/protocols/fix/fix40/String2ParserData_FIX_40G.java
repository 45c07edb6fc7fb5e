// Stand-in for the engine's FIX library: the FIX_40 splitter that ResultsDialog loads by name.
package com.dalnelin.coppelia.protocols.fix.fix40;

public class String2ParserData_FIX_40G extends com.dalnelin.coppelia.protocols.fix.String2ParserData {
}
