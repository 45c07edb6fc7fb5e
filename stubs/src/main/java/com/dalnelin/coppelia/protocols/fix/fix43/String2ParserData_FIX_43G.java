// Stand-in for the engine's FIX library: the FIX_43 splitter that ResultsDialog loads by name.
package com.dalnelin.coppelia.protocols.fix.fix43;

public class String2ParserData_FIX_43G extends com.dalnelin.coppelia.protocols.fix.String2ParserData {
}
