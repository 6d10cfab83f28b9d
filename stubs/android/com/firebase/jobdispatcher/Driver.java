// Stand-in for Firebase JobDispatcher's Driver: the scheduler back end a dispatcher hands jobs to.
package com.firebase.jobdispatcher;

/**
 * A scheduler back end.
 */
public interface Driver {

    void schedule(Job job);
}
