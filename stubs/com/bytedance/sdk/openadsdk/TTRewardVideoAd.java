// Stand-in for the other ad network SDK's loaded reward video ad (type name only: nothing here calls its
// members).
package com.bytedance.sdk.openadsdk;

/**
 * Unlike the SDK interface, this declares no show or listener methods.
 */
public interface TTRewardVideoAd {
}
