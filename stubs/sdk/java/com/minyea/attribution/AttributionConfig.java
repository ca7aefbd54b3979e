/*
 * Stand-in for the closed Minyea attribution SDK: its settings, made by a Builder (see
 * AttributionManager for what is used).
 */
package com.minyea.attribution;

import com.minyea.attribution.listener.AttributionListener;
import com.minyea.attribution.listener.PrivacyPolicyListener;

public class AttributionConfig {

    String appId;
    String channel;
    String userId;
    String certPath;
    boolean useHuaweiAttribute;
    boolean log;
    AttributionListener attributionListener;
    PrivacyPolicyListener privacyPolicyListener;

    private AttributionConfig() {
    }

    public static class Builder {

        private final AttributionConfig config = new AttributionConfig();

        public Builder setAppId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder setChannel(String channel) {
            config.channel = channel;
            return this;
        }

        public Builder setUserId(String userId) {
            config.userId = userId;
            return this;
        }

        public Builder setCertPath(String certPath) {
            config.certPath = certPath;
            return this;
        }

        public Builder setUseHuaweiAttribute(boolean useHuaweiAttribute) {
            config.useHuaweiAttribute = useHuaweiAttribute;
            return this;
        }

        public Builder setLog(boolean log) {
            config.log = log;
            return this;
        }

        public Builder setAttributionListener(AttributionListener listener) {
            config.attributionListener = listener;
            return this;
        }

        public Builder setPrivacyPolicyListener(PrivacyPolicyListener listener) {
            config.privacyPolicyListener = listener;
            return this;
        }

        public AttributionConfig build() {
            return config;
        }
    }
}
