// Stand-in for the other ad network SDK's base of a custom dislike dialog (type name only: nothing
// here calls its members).
package com.bytedance.sdk.openadsdk;

public abstract class TTDislikeDialogAbstract {
}
