// Stand-in for Firebase JobDispatcher's JobTrigger (its execution-window kind): when a job may run.
package com.firebase.jobdispatcher;

/**
 * An execution window, in seconds from scheduling: the job runs once the window opens.
 */
public final class JobTrigger {

    final int windowStart;
    final int windowEnd;

    JobTrigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }
}
