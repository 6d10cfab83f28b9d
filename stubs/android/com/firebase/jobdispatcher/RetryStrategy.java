// Stand-in for Firebase JobDispatcher's RetryStrategy: how a failed job is retried (kept with the
// job; this stand-in never retries, as no caller reports a failed job).
package com.firebase.jobdispatcher;

/**
 * A retry policy with its initial and maximum back-off in seconds.
 */
public final class RetryStrategy {

    static final int RETRY_POLICY_LINEAR = 2;

    /** Linear back-off from 30 seconds up to an hour, as in the library. */
    public static final RetryStrategy DEFAULT_LINEAR = new RetryStrategy(RETRY_POLICY_LINEAR, 30, 3600);

    final int policy;
    final int initialBackoff;
    final int maximumBackoff;

    private RetryStrategy(int policy, int initialBackoff, int maximumBackoff) {
        this.policy = policy;
        this.initialBackoff = initialBackoff;
        this.maximumBackoff = maximumBackoff;
    }
}
