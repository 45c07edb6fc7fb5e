// Stand-in for the engine's FIX library: the FIX_43 message builder that ResultsDialog loads by name.
package com.dalnelin.coppelia.protocols.fix.fix43;

public class ParserData2MessageObject_FIX_43 extends com.dalnelin.coppelia.protocols.fix.ParserData2MessageObject {
}
