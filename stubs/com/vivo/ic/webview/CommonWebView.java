// Stand-in for the vendor web view library's WebView: a plain WebView with its constructors; one
// made with canParentIntercept false keeps its parent from taking over a touch sequence it started.
package com.vivo.ic.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class CommonWebView extends WebView {
    private boolean canParentIntercept = true;

    public CommonWebView(Context context, boolean canParentIntercept) {
        super(context);
        this.canParentIntercept = canParentIntercept;
    }

    public CommonWebView(Context context) {
        super(context);
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canParentIntercept && event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }
}
