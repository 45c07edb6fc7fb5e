// Stand-in for the engine's FIX library: the FIXT_11 message builder that ResultsDialog loads by name.
package com.dalnelin.coppelia.protocols.fix.fixt11;

public class ParserData2MessageObject_FIXT_11 extends com.dalnelin.coppelia.protocols.fix.ParserData2MessageObject {
}
