// Stand-in for the engine's FIX library: the FIX_42 splitter that ResultsDialog loads by name.
package com.dalnelin.coppelia.protocols.fix.fix42;

public class String2ParserData_FIX_42G extends com.dalnelin.coppelia.protocols.fix.String2ParserData {
}
