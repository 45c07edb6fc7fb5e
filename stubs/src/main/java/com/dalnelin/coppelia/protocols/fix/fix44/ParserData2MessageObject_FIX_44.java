// Stand-in for the engine's FIX library: the FIX_44 message builder that ResultsDialog loads by name.
package com.dalnelin.coppelia.protocols.fix.fix44;

public class ParserData2MessageObject_FIX_44 extends com.dalnelin.coppelia.protocols.fix.ParserData2MessageObject {
}
