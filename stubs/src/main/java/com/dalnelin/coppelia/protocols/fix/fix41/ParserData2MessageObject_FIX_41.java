// Stand-in for the engine's FIX library: the FIX_41 message builder that ResultsDialog loads by name.
package com.dalnelin.coppelia.protocols.fix.fix41;

public class ParserData2MessageObject_FIX_41 extends com.dalnelin.coppelia.protocols.fix.ParserData2MessageObject {
}
