// Stand-in for the engine's FIX library: the FIX_40 message builder that ResultsDialog loads by name.
package com.dalnelin.coppelia.protocols.fix.fix40;

public class ParserData2MessageObject_FIX_40 extends com.dalnelin.coppelia.protocols.fix.ParserData2MessageObject {
}
