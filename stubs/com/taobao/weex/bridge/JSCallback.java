/*
 * Stand-in for uni-app's (Weex) callback to a page. invoke answers once and spends the callback;
 * invokeAndKeepAlive answers and keeps it for later answers.
 */
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
