/*
 * Declares two no-argument callbacks, onShow and onHide, for implementers.
 */
package com.soldelin.zalmevio;

public interface LoadListener {
    public void onShow();
    public void onHide();
}
