// Stand-in for Firebase JobDispatcher's JobService: the Android service that runs a job. The
// stand-in driver starts it with an intent naming the job; it calls onStartJob, and onStopJob when
// a job with the same tag replaces it or when the service is destroyed while the job runs.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class of the services that run jobs.
 */
public abstract class JobService extends Service {

    static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";
    static final String EXTRA_REPLACE_CURRENT = "com.firebase.jobdispatcher.REPLACE_CURRENT";

    /** Jobs whose onStartJob said they keep running, by tag. */
    private final Map<String, JobParameters> runningJobs = new HashMap<>();

    /** Starts the job; true if it keeps running after this returns. */
    public abstract boolean onStartJob(JobParameters job);

    /** Stops a running job; true if it should be retried. */
    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String tag = intent.getStringExtra(EXTRA_TAG);
        JobParameters current = runningJobs.get(tag);
        if (current != null) {
            if (!intent.getBooleanExtra(EXTRA_REPLACE_CURRENT, false)) {
                return START_NOT_STICKY;
            }
            runningJobs.remove(tag);
            onStopJob(current);
        }
        JobParameters job = new JobParameters(tag);
        if (onStartJob(job)) {
            runningJobs.put(tag, job);
        } else if (runningJobs.isEmpty()) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        for (JobParameters job : runningJobs.values()) {
            onStopJob(job);
        }
        runningJobs.clear();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
