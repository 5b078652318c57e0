// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings: the minimum fetch interval.
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigSettings {
    // The real library's default: 12 hours.
    static final long DEFAULT_MINIMUM_FETCH_INTERVAL_SECONDS = 12 * 60 * 60;

    final long minimumFetchIntervalInSeconds;

    private FirebaseRemoteConfigSettings(Builder builder) {
        this.minimumFetchIntervalInSeconds = builder.minimumFetchIntervalInSeconds;
    }

    public static final class Builder {
        private long minimumFetchIntervalInSeconds = DEFAULT_MINIMUM_FETCH_INTERVAL_SECONDS;

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            this.minimumFetchIntervalInSeconds = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
