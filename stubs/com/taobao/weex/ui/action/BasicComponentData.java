/*
 * Stand-in for uni-app's (Weex) description of a component on a page; the plug-in components only
 * hand it on to their base class.
 */
package com.taobao.weex.ui.action;

public class BasicComponentData {
    /**
     * Keeps none of its arguments, unlike Weex's, which keeps the ref, the component type and the
     * parent ref.
     */
    public BasicComponentData(String ref, String componentType, String parentRef) {
    }
}
