// Stand-in for the engine's FIX library: the FIX_42 message builder that ResultsDialog loads by name.
package com.dalnelin.coppelia.protocols.fix.fix42;

public class ParserData2MessageObject_FIX_42 extends com.dalnelin.coppelia.protocols.fix.ParserData2MessageObject {
}
