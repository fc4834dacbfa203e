// Stand-in for the other ad network SDK's dislike dialog of an ad (type names only: nothing here
// calls its members).
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
    }
}
