// Stand-in for Firebase JobDispatcher (job scheduling library, not served): a job to run in a
// JobService, identified by its tag, built with FirebaseJobDispatcher.newJobBuilder().
package com.firebase.jobdispatcher;

public final class Job {

    private final Class<? extends JobService> service;
    private final String tag;

    private Job(Builder builder) {
        this.service = builder.service;
        this.tag = builder.tag;
    }

    Class<? extends JobService> getService() {
        return service;
    }

    String getTag() {
        return tag;
    }

    public static final class Builder {

        private Class<? extends JobService> service;
        private String tag;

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

        /**
         * Accepted for the caller's sake: a job here runs in a started service for as long as
         * that service lives, so no lifetime is kept.
         */
        public Builder setLifetime(int lifetime) {
            return this;
        }

        /**
         * Accepted for the caller's sake: JobService never runs two jobs with one tag, so a job
         * scheduled again while it runs is the same single instance either way.
         */
        public Builder setReplaceCurrent(boolean replaceCurrent) {
            return this;
        }

        public Job build() {
            if (service == null) {
                throw new IllegalArgumentException("Job needs a service");
            }
            if (tag == null || tag.length() == 0) {
                throw new IllegalArgumentException("Job needs a tag");
            }
            return new Job(this);
        }
    }
}
