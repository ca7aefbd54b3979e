/*
 * Stand-in for the closed tracking SDK com.lorvevia.track (no source or artifact of it is in the
 * project or a registry): its settings, made by a Builder.
 */
package com.lorvevia.track;

public class TrackConfig {

    private String deviceId;
    private boolean logEnable;

    private TrackConfig() {
    }

    public boolean isLogEnable() {
        return logEnable;
    }

    public static class Builder {

        private final TrackConfig config = new TrackConfig();

        public Builder setDeviceId(String deviceId) {
            config.deviceId = deviceId;
            return this;
        }

        public Builder setLogEnable(boolean logEnable) {
            config.logEnable = logEnable;
            return this;
        }

        public TrackConfig build() {
            return config;
        }
    }
}
