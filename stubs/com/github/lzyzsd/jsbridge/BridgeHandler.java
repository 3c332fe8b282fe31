// Stand-in for jsbridge's BridgeHandler (com.github.lzyzsd:jsbridge): only the members this app calls.
package com.github.lzyzsd.jsbridge;

/** Native handler of a message sent by the page; the answer goes back through {@code function}. */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
