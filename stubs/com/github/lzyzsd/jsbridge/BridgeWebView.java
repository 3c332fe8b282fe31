// Stand-in for jsbridge's BridgeWebView (com.github.lzyzsd:jsbridge): only the members this app calls.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * WebView with a two-way message bridge. The page sends through the JavaScript object
 * {@link #NATIVE_NAME} (see BridgeWebViewClient's shim); answers reach the page through
 * evaluateJavascript("WebViewJavascriptBridge._reply(...)").
 */
public class BridgeWebView extends WebView {

    static final String NATIVE_NAME = "WebViewJavascriptBridgeNative";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private BridgeHandler defaultHandler = new DefaultHandler();
    private long uid;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, NATIVE_NAME);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /** Calls the page's handler {@code handlerName}; its answer (if any) reaches {@code callBack}. */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        String id = "";
        if (callBack != null) {
            id = "native_" + (++uid);
            callbacks.put(id, callBack);
        }
        runJs("WebViewJavascriptBridge._call(" + JSONObject.quote(handlerName) + ","
                + (data == null ? "null" : JSONObject.quote(data)) + "," + JSONObject.quote(id) + ")");
    }

    /**
     * A message from the page: handled on the main thread by the handler registered under
     * {@code handlerName}, else by the default handler. A non-empty {@code callbackId} sends the
     * handler's answer back to the page.
     */
    @JavascriptInterface
    public void handleMessage(final String handlerName, final String data, final String callbackId) {
        onMain(new Runnable() {
            @Override
            public void run() {
                BridgeHandler handler = handlerName == null ? null : handlers.get(handlerName);
                if (handler == null) {
                    handler = defaultHandler;
                }
                if (handler == null) {
                    return;
                }
                handler.handler(data, new CallBackFunction() {
                    @Override
                    public void onCallBack(final String answer) {
                        if (TextUtils.isEmpty(callbackId)) {
                            return;
                        }
                        onMain(new Runnable() {
                            @Override
                            public void run() {
                                runJs("WebViewJavascriptBridge._reply(" + JSONObject.quote(callbackId) + ","
                                        + (answer == null ? "null" : JSONObject.quote(answer)) + ")");
                            }
                        });
                    }
                });
            }
        });
    }

    /** The page's answer to a {@link #callHandler} call. */
    @JavascriptInterface
    public void handleResponse(final String callbackId, final String data) {
        onMain(new Runnable() {
            @Override
            public void run() {
                CallBackFunction callBack = callbacks.remove(callbackId);
                if (callBack != null) {
                    callBack.onCallBack(data);
                }
            }
        });
    }

    private void runJs(String js) {
        evaluateJavascript("window.WebViewJavascriptBridge && " + js, null);
    }

    private void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            main.post(r);
        }
    }
}
