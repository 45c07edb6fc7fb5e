// Stand-in for the engine's FIX library: the FIX_41 splitter that ResultsDialog loads by name.
package com.dalnelin.coppelia.protocols.fix.fix41;

public class String2ParserData_FIX_41G extends com.dalnelin.coppelia.protocols.fix.String2ParserData {
}
