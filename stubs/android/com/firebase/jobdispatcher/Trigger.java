// Stand-in for Firebase JobDispatcher's Trigger: factory of job triggers.
package com.firebase.jobdispatcher;

/**
 * Makes job triggers.
 */
public final class Trigger {

    private Trigger() {
    }

    /** A window from windowStart to windowEnd seconds after scheduling. */
    public static JobTrigger executionWindow(int windowStart, int windowEnd) {
        // Unlike JobDispatcher's Trigger, this stub never checks that the start is at least 0 and
        // not after the end.
        return new JobTrigger(windowStart, windowEnd);
    }
}
