/*
 * Single-method listener that receives a text message as a String.
 */
package com.brivira.iptvonline.callbacks;

public interface MessageCallback {
    void onText(String message);
}
