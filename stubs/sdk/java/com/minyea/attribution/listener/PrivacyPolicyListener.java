/*
 * Stand-in for the closed Minyea attribution SDK: asks the app whether the user agreed to the
 * privacy policy; without that the SDK reports nothing.
 */
package com.minyea.attribution.listener;

public interface PrivacyPolicyListener {
    boolean isAgreed();
}
