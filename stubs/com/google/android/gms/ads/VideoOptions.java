package com.google.android.gms.ads;

/** Stand-in for AdMob's video options (ads are not served in this build). */
public class VideoOptions {
    public static class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
