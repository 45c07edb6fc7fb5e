// Stand-in for the engine's FIX library: the FIX_44 splitter that ResultsDialog loads by name.
package com.dalnelin.coppelia.protocols.fix.fix44;

public class String2ParserData_FIX_44G extends com.dalnelin.coppelia.protocols.fix.String2ParserData {
}
