package com.dalnelin.fixometer;

import java.util.Vector;

/**
 * A message search that ResultsDialog runs on its own thread and runs again on Refresh.
 */
interface RunnableQuery extends Runnable {
    /**
     * The Result objects of the last run.
     */
    Vector getResultsVector();
}
