/*
 * Two item callbacks: one passes a String id, the other an untyped Object the implementer must
 * cast.
 */
package com.garretor.interfaces;

public interface OnListItemClick {
    void onItemClickListenerId(String Id);
    void onItemClickListenerObject(Object o);
}
