// Stand-in for Firebase JobDispatcher's JobParameters: what a JobService is told about the job it
// runs.
package com.firebase.jobdispatcher;

/**
 * The running job, as handed to JobService.onStartJob / onStopJob.
 */
public final class JobParameters {

    private final String tag;

    JobParameters(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
