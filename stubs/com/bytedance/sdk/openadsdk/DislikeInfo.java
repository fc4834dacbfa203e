// Stand-in for the other ad network SDK's dislike reasons of an ad (type name only: nothing here
// reads it).
package com.bytedance.sdk.openadsdk;

public interface DislikeInfo {
}
