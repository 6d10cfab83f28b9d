// Stand-in for Firebase JobDispatcher's GooglePlayDriver: the real one hands jobs to the scheduler
// in Google Play services. This one starts the job's JobService itself, through the context, at once
// (the app schedules execution windows of (0, 0) only).
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

/**
 * Driver that runs each job by starting its JobService with an intent naming the job.
 */
public class GooglePlayDriver implements Driver {

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    @Override
    public void schedule(Job job) {
        Intent intent = new Intent(context, job.service)
                .putExtra(JobService.EXTRA_TAG, job.tag)
                .putExtra(JobService.EXTRA_REPLACE_CURRENT, job.replaceCurrent);
        context.startService(intent);
    }
}
