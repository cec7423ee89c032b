/*
 * Callback that receives the tapped key's character as a string.
 */
package com.cylerix.jconversation.listener;

public interface KeyTapListener {
    void onKeyTap(String character);
}
