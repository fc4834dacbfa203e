// Stand-in for the other ad network SDK's loaded native ad (type name only: nothing here calls its
// members).
package com.bytedance.sdk.openadsdk;

public interface TTNativeAd {
}
