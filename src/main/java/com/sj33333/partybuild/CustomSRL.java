package com.sj33333.partybuild;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * The home page's SwipeRefreshLayout. Its page may sit inside a wrapper with other views, so it
 * looks for the web view itself: a pull means refresh only while that page is at its top.
 */
public class CustomSRL extends SwipeRefreshLayout {

    public CustomSRL(Context context) {
        super(context);
    }

    public CustomSRL(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        WebView webView = findWebView(this);
        return webView != null ? webView.getScrollY() > 0 : super.canChildScrollUp();
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
