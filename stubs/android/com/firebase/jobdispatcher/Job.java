// Stand-in for Firebase JobDispatcher's Job and Job.Builder: a job description (service, tag,
// lifetime, retry strategy, recurrence, replace flag, trigger) built by the dispatcher's builder.
package com.firebase.jobdispatcher;

/**
 * A job to schedule: which JobService runs it, under which tag, and when.
 */
public final class Job {

    final Class<? extends JobService> service;
    final String tag;
    final int lifetime;
    final RetryStrategy retryStrategy;
    final boolean recurring;
    final boolean replaceCurrent;
    final JobTrigger trigger;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        lifetime = builder.lifetime;
        retryStrategy = builder.retryStrategy;
        recurring = builder.recurring;
        replaceCurrent = builder.replaceCurrent;
        trigger = builder.trigger;
    }

    /**
     * Builder of a Job; got from FirebaseJobDispatcher.newJobBuilder().
     */
    public static final class Builder {

        private Class<? extends JobService> service;
        private String tag;
        private int lifetime;
        private RetryStrategy retryStrategy;
        private boolean recurring;
        private boolean replaceCurrent;
        private JobTrigger trigger;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            this.lifetime = lifetime;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            this.retryStrategy = retryStrategy;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Job build() {
            return new Job(this);
        }
    }
}
