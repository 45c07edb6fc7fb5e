// Stand-in for the engine's FIX library: the FIXT_11 splitter that ResultsDialog loads by name.
package com.dalnelin.coppelia.protocols.fix.fixt11;

public class String2ParserData_FIXT_11G extends com.dalnelin.coppelia.protocols.fix.String2ParserData {
}
