// Stand-in for jsbridge's BridgeWebViewClient (com.github.lzyzsd:jsbridge): only the members this app calls.
package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Puts window.WebViewJavascriptBridge into each finished page. The page uses
 * callHandler(name, data, cb), registerHandler(name, fn(data, cb)) and init(fn) (its default
 * handler), and gets a "WebViewJavascriptBridgeReady" event on document.
 */
public class BridgeWebViewClient extends WebViewClient {

    static final String SHIM = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var n=window." + BridgeWebView.NATIVE_NAME + ",cbs={},hs={},def=null,uid=0;"
            + "function s(d){return d==null?null:(typeof d==='string'?d:JSON.stringify(d));}"
            + "window.WebViewJavascriptBridge={"
            + "init:function(f){def=f;},"
            + "registerHandler:function(name,f){hs[name]=f;},"
            + "callHandler:function(name,data,cb){var id='';if(cb){id='cb_'+(++uid);cbs[id]=cb;}n.handleMessage(name,s(data),id);},"
            + "send:function(data,cb){this.callHandler('',data,cb);},"
            + "_reply:function(id,data){var cb=cbs[id];delete cbs[id];if(cb)cb(data);},"
            + "_call:function(name,data,id){var h=hs[name]||def;if(h)h(data,function(r){if(id)n.handleResponse(id,s(r));});}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');document.dispatchEvent(e);})();";

    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.evaluateJavascript(SHIM, null);
    }
}
