// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher, not served): the
// dispatcher that builds jobs and hands them to a driver to schedule.
package com.firebase.jobdispatcher;

/**
 * Entry point of the job scheduling library: builds jobs and schedules them through its driver.
 */
public class FirebaseJobDispatcher {

    private final Driver driver;

    public FirebaseJobDispatcher(Driver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /** Schedules the job through the driver. */
    public void mustSchedule(Job job) {
        driver.schedule(job);
    }
}
