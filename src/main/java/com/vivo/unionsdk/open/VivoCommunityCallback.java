/*
 * Receives the community's enabled flag, its switch URL and its unableTip text.
 */
package com.vivo.unionsdk.open;

public interface VivoCommunityCallback {
    void onCommunityResult(boolean enabled, String switchUrl, String unableTip);
}
