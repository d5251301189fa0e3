/*
 * Callback that FobUrl.fail() invokes after it marks the current server URL as failed.
 */
package com.tordevio.core.net;

public interface UrlChangeListener {
   public void refreshUrl();
}
