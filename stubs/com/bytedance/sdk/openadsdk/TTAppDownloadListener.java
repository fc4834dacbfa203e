// Stand-in for the other ad network SDK's app download listener (type name only: nothing here calls
// it).
package com.bytedance.sdk.openadsdk;

public interface TTAppDownloadListener {
}
