// Stand-in for jsbridge's CallBackFunction (com.github.lzyzsd:jsbridge): only the members this app calls.
package com.github.lzyzsd.jsbridge;

/** Carries an answer: native to page for page messages, page to native for callHandler. */
public interface CallBackFunction {
    void onCallBack(String data);
}
