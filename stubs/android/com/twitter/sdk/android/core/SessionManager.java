// Stand-in for com.twitter.sdk.android.core SessionManager: holds a kit's active session.
package com.twitter.sdk.android.core;

public interface SessionManager<T> {

    void clearActiveSession();
}
